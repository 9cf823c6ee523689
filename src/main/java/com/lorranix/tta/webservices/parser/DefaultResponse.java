/*
 * Tree node holding one parsed response element: its name, a map from attribute name to an array
 * of string values, a parent link, an ordered child list and a depth level. addChild sets the
 * child's level to one more than its own, pushes levels down the child's subtree through setLevel
 * and links the child back to this node. getAttribute never returns null, so callers can read
 * index 0 for any name. clone copies the attributes into a new node made by the given factory and,
 * when deep, clones and adds each child in order.
 */
package com.lorranix.tta.webservices.parser;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultResponse implements IResponse {

    private static final long serialVersionUID = 9113728766383970960L;
    private static final int CHILD_INITIAL_SIZE = 5;
    private static final Object sm_Monitor = new Object();
    /**
     * Shared counter guarded by sm_Monitor so that concurrent constructions each get a distinct
     * id, starting at 1.
     */
    private static long sm_Id = 0;
    private long m_Id;
    /**
     * Null until a constructor receives a map or setAttribute stores a non-null value; every
     * reader checks for null.
     */
    private Map<String, String[]> m_Attributes;
    private int m_Level;
    private String m_ElementName;
    private IResponse m_Parent;
    /**
     * Created on the first addChild; null means no children.
     */
    private List<DefaultResponse> m_Children;

    @SuppressWarnings("unchecked")
    public DefaultResponse(String elementName, Hashtable attributes) {
        synchronized (sm_Monitor) {
            m_Id = ++sm_Id;
        }

        if (attributes != null) {
            // Capacity 4n/3+1 stays above n divided by the default load factor 0.75, so copying n
            // entries needs no resize; 6 entries give 9, above 8.
            m_Attributes = new HashMap<>(4 * attributes.size() / 3 + 1);
            Iterator<Map.Entry<String, String[]>> keyValIt = attributes.entrySet().iterator();
            while (keyValIt.hasNext()) {
                Map.Entry<String, String[]> keyValue = keyValIt.next();
                String key = keyValue.getKey();

                m_Attributes.put(key, keyValue.getValue());
            }
        }

        m_ElementName = elementName;
    }

    public DefaultResponse(String elementName, AbstractMap<String, String[]> attributes) {
        synchronized (sm_Monitor) {
            m_Id = ++sm_Id;
        }

        if (attributes != null) {
            // The given map is kept itself, not copied, so later changes by the caller and by
            // setAttribute are seen by both.
            m_Attributes = attributes;
        }

        m_ElementName = elementName;
    }

    protected void setLevel(int newLevel) {
        m_Level = newLevel;
        // The children follow, so a subtree added bottom-up gets its levels from its new parent.
        if (m_Children != null) {
            for (DefaultResponse child : m_Children) {
                child.setLevel(newLevel + 1);
            }
        }
    }

    public String[] getAttribute(String key) {
        String[] retVal = null;

        if (key != null && m_Attributes != null) {
            retVal = m_Attributes.get(key);
        }

        // A missing key or a null key yields a new one-element array holding null.
        if (retVal == null) {
            retVal = new String[1];
            retVal[0] = null;
        }

        return retVal;
    }

    public Enumeration getAttributeNames() {
        if (m_Attributes != null) {
            return Collections.enumeration(m_Attributes.keySet());
        } else {
            return Collections.enumeration(Collections.emptySet());
        }
    }

    /**
     * Yields Map.Entry objects pairing each name with its array, not the arrays alone.
     */
    public Enumeration getAttributeValues() {
        if (m_Attributes != null) {
            return Collections.enumeration(m_Attributes.entrySet());
        } else {
            return Collections.enumeration(Collections.emptySet());
        }
    }

    public int getLevel() {
        return m_Level;
    }

    public int getChildCount() {
        int retVal = 0;

        if (m_Children != null) {
            retVal = m_Children.size();
        }

        return retVal;
    }

    public String getElementName() {
        return m_ElementName;
    }

    public Enumeration getChildren() {
        if (m_Children != null) {
            return Collections.enumeration(m_Children);
        }

        return Collections.enumeration(Collections.emptyList());
    }

    /**
     * The child must be a DefaultResponse; its level is set to one more than this node's, its
     * descendants' levels follow, and it is re-parented here.
     */
    public void addChild(IResponse newChild) {
        // The child is not removed from any earlier parent's list, so adding a node that already
        // has a parent leaves it in both lists.
        DefaultResponse response = (DefaultResponse) newChild;
        response.setLevel(m_Level + 1);

        if (m_Children == null) {
            m_Children = new ArrayList<>(CHILD_INITIAL_SIZE);
        }
        m_Children.add(response);
        response.setParent(this);
    }

    public void removeChild(IResponse child) {
        if (m_Children != null) {
            DefaultResponse response = (DefaultResponse) child;
            // Removal uses equals, which DefaultResponse does not override, so it matches the same
            // instance; the removed child keeps its parent and level.
            m_Children.remove(response);
        }
    }

    public void setAttribute(String aName, String[] aValue) {
        if (aName != null) {
            if (aValue == null) {
                if (m_Attributes != null) {
                    m_Attributes.remove(aName);
                }
            } else {
                if (m_Attributes == null) {
                    m_Attributes = new HashMap<>();
                }
                m_Attributes.put(aName, aValue);
            }
        }
    }

    public IResponse getParent() {
        return m_Parent;
    }

    public void setParent(IResponse p) {
        m_Parent = p;
    }

    @SuppressWarnings("unchecked")
    public IResponse clone(boolean deep, IResponseFactory responseFactory) {
        HashMap map = new HashMap();

        Enumeration<String> attNames = getAttributeNames();
        while (attNames.hasMoreElements()) {
            String name = attNames.nextElement();
            // getAttribute returns the stored array, so the clone shares each value array with
            // this node.
            map.put(name, getAttribute(name));
        }

        // The new node starts at level 0 with no parent until it is added under another node.
        IResponse attrs = responseFactory.newResponseObject2(getElementName(), (AbstractMap<String, String[]>)map);

        if (deep) {
            Enumeration children = getChildren();
            while (children.hasMoreElements()) {
                IResponse child = (IResponse)children.nextElement();
                attrs.addChild(child.clone(deep, responseFactory));
            }
        }

        return attrs;
    }
}
