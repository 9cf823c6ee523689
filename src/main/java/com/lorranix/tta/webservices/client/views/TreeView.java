package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.ServiceLocatorHolder;
import com.lorranix.tta.webservices.parser.DefaultResponseFactory;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.IResponseFactory;
import com.lorranix.tta.webservices.parser.PreOrderEnumeration;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observable;

/**
 * Holds one XML response as a lazily parsed tree, plus an index from getIndexName values to nodes.
 */
abstract class TreeView
	extends Observable
	implements Serializable {
	
	private static final long serialVersionUID = 1330421753458734386L;

    private static final int NOT_PARSED	   = 0x0;
    private static final int PARSED_OK	   = 0x1;
    private static final int PARSE_FAILED  = 0x2;

	private IResponse m_Model;
	private HashMap<String, IResponse> m_IndexedModel = new HashMap<String, IResponse>();
    private HashMap<String, String> m_NameMap = new HashMap<String, String>(4);

	private String m_RawXML;
	private int m_XmlParsed = NOT_PARSED;

	protected String m_SessionId;
	private String m_Name;

	protected IServiceLocator m_Locator;
	
	private static final String UNKNOWN_URL = "";

	public String lookupFullName(String hashedName) {
		return m_NameMap.get(hashedName);
	}

	// no-op in base class, override in subclasses
	public String getAbsoluteURL(IResponse a_Node) {
		return UNKNOWN_URL;
	}
	
//-------------------------------------------------------------
// construction, initialization

	protected TreeView(String a_SessionCookie, String a_Name) {
        m_SessionId = a_SessionCookie;
		m_Name = a_Name;
		m_Locator = ServiceLocatorHolder.getLocator();
	}

	protected void setLocator(IServiceLocator a_Locator) {
		m_Locator = a_Locator;
	}

	/**
	 * Get the XML used to build this tree
	 *
	 * @return XML that was parsed into the tree
	 */
	protected String getRawXML() {
		return m_RawXML;
	}
	
	/**
	 * Returns the name under which the given node is indexed.
	 *
 	 * @param a_Model - node to be indexed
 	 */
	abstract protected String getIndexName(IResponse a_Model);

	abstract protected void parsingDone(IResponse a_Model);
	
	protected IResponseFactory getResponseFactory() {
		return DefaultResponseFactory.newInstance();
	}

//-------------------------------------------------------------
// raw XML

	/**
	 * Set the XML for this tree.  The XML is parsed into the tree
	 * lazily, the next time the tree is used.
	 *
	 * @param xml XML that can be parsed into this tree
	 * @see #parseXML()
	 */
    protected void setRawXML(String xml) {
		m_RawXML = xml;
        m_XmlParsed = NOT_PARSED;
    }
	
//---------------------------------------------------------------------------
//  parsing and building of the model for the various views

	protected IResponse parseXML(String xml) {
		IResponse result = null;
		ResponseParser parser = new ResponseParser();
		result = parser.parse(xml);
		if (result == null) {
			// A null parse result becomes an empty root element, so the model is never null.
			result = getResponseFactory().newResponseObject2("tta:response", null);
		}
		return result;
	}

//---------------------------------------------------------------------------
//  methods to explore the model (tree structure)

	protected Enumeration getPreOrderEnumeration() {
		parseXML();
		return new PreOrderEnumeration(m_Model);
	}

	protected IResponse getIndexedModel(String index) {
		parseXML();
		index();
		if (index != null) {
			return m_IndexedModel.get(index);
		}
		return null;
	}
	
	protected synchronized void addChildObject(IResponse a_Child) {
		parseXML();
		// The index is built before the child joins it, so it still holds the earlier nodes.
		index();
		m_Model.addChild(a_Child);
		addIndexedModel(getIndexName(a_Child), a_Child);
	}

	protected int getObjectCount() {
		parseXML();
		return m_Model.getChildCount();
	}
	
	protected IResponse getFirstChild(IResponse node) {
		parseXML();
		if(node != null) {
			Enumeration children = node.getChildren();
			return children.hasMoreElements()?(IResponse)children.nextElement():null;
		} else {
			return m_Model;
		}
	}
	
	protected void setSessionCookie(String a_SessionId) {
		m_SessionId = a_SessionId;
	}

    protected boolean queryChanged(String old, String now) {
        boolean result = true;
        if ((old == null) && (now == null)) {
            result = false;
        } else if ((old == null) || (now == null)) {
            result = true;
        } else {
            result = ! old.equals(now);
        }
        return result;
    }

	/**
	 * Compare two sets of values for possible differences.
     * @param values1 Set of String values.
     * @param values2 Set of String values.
     * @return Result of comparison.
	 */
    protected boolean queryChanged(String[] values1, String[] values2) {
		boolean result = true;

		if ((values1 == null) && (values2 == null)) {
			result = false;
		} else if ((values1 == null) || (values2 == null)) {
			result = true;
		} else if (values1.length != values2.length) {
            result = true;
        } else {
		    // Order-insensitive membership test: each element of values1 is searched for in
		    // values2, beginning at the same position. Duplicates are not counted, so {a,a}
		    // against {a,b} reports no change.
		    result = false;
		    outer:
		    for (int i = 0; i < values1.length; i++) {
				for (int j = 0; j < values1.length; j++) {
					int index = (i + j) % values1.length;
					if (values1[i].equals(values2[index])) {
						result = false;
						continue outer;
					}
				}
				result = true;
				break;
		    }
		}
		return result;
    }
    protected void addIndexedModel(String s, IResponse a_Model) {
		if (s != null) {
			m_IndexedModel.put(s, a_Model);
		}
    }
	protected void removeIndexedModel(String s) {
		if (s != null) {
			m_IndexedModel.remove(s);
		}
    }

    protected ArrayList<WSObject> makeList(Enumeration a_Enum) {
		ArrayList<WSObject> result = new ArrayList<WSObject>();
        // The name map only covers the most recently built list.
        m_NameMap.clear();
		while (a_Enum.hasMoreElements()) {
			IResponse node = (IResponse)a_Enum.nextElement();
        	WSObject object = new WSObject(node);
			object.setAbsoluteURL(getAbsoluteURL(node));
			String fullname = getIndexName(node);
			if (fullname != null) {
		    	// Lists refer to nodes by the decimal hashCode of their full name; lookupFullName
		    	// maps that value back. Two names with the same hash keep only the last one.
		    	String hashname = Integer.toString(fullname.hashCode());
	        	object.setHashName(hashname);
                m_NameMap.put(hashname, fullname);
			}
			result.add(object);
		}
		return result;
    }
    
	@SuppressWarnings("unchecked")
	public Enumeration<IResponse> getSortedEnumeration(Enumeration a_ChildEnum, String a_AttName) {
		if(a_ChildEnum == null) return Collections.enumeration(Collections.EMPTY_SET);
		if(a_AttName == null) return a_ChildEnum;
		Comparator comparator = new ResponseComparator(a_AttName);
		// The sort is stable, so children with an equal attribute value all stay, in their order.
		ArrayList sorted = Collections.list(a_ChildEnum);
		Collections.sort(sorted, comparator);
		return Collections.enumeration(sorted);
	}

	@SuppressWarnings("unchecked")
	static class ResponseComparator
		implements Comparator<IResponse>, Serializable {
		
		private static final long serialVersionUID = 4676703626770067137L;
		
		private String m_AttName;
		
		public ResponseComparator(String a_AttName) {
			super();
			m_AttName = a_AttName;
		}
		
		public int compare(IResponse a_Node1, IResponse a_Node2) {
			
			// Only the first value of the attribute is compared. A node with a null value sorts
			// before one with a value.
			String name1 = a_Node1.getAttribute(m_AttName)[0];
			String name2 = a_Node2.getAttribute(m_AttName)[0];
			int result = Integer.MIN_VALUE;
			if(name1 != null) {
				if(name2 != null) {
					result =  name1.compareTo(name2);
				} else {
					result = 1;
				}
			} else if(name2 != null) {
				result = -1;
			} else {
				result = 0;
			}
			return result;
		}
	}

	private void index()
	{
		// Builds the index only when it is empty; entries added earlier through addIndexedModel
		// stop this rebuild. Nodes with a null index name are skipped, and a later node with the
		// same name replaces an earlier one.
		if (m_IndexedModel.isEmpty())
		{
			PreOrderEnumeration enumeration = new PreOrderEnumeration(m_Model);
			while (enumeration.hasMoreElements())
			{
				IResponse node = (IResponse)enumeration.nextElement();
				addIndexedModel(getIndexName(node), node);
			}
		}
	}

	/**
	 * Parses at most once per setRawXML. The raw XML is dropped after parsing, and the index is
	 * cleared so index() rebuilds it from the new model. On failure an empty "tta:response" root
	 * stands in, so later callers never see a null model.
	 */
	private void parseXML() {
		// if were already parsed or threw an exception loading the XML
		// then just return
		try {
			if (m_XmlParsed == NOT_PARSED) {
				m_Model = parseXML(getRawXML());
				m_IndexedModel.clear();
				setRawXML(null);
				// Set before parsingDone, so a subclass calling tree accessors from that hook does
				// not parse again.
				m_XmlParsed = PARSED_OK;
				parsingDone(m_Model);
			}
		}
		catch (Exception e) {
			m_Model = getResponseFactory().newResponseObject2("tta:response", null);
			m_XmlParsed = PARSE_FAILED;
		}
	}

    // ChangeEvent - describes an update: the action and the name that was changed.
    static class ChangeEvent {
        private String m_Action;
        private String m_Name;

        protected ChangeEvent(String a_Action, String a_Name) {
            m_Action = a_Action;
            m_Name = a_Name;
        }

        protected String getAction() {
            return m_Action;
        }

        protected String getName() {
            return m_Name;
        }
    }
}
