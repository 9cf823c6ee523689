package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.PreOrderEnumeration;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for programmer interaction with the Webtop.
 */
public class WebtopViewBean extends TreeView {

	/**
	 * <p>Event ID used to toggle a group between its open and closed state.</p>
	 */
	public final static String EVENT_TOGGLE_GROUP = "togglegroup";

    /** A constant representing an attribute which can be used to enable/disable a Webtop element. */
    public static final String ATTR_ENABLED             = "enabled";
	/** A constant representing an attribute which can be used to determine if the element is open or closed. */
	public static final String ATTR_OPEN                = "isopen";
	/** A constant representing the open state of an attribute. */
	public static final String VALUE_OPEN               = "open";
	/** A constant representing the closed state of an attribute. */
	public static final String VALUE_CLOSED             = "closed";
	/** A constant representing an attribute which can be used to determine if the element is hidden. */
	public static final String ATTR_HIDDEN              = "hidden";
	/** A constant representing the boolean value <code>true</code>. */
	public static final String VALUE_TRUE                = "true";

	// The search spec for the current view.
	private String m_SearchSpec     = null;

	// The attributes which returned for each response object
	private String[] m_Attributes = null;

	// The groups which contain interesting objects
	protected String[] m_Groups   = null;


	// Should the data be flattened instead of presented as groups
	private boolean m_Flatten;

	/** This hashmap keeps track of groups which are not the result of the search. */
	private HashMap<String, IResponse> m_AddedGroups =
		new HashMap<String, IResponse>();

	/** Webtop groupings */
	private WebtopGroupContainer m_Groupings = null;

	/** The grouped view built from the response tree held by {@link TreeView}. */
	protected IResponse m_View = null;

	/** The webtop view is indexed.*/
	protected HashMap<String, IResponse> m_IndexedView = new HashMap<String, IResponse>();

  private int m_AppCount = 0;
  private String m_DocBaseURL;

	/**
	 * Constructor, visible only for subclass constructor
	 * @param sessionId id of the session to use
	 * @param viewName name passed on to {@link TreeView}
	 */
	protected WebtopViewBean(String sessionId, String viewName) {
	    super(sessionId, viewName);
	}


	@Override
	protected String getIndexName(IResponse response) {
		if (isApplication(response)) {
			// Applications are indexed by object name and groups by group name; other elements
			// return null and are not indexed.
			return response.getAttribute("scottawebtopobjectname")[0];
		}
		if (isGroup(response)) {
			return response.getAttribute("groupname")[0];
		}
		return null;
	}
  
  @Override
  protected void parsingDone(IResponse resp) {
    // when Webtop is generated the client sends a first UpdateView that
    // generates a WebtopViewBean, it doesn't receive a view at all, so
    // let's make the top level open
    resp.setAttribute(ATTR_OPEN, new String[] {VALUE_OPEN});
  }

	/**
	 * Does this response represents an application.
	 * @param response a response object
	 * @return true if element is a Scott-A application, false if it is not
	 */
	public boolean isApplication(IResponse response) {
    return (response != null) ? "webtopitem".equals(response.getElementName()) : false;
  }

	public boolean isDynamicApplication(IResponse response) {
	  boolean isDynamic = false;
	  
		if (isApplication(response)) {
		  String[] objclass = response.getAttribute("objectclass");
		  isDynamic = "scottavirtualapplication".equals(objclass[0]);
		}
		
		return isDynamic;
	}

	public boolean isCharacterApplication(IResponse response) {
	  boolean isCharapp = false;
	  
	  if (isApplication(response)) {
		  String[] objclass = response.getAttribute("objectclass");
		  isCharapp = "scottacharacterapplication".equals(objclass[0]);
	  }
	  
	  return isCharapp;
	}

	public boolean isDocument(IResponse response) {
	  boolean isDoc = false;
	  
		if (isApplication(response)) {
		  String[] objclass = response.getAttribute("objectclass");
		  isDoc = "scottahtmldocument".equals(objclass[0]);
		}
		
		return isDoc;
	}

	public boolean isGroup(IResponse response) {
	  return (response != null) ? "webtopgroup".equals(response.getElementName()) : false;
	}

	public boolean isInPlace(IResponse response) {
		if (isDocument(response)) {
			String outofplace = 
			  response.getAttribute("scottaoutofplace")[0];
			// A document with no out-of-place flag, or flag "0", opens in place.
			return ((outofplace == null) || outofplace.equals("0"));
		} else if (isApplication(response)) {
			return "mainbrowser".equals(response.getAttribute("scottaapplicationplacement")[0]);
		} 
		return false;
	}

	public boolean isInNewBrowserWindow(IResponse response) {
		if (isDocument(response)) {
			return !isInPlace(response);
		} else if (isApplication(response)) {
			return "newbrowser".equals(response.getAttribute("scottaapplicationplacement")[0]);
		} 
		return false;
	}
	
	/**
	 * <p>Is the application enabled or not.</p>
	 * 
	 * @return <code>true</code> if the element supports the 'enabled' flag and is enabled; <code>false</code> otherwise.
	 */
	public boolean isEnabled(IResponse response) {
		boolean isEnabled = true;
		
		if (isApplication(response)) {
			String value = response.getAttribute(ATTR_ENABLED)[0];
			
			if (value != null) {
				isEnabled = Boolean.valueOf(value);
			} else {			
				// With no enabled attribute, an application is enabled unless all instances are in
				// use. An unlimited count (-1) or a parse failure counts as enabled.
				isEnabled = (getInstancesRemaining(response) != 0);
			}
		}
		
	    return isEnabled;
	}
	
	/**
	 * <p>Does the application use a dynamic host.</p>
	 * 
	 * @return <code>true</code> if the application uses dynamic hostname; <code>false</code> otherwise.
	 */
	public boolean hasDynamicHost(IResponse response) {
		boolean hasDynamicHost = false;
		
		if (isApplication(response)) {
			String value = response.getAttribute("hosttype")[0];
			
			if (value != null) {				
				hasDynamicHost = "dynamic".equals(value);
			}
		}
		
		return hasDynamicHost;
	}
	
	/**
	 * <p>Returns the number of instances remaining for this application. A value of 0 is returned 
	 * if all instances are in use. If there is no limitation on the number of instances, a value of -1 is returned.</p>
	 * 
	 * @return the number of instances remaining or an error code.
	 */
	public int getInstancesRemaining(IResponse response) {
		int ret = -1;
		
		try {
			if (isApplication(response)) {
				int max = 0;
				int remaining = 0;
			
				// A missing max leaves -1 (unlimited). A max of 0 also means unlimited. Example:
				// max 5 with 3 running gives 2. Running is not capped, so the result can go below
				// 0.
				String tmp = response.getAttribute("scottamaxinstances")[0];
			
				if (tmp != null) {
					max = Integer.parseInt(tmp);
				
					if (max == 0) {
						// No limitation
						ret = -1;
					} else {
						tmp = response.getAttribute("scottarunninginstances")[0];
				
						if (tmp != null) {
							remaining = Integer.parseInt(tmp);
						}
				
						ret = (max - remaining);
					}
				}
			}
		} catch (NumberFormatException e) {
			// ignore
		}
		return ret;
	}
	
	/**
	 * Checks for contents on a group
	 * @param item	group
	 */	
	private boolean haveGroupContents(String item) {
		boolean hasContents = false;

		// Before any view is generated (m_Groups null), no group counts as having contents.
		if( (m_Groups != null) && (item != null) ) {
			
			if( m_AddedGroups.containsKey(item) ) {
				hasContents = true;
	
			} else if( m_IndexedView.get(item) != null && m_IndexedView.get(item).getChildCount() > 0 ) {
				// A group in the view counts as loaded only when it holds items.
				hasContents = true;
	      
			} else {
				for (int i = 0; !hasContents && i < m_Groups.length; i++) {
					if (item.equals(m_Groups[i])) { 
						hasContents = true;
					} 
				}
			}
		}
		return hasContents;
	}

	public String lookupWebtopItems(String[] webtopObjects, String[] attributes)
	throws RemoteException {
		return m_Locator.getWebtopContent().lookupWebtopItems(m_SessionId, webtopObjects, attributes);
	}

	public String searchWebtopContent(String searchSpec, String[] attributes)
	throws RemoteException {
		return m_Locator.getWebtopContent().searchWebtopContent(m_SessionId, searchSpec, attributes);
	}

	public String searchWebtopContentHierarchy(String searchSpec, String[] attributes, String[] topLevelObjects)
	throws RemoteException {
		return m_Locator.getWebtopContent().searchWebtopContentHierarchy(m_SessionId, searchSpec, attributes, topLevelObjects);
	}

	/**
	 * @param group
	 * @return a response object
	 * @exception RemoteException
	 */
	private IResponse getGroupContents(String group) throws RemoteException {
		String tmpView = null;
		IResponse tmpResp = null;
		String[] top = new String[1];

		top[0] = group;

        // In flat mode the whole search is fetched again rather than only the group's subtree.
        if(m_Flatten) {
          tmpView = searchWebtopContent(m_SearchSpec, m_Attributes);
        } else {
          tmpView = searchWebtopContentHierarchy(m_SearchSpec, m_Attributes, top);
        }
        // Only the first child of the parsed reply is kept as the group's content.
        tmpResp = getFirstChild(parseXML(tmpView));
        m_AddedGroups.put(group, tmpResp);
        m_AppCount = 0;
		return tmpResp;
	}

	/**
	 * Change a group's state from collapsed to expanded or the other
	 * way around.
	 * @param groupName - The name of the group to be toggled.
	 *
	 * @return true if the group's state changed, false otherwise.
	 */
	protected boolean toggleGroupOpenState(String groupName)
	throws RemoteException {

		IResponse updatedWebtopGroup = null;
		IResponse indexedWebtopGroup = null;
		// Retrieve the group using the group name
		indexedWebtopGroup = m_IndexedView.get(groupName);
		updatedWebtopGroup = getWebtopGroup(groupName);

		// Fetches and attaches children only for groups not yet known from the search, added
		// groups or a group with items in the index. This happens before the open flag is flipped,
		// so a group opened for the first time already holds its items.
		if( !haveGroupContents(groupName) ) {
			try {
				// Populate the group if necessary
				IResponse tmp = getGroupContents(groupName);
				// When the fetched group is not an indexed group, the fetch is still kept in the
				// added groups map and the children are not attached.
				if (tmp != null && updatedWebtopGroup != null) {
					Enumeration children = tmp.getChildren();
					while (children.hasMoreElements()) {
						IResponse child = (IResponse) children.nextElement();
						updatedWebtopGroup.addChild(child);
						addIndexedModel(getIndexName(child), child);
					}
					// The view already built lacks the fetched items, so it is rebuilt on next use.
					invalidateView();
					synchronized(this) {
						setChanged();
						notifyObservers(new ChangeEvent("", ""));
					}
				}
			} catch (RemoteException rex) {
				return false;
			}
		}

		// Get the group and toggle it open or closed
		String isOpen = null;
		if (updatedWebtopGroup != null) {
			isOpen = updatedWebtopGroup.getAttribute(ATTR_OPEN)[0];
		} else if (indexedWebtopGroup != null) {
			isOpen = indexedWebtopGroup.getAttribute(ATTR_OPEN)[0];
		}
		
		// Any value other than "open", including null, counts as closed, so the first toggle of an
		// unmarked group opens it.
		if (VALUE_OPEN.equals(isOpen)) {
			String[] value = new String[] { VALUE_CLOSED };
			if (updatedWebtopGroup != null) {
				updatedWebtopGroup.setAttribute(ATTR_OPEN, value);
			}
			if (indexedWebtopGroup != null) {
				indexedWebtopGroup.setAttribute(ATTR_OPEN, value);
			}
		} else {
			String[] value = new String[] { VALUE_OPEN };
			if (updatedWebtopGroup != null) {
				updatedWebtopGroup.setAttribute(ATTR_OPEN, value);
			}
			if (indexedWebtopGroup != null) {
				indexedWebtopGroup.setAttribute(ATTR_OPEN, value);
			}
		}

		// Returns true if either copy was found, even if only the index entry changed.
		return (null != updatedWebtopGroup) || (null != indexedWebtopGroup);
	}

    /**
     * Is an application or group visible in the webtop.
     *
     * An object is visible if it is not hidden and all of its
     * ancestors are visible and open.
     * @param application  can be application or group
     * @return true if the specified object is visible. false otherwise.
     */
    public boolean isVisible(IResponse application) {
    	if( application == null)
    	    return false;

        // Check whether we are hidden or not
        String isHiddenStr = application.getAttribute(ATTR_HIDDEN)[0];
        if( VALUE_TRUE.equals(isHiddenStr) ) {
            return false;
        }

    	// Check the parent collapsed/hidden status
        IResponse parent = application.getParent();
        // Under an application parent, only an explicit "closed" hides the child. Any other parent
        // must be explicitly "open", so a missing flag hides it. The check then recurses to the
        // root.
        if( parent != null ) {
      	  if (isApplication(parent) ) {
			String isParentOpenStr = parent.getAttribute(ATTR_OPEN)[0];
			if( VALUE_CLOSED.equals(isParentOpenStr) ) {
				return false;
			}
          } else {
			String isParentOpenStr = parent.getAttribute(ATTR_OPEN)[0];
			if( !VALUE_OPEN.equals(isParentOpenStr) ) {
				return false;
			}
          }
          return isVisible(parent);
        }
        return true;
    }

	/**
	 * Process the changes to the container.
	 * @param eventClass - The class of the event.
	 * @param eventID - The event ID ("created", "disabled", "enabled", "deleted", "togglegroup", "refresh").
	 * @param objectName - The DSML object which changed.
	 * @return true if an event was processed.
	 */
	public synchronized boolean processEvent( String eventClass, String eventID, String objectName )
	throws RemoteException {
		IResponse newWebtopApplication = null;

		if ( (eventClass != null) && (eventID != null) && (objectName != null) ) {
			IResponse parent = null;

			if( ! ( ("WebtopContentChanged".equals(eventClass)) ||
				    ("WebtopStateChanged".equals(eventClass)))  ) {
			  return false;
			}

			// A "refresh" object name is the notice sent by applyWebtopGroupings and is ignored so
			// it cannot trigger another rebuild.
			if("refresh".equals(objectName)) {
				return false;
			}

			if ("created".equals(eventID)) { /* application is created */
				// No attributes? - Can't get the new webtop
				if( m_Attributes == null ){
					return false;

				} else {
					// An object already in the index counts as handled and is not looked up again.
					if (getIndexedModel(objectName) != null) {
						return true;
					}

					String tmpStr = m_Locator.getWebtopContent().lookupWebtopItems(
						m_SessionId,
						new String[] {objectName},
						m_Attributes);
				        // Resets the cached application count so getApplicationCount recounts
				        // after the insert.
				        m_AppCount = 0;
					newWebtopApplication = getFirstChild(parseXML(tmpStr));

					if( newWebtopApplication != null ){
						// Find the parent
						if( m_Flatten ) {
							parent = getFirstChild(null);
						} else {
							String parentName = newWebtopApplication.getAttribute(
								"scottawebtopobjectsources")[0];
							parent = getIndexedModel(parentName);
						}
					} else {
						return false;
					}

					if( parent != null ){
						parent.addChild(newWebtopApplication);
						addIndexedModel(getIndexName(newWebtopApplication), newWebtopApplication);

						// New items join the default grouping, and the view is dropped so it is
						// rebuilt with them.
						if (m_Groupings != null) {
							WebtopGroup defaultGroup = m_Groupings.getDefaultGroup();
							defaultGroup.addMember(getIndexName(newWebtopApplication));
							invalidateView();
						}

						setChanged();
						notifyObservers(new ChangeEvent(eventID, objectName));
					} else {
						return false;
					}
					return true;
				}
			}

			if ("disabled".equals(eventID)) {
				String[] value = new String[] { "false" };

				IResponse dictionaryItem = getIndexedModel(objectName);
				if (dictionaryItem != null) {
					dictionaryItem.setAttribute(ATTR_ENABLED, value);
				}

				ArrayList<IResponse> webtopView = getMatchWebtopList(objectName);
				for (Iterator<IResponse> it = webtopView.iterator(); it.hasNext();) {
					IResponse response = it.next();
					response.setAttribute(ATTR_ENABLED, value);
				}

				// send out enabled flag
				setChanged();
				notifyObservers(new ChangeEvent(eventID, objectName));
				return true;
			} else if( "enabled".equals(eventID) ) {
				String[] value = new String[] { "true" };

				IResponse dictionaryItem = getIndexedModel(objectName);
				if (dictionaryItem != null) {
					dictionaryItem.setAttribute(ATTR_ENABLED, value);
				}

				ArrayList<IResponse> webtopView = getMatchWebtopList(objectName);
				for (Iterator<IResponse> it = webtopView.iterator(); it.hasNext();) {
					IResponse response = it.next();
					response.setAttribute(ATTR_ENABLED, value);
				}

				// send out enabled flag
				setChanged();
				notifyObservers(new ChangeEvent(eventID, objectName));
				return true;
			} else if ("deleted".equals(eventID)) {
				// Deleting removes the node from the response tree and from the grouped view
				// index, and removes the name from every grouping; the application count is redone.
				m_AppCount = 0;
				IResponse response = this.getIndexedModel(objectName);
				if (response != null) {
					IResponse parentResponse = response.getParent();
					if (parentResponse != null) {
						parentResponse.removeChild(response);
					} else {
						System.out.println("No parent found for: " + objectName);
					}
					removeIndexedModel(getIndexName(response));
				}
				IResponse updatedWebtopGroup = m_IndexedView.get(objectName);
				if (updatedWebtopGroup != null) {
					IResponse parentResponse = updatedWebtopGroup.getParent();
					if (parentResponse != null) {
						parentResponse.removeChild(updatedWebtopGroup);
					}

					m_IndexedView.remove(getIndexName(updatedWebtopGroup));

					if (m_Groupings != null) {
						int groupCount = m_Groupings.getGroupCount();
						String groupMember = getIndexName(updatedWebtopGroup);
						for (int i = 0; i < groupCount; i++) {
							WebtopGroup group = m_Groupings.getGroup(i);
							group.removeMember(groupMember);
						}
						invalidateView();
					}
				}

				setChanged();
				notifyObservers(new ChangeEvent(eventID, objectName));
				return true;
			} else if( "togglegroup".equals(eventID) ) { // If a group is being expanded (opened or closed)
				return toggleGroupOpenState(objectName);
			} else if ("refresh".equals(eventID)) {
				// A refresh needs a prior generateView call, since it reuses the stored spec,
				// attributes and top groups.
				synchronized (this) {
					if ((m_SearchSpec == null) || (m_Attributes == null) || (m_Groups == null)) {
						return false;
					}
					generateView();
					super.setChanged();
					super.notifyObservers(new ChangeEvent("", ""));
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * Constructs a flat view of the Webtop.
	 *
	 * The following example shows how to get applications back and
	 * embed them in a groupless view.
	 *
	 *<p>
	 * <pre>
	 * String attributes[] = {
	 * 	"cn"
	 * };
	 * generateView("objectclass=webtopitem", attributes, true, grouping);
	 * </pre>
	 *</p>
	 * @param searchSpec LDAP compliant search string, or <code>null</code> for all objects.
	 * @param attributes the attributes you want each object to retrieve.
	 * @param forceUpdate force a refresh of the view even if the query stayed the same.
	 * @param grouping the groupings to apply to the view.
	 *
	 */
	public void generateView(String searchSpec, String[] attributes, boolean forceUpdate, WebtopGroupContainer grouping) throws RemoteException {
		/* the "top" group is needed to generate a full list of objects when flattening;
		 * the search operation starts at "top".
		 */
		generateViewWork(searchSpec, attributes, new String[] {"top"}, true, forceUpdate, grouping);
	}


	/**
	 * Constructs a view of the Webtop.
	 *
	 * The following example shows how to get applications and return them as groups.
	 *
	 *<p>
	 * <pre>
	 * String attributes[] = {
	 * 	"cn"
	 * };
	 * String[] groups = new String[] {
	 * 	"top"
	 * };
	 * generateViewHierarchy("objectclass=*", attributes, groups, true, grouping);
	 * </pre>
	 *</p>
	 * @param searchSpec LDAP compliant search string, or <code>null</code> for all objects.
	 * @param attributes the attributes you want each object to retrieve.
	 * @param groups array which defines the top level of this container.
	 * @param forceUpdate force a refresh of the view even if the query stayed the same.
	 * @param grouping the groupings to apply to the view.
	 *
	 */
	public void generateViewHierarchy(String searchSpec, String[] attributes, String[] groups, boolean forceUpdate, WebtopGroupContainer grouping) throws RemoteException {
		generateViewWork(searchSpec, attributes, groups, false, forceUpdate, grouping);
	}




	/**
	 * Make a complete new container view which replaces the current view if the query changed,
	 * then apply the groupings.
	 * @param flatten true if the view should be flattened instead of presented as groups.
	 * @param forceUpdate force a refresh of the view even if everything stayed the same.
	 * @throws RemoteException couldn't refresh view.
	 */
	private void generateViewWork(String searchSpec, String[] attributes, String[] groups, boolean flatten, boolean forceUpdate, WebtopGroupContainer grouping)
	throws RemoteException {

		// A null search spec means all objects; it is stored in this filled-in form, so later
		// calls with null compare equal to it.
		if (searchSpec == null) {
			searchSpec = "(objectclass=*)";
		}

		// Did something change that requires a total update?
		if (! forceUpdate ) {
			forceUpdate = queryChanged(searchSpec, m_SearchSpec);
		}
		if (! forceUpdate ) {
			forceUpdate = queryChanged(attributes, m_Attributes);
		}
		if (! forceUpdate) {
			forceUpdate = queryChanged(groups, m_Groups);
		}
		if( ! forceUpdate ) {
			forceUpdate = (flatten != m_Flatten);
		}

		// Do the actual update work as needed
		if (forceUpdate) {
			// Groups fetched on demand belong to the old query and are dropped before the new
			// state is stored.
			m_AddedGroups.clear();
			m_Attributes = attributes;
			m_SearchSpec = searchSpec;
			m_Groups     = groups;
			m_Flatten    = flatten;

			generateView();
    	}
    // Groupings are applied even when the query is unchanged, so a grouping change alone still
    // resets the view.
    setGroupings(grouping);
	}


	// Use m_Flatten, search spec, attributes and the top groups to generate a view
	// and notify listeners about view change
	private void generateView() throws RemoteException {
		String xml = null;

		if (m_Flatten) {
			xml = searchWebtopContent(m_SearchSpec, m_Attributes);
		} else {
			xml = searchWebtopContentHierarchy(m_SearchSpec, m_Attributes, m_Groups);
		}
		// The reply is parsed later from the raw XML. The app count and the view are reset
		// together so that readers rebuild both from this reply.
		synchronized (this) {
			/* store xml for later parsing */
			setRawXML(xml);
			m_AppCount = 0;
			invalidateView(); // necessary to build selected view

			setChanged();
	    notifyObservers(new ChangeEvent("", ""));
		}
  }


	/**
	 * Extracts a Scott-A Application from the result set
	 * @param item The reference name which the stub uses for tracking the
	 * 				object.
	 * @return A response object which represent an application
	 * 			association.
	 */
	protected IResponse getWebtopApp( String item ) {
		IResponse response = getIndexedModel(item);

	    if (isApplication(response)) {
	        return response;
	    } else {
	        return null;
	    }
	}


	/**
	 * Extracts a Scott-A Group from the result set
	 * @param itemReference
	 * @return The object found if available or <code>null</code>.
	 */
	protected IResponse getWebtopGroup(String itemReference ) {
		IResponse response = getIndexedModel(itemReference);

	    if (isGroup(response)) {
	        return response;
	    } else {
	        return null;
	    }
	}


	/**
	 * Return an enumeration of the Webtop. The enumeration returns
	 * Response Objects
	 * @return An {@link java.util.Enumeration}
	 */
	public synchronized Enumeration getWebtopViewEnumeration() {
		// The grouped view is built lazily on first read after being invalidated.
		if (m_View == null) {
			applyWebtopGroupings();
		}
	    return new PreOrderEnumeration(m_View);
	}
	
	
	/**
	 * Return all the objects and/or groups (stub level).
	 * @param objectName
	 * @return Matching responses
	 */
	protected synchronized ArrayList<IResponse> getMatchWebtopList(String objectName) {
	    ArrayList<IResponse> results = new ArrayList<IResponse>();

	    if (objectName != null) {
	    	/* stub application */
	    	if (m_Flatten) {
	    		IResponse stub = m_IndexedView.get(objectName);
	    		if( stub != null) {
	    			results.add(stub);
	    		}
	    	} else {
	    		/* scan the indexed view for matching objects */
		        Iterator<IResponse> it = m_IndexedView.values().iterator();
		        while (it.hasNext()) {
		            IResponse response = it.next();
		            if (response != null) {
		            	String[] objectNames = response.getAttribute( "scottawebtopobjectname" );
		            	if( objectNames != null && objectNames.length > 0 &&
		            		objectNames[0] != null && objectNames[0].equals(objectName)) {
		            		results.add(response);
	                    }
	                }
				} /* while matching Response Objects of name "objectName". */
		    }
	    }
	    return results;
	}


   /**
     * Return an {@link java.util.ArrayList} of the Webtop.
     * The ArrayList contains Response Objects.
     * @return Webtop.
     */
	public synchronized ArrayList<WSObject> getWebtopObjects() {
		if (m_View == null) {
			applyWebtopGroupings();
		}
		return makeList(getWebtopViewEnumeration());
	}

	/**
	 * Return the Scott-A Object stubbed by the input reference name.
	 * @param objectReference - The reference name which the stub uses for tracking the
	 * 				object.
	 * @return the object wrapped with its absolute URL.
	 */
	public WSObject getObject(String objectReference) {
	    // A name that is not indexed yields a WSObject around null with an empty URL.
	    IResponse response = getIndexedModel(objectReference);
	    WSObject matchingApp = new WSObject(response);
	    matchingApp.setAbsoluteURL(getAbsoluteURL(response));
	    return matchingApp;
	}

	/**
	 * Return an enumeration of the Webtop with items and groups named sorted in ascending order.
	 * The enumeration returns Response objects.
	 * @return An {@link java.util.Enumeration}
	 */
	public synchronized Enumeration getWebtopEnumeration() {
		// Sorts the response tree rather than the grouped view. On any failure it falls back to
		// pre-order order.
		try {
			return
				new SortedWebtopEnumeration(
					getFirstChild(null),
					"cn",
					"groupname",
					true /* ascending */,
					true /* group first */);
		} catch(Exception ex) {
			// We're returning an unsorted enumeration so attempt to recover
			return getPreOrderEnumeration();
		}
	}


	/**
	 * Return an {@link java.util.ArrayList} of the Webtop.
     * The ArrayList contains Response objects.
     * Uses predefined sort settings.
     * @return Webtop.
     */
	public synchronized ArrayList<WSObject> getSortedWebtopObjects() {
		if (m_View == null) {
			applyWebtopGroupings();
		}

		return makeList(
			getSortedWebtopViewEnumeration(
				"cn",
				"groupname",
				true /* ascending */,
				true /* groups first */));
	}


	/**
	 * Return an enumeration of the Webtop. The enumeration returns
	 * Response objects.
	 * @param sortAttribute - the attribute to sort on.
	 * @param sortAttributeGroup - the group object's attribute to sort on.
	 * @param ascending - should the sort be performed in ascending order.
	 * @param putGroupFirst - should group items be listed first.
	 * @return An {@link java.util.Enumeration}
	 */
	public synchronized Enumeration getSortedWebtopViewEnumeration(
		String sortAttribute,
		String sortAttributeGroup,
		boolean ascending,
		boolean putGroupFirst) {
	  if (m_View == null) {
	    applyWebtopGroupings();
	  }

	    try {
	        return new SortedWebtopEnumeration(
	            m_View,
	            sortAttribute,
	            sortAttributeGroup,
	            ascending,
	            putGroupFirst);
	    } catch(Exception ex) {
	        // We're returning an unsorted enumeration so attempt to recover
	        return getWebtopViewEnumeration();
	    }
	}


	/**
	 * Class used to sort the response objects before they are export to
	 * the view.
	 */
	static class SortedWebtopEnumeration implements Enumeration, Serializable {

		private static final long serialVersionUID = 7936716593859063371L;
		private ArrayList<IResponse> m_Items = new ArrayList<IResponse>();
		private Enumeration m_Enum;

		public SortedWebtopEnumeration(
			IResponse parent,
			String sortAttribute,
			String sortAttributeGroup,
			boolean ascending,
			boolean putGroupFirst) {

			// A null parent gives an empty enumeration.
			if (parent != null) {
				sort(parent, sortAttribute, sortAttributeGroup, ascending, putGroupFirst);
			}
			m_Enum = Collections.enumeration(m_Items);
		}

		@Override
		public boolean hasMoreElements(){ return m_Enum.hasMoreElements(); }
		@Override
		public Object nextElement(){ return m_Enum.nextElement(); }

		private boolean isGroup(IResponse response) {
		    return (response != null) ? "webtopgroup".equals(response.getElementName()) : false;
		    
		}

		/**
		 * Groups and items are sorted separately at each level. Each group is followed by its
		 * recursively sorted children, and each item by its emulatorsession children. Descending
		 * order walks the ascending arrays backwards.
		 */
		private void sort(
			IResponse response,
			String sortAttribute,
			String sortAttributeGroup,
			boolean ascending,
			boolean putGroupFirst) {

			Enumeration children;
			IResponse[] itemArray;
			IResponse[] groupArray;
			ArrayList<IResponse> groups = new ArrayList<IResponse>();
			ArrayList<IResponse> tempList = new ArrayList<IResponse>();

            // Extract the complete list of groups in order.
            children = response.getChildren();
            while (children.hasMoreElements()) {
                IResponse child = (IResponse) children.nextElement();

                if (isGroup(child)) {
                    groups.add(child);
                } else {
                    tempList.add(child);
                }
            }

        try {
        	// Sort the top level ArrayLists using a rapid sort method.
        	itemArray = new IResponse[tempList.size()];
        	tempList.toArray(itemArray);
        	groupArray = new IResponse[groups.size()];
        	groups.toArray(groupArray);

        	qSort(itemArray, 0, itemArray.length - 1, sortAttribute);
        	qSort(groupArray, 0, groupArray.length - 1, sortAttributeGroup);

        	if (putGroupFirst) { // in case of groups first.
	        	if (ascending) {
	 		        for (int i = 0; i < groupArray.length; i++) {
			            m_Items.add(groupArray[i]);

			            // recursively sort child groups
					    sort(groupArray[i], sortAttribute, sortAttributeGroup, ascending, putGroupFirst);
			        }

			        for (int i = 0; i < itemArray.length; i++) {
	                    addWebtopItemAndChildren(itemArray[i]);
			        }
        		  } else { // Descending order
			        for (int i = (groupArray.length - 1); i >= 0; i--) {
			            m_Items.add(groupArray[i]);

			            // recursively sort child groups
					    sort(groupArray[i], sortAttribute, sortAttributeGroup, ascending, putGroupFirst);
			        }

			        for (int i = (itemArray.length - 1); i >= 0; i--) {
			            addWebtopItemAndChildren(itemArray[i]);
			        }
       			}
        	} else { // if groups are to be handled after items.
	        	if (ascending) {

	 		        for (int i = 0; i < itemArray.length; i++) {
                        addWebtopItemAndChildren(itemArray[i]);
			        }

			        for (int i = 0; i < groupArray.length; i++) {
			            m_Items.add(groupArray[i]);

			            // recursively sort child groups
					    sort(groupArray[i], sortAttribute, sortAttributeGroup, ascending, putGroupFirst);
			        }

        		  } else { // Descending order
					for (int i = (itemArray.length - 1); i >= 0; i--) {
						addWebtopItemAndChildren(itemArray[i]);
			        }

					for (int i = (groupArray.length - 1); i >= 0; i--) {
						m_Items.add(groupArray[i]);

			            // recursively sort child groups
			            sort(groupArray[i], sortAttribute, sortAttributeGroup, ascending, putGroupFirst);
			        }

       			}
        	}
        } catch (ArrayIndexOutOfBoundsException ex) {
        // We'll just have to continue
        } // All other exception wil be propagated up
	}


  private void addWebtopItemAndChildren(IResponse item) {
      m_Items.add(item);

      Enumeration children = item.getChildren();
      while( children.hasMoreElements() ) {
          IResponse connectionStub = (IResponse) children.nextElement();
          String name = connectionStub.getElementName();
          // Only emulatorsession children follow an item; any other child elements are not listed.
          if( "emulatorsession".equals(name) ) {
              m_Items.add(connectionStub);
          }
      }
  }


	// Quicksort on the given attribute.
	private void qSort(
		IResponse[] array,
		int start,
		int end,
		String sortAttribute) {

		try {
			int i = start;
			int j = end;

			// Ranges of zero or one element are already sorted. Since an empty array is passed
			// with end -1, this also covers empty arrays.
			if (end <= start) {
				return;
			}
			// The middle element is the pivot; the unsigned shift keeps start+end from overflowing
			// to a negative index.
			IResponse median = array[(start + end) >>> 1];

			while (i <= j) {
				// The bounds stop the scans at the range ends even if the compare never fails.
				while((i < end) && isLessThan(array[i], median, sortAttribute)) {
					i++;
				}
				while ((j > start) && isGreaterThan(array[j], median, sortAttribute)) {
				  j--;
				}

				if (i <= j) {
					swap(array, i, j);
					i++;
					j--;
				}
			}

			if (start < j) {
				qSort(array, start, j, sortAttribute);
			}
			if (i < end) {
				qSort(array, i, end, sortAttribute);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Just don't sort this array
		} // All other exception wil be propagated up
	}


	private void swap(IResponse[] array, int i, int j) throws ArrayIndexOutOfBoundsException {
		IResponse item = array[i];

		array[i] = array[j];
		array[j] = item;
	}


	// Is the first object less than the second?
	private boolean isLessThan(IResponse item1, IResponse item2, String attribute) {
		String value1 = item1.getAttribute(attribute)[0];
		String value2 = item2.getAttribute(attribute)[0];

		// A null attribute value sorts before any value; isGreaterThan mirrors this so both scans
		// agree.
		if (value1 == null || value2 == null) {
			if (value1 == null) {
	   			return true;
	   		} else {
	   			return false;
	   		}
   		}

   		return (value1.compareTo(value2) < 0) ? true : false;
	}

	// Is the first object greater than the second?
	private boolean isGreaterThan(IResponse item1, IResponse item2, String attribute) {
		String value1 = item1.getAttribute(attribute)[0];
		String value2 = item2.getAttribute(attribute)[0];

		if( value1 == null || value2 == null) {
			if( value1 == null)
				return false;
			else
				return true;
		}
		return (value1.compareTo(value2) > 0) ? true : false;
	}
	}

	/**
	 * Use a {@link WebtopGroupContainer} to redefine
	 * the group content.
	 * @param groupings a {@link WebtopGroupContainer} object
	 */
	protected synchronized void setGroupings(WebtopGroupContainer groupings) {
		// reset view if different groupings have been applied...
		if (m_Groupings != null && groupings != null) {
			// Groupings are copied into the held container instead of keeping the caller's object,
			// and the view is rebuilt only when the stamps differ.
			if (m_Groupings.stampsDiffer(groupings)) {
				invalidateView();
				m_Groupings.copyFrom(groupings);
			}
		} else if (m_Groupings != null) {
			m_Groupings = null;
			invalidateView();
		} else {
			// Reached when no groupings are held, including when the argument is also null, so
			// copyFrom gets whatever was passed.
			m_Groupings = new WebtopGroupContainer();
			m_Groupings.copyFrom(groupings);
		}
	}



	/**
	 * Apply groupings and generate all the groups as needed.
	 */
	protected synchronized void applyWebtopGroupings() {
		if (m_Groupings == null) {
			m_Groupings = new WebtopGroupContainer();
		}

		/**
		 * Create a group definition which dumps all defined groups and
		 * applications into one in order of appearance.
		 */
		if (m_Groupings.getGroupCount() == 0) {
			// With no user groups the view is a deep clone of the parsed tree, so state set on
			// view nodes does not touch the response tree held by TreeView.
			m_View = getFirstChild(null).clone(true, getResponseFactory());

			// create index
			Enumeration pre = new PreOrderEnumeration(m_View);
			while (pre.hasMoreElements()) {
				indexView((IResponse) pre.nextElement());
			}

			setChanged();
    		notifyObservers(new ChangeEvent("WebtopStateChanged", "refresh"));
			return;
		}

		/**
		 * Create a group for each member that doesn't appear in
		 * user defined groups.
		 */
		WebtopGroup defaultGroup = m_Groupings.getDefaultGroup();
		// Everything not claimed by a user group ends up in this default group, which is added
		// last so it follows all user groups.
		IResponse defaultWebtopGroup = getResponseFactory().newResponseObject2("webtopgroup", null);
		defaultWebtopGroup.setAttribute("groupname", new String[] { defaultGroup.getName() });

		if (defaultGroup.isCollapsed()) {
			defaultWebtopGroup.setAttribute(ATTR_OPEN, new String[] { VALUE_CLOSED });
		} else {
			defaultWebtopGroup.setAttribute(ATTR_OPEN, new String[] { VALUE_OPEN });
		}

		// Walks the sorted tree and clones each application and group with its subtree into the
		// default group. Members are added to the default group definition here and removed again
		// below when a user group claims them.
		for (Enumeration en = getWebtopEnumeration(); en.hasMoreElements();) {
            IResponse response = (IResponse)en.nextElement();
			String objectName = getIndexName(response);
			if (objectName != null) {
				IResponse child = response.clone(true, getResponseFactory());
				indexView(child);
				defaultGroup.addMember(objectName);
				defaultWebtopGroup.addChild(child);
			}
		}

		m_View = getResponseFactory().newResponseObject2("webtopgroup", null);
		m_View.setAttribute(ATTR_OPEN, new String[] { VALUE_OPEN });


		for (int i = 0; i < m_Groupings.getGroupCount(); i++) {
			WebtopGroup group = m_Groupings.getGroup(i);

			// define the user defined groups and add old children (add items in user
			// order, remove from default group).
			IResponse constrainedWebtopGroup = getResponseFactory().newResponseObject2("webtopgroup", null);
			constrainedWebtopGroup.setAttribute("groupname", new String[] { group.getName() });

			if (group.isCollapsed()) {
				constrainedWebtopGroup.setAttribute(ATTR_OPEN, new String[] { VALUE_CLOSED });
			} else {
				constrainedWebtopGroup.setAttribute(ATTR_OPEN, new String[] { VALUE_OPEN });
			}

			String[] groupMembers = group.getMembers();

			if (groupMembers != null) {
				for (int j = 0; j < groupMembers.length; j++) {
					// Looks up by the raw member name, so an entry indexed under a suffixed unique
					// name is not found here.
					IResponse defaultWebtopItem = m_IndexedView.get(groupMembers[j]);
					// defaultWebtopItem could be null if the view has got stale
					if (defaultWebtopItem != null) {
						IResponse parent = defaultWebtopItem.getParent();
						IResponse child;
						// A node still in the default group is moved as is; a node already placed
						// elsewhere is cloned so one node never has two parents.
						if (parent == defaultWebtopGroup) {
							// parent is default group
							child = defaultWebtopItem;
						} else {
							// parent has been modified
							child = defaultWebtopItem.clone(true, getResponseFactory());
							indexView(child);
						}
						constrainedWebtopGroup.addChild(child);
						defaultGroup.removeMember(groupMembers[j]);
						// Removing the original from the default group keeps a member from showing
						// in both places.
						defaultWebtopGroup.removeChild(defaultWebtopItem);
					}
				}
    		}

				// Hidden and open flags are set before the group is added, so isVisible sees them
				// on the first walk.
				if (!group.isShown()) {
					constrainedWebtopGroup.setAttribute(ATTR_HIDDEN, new String[] { VALUE_TRUE });
				}
				m_View.addChild(constrainedWebtopGroup);
				indexView(constrainedWebtopGroup);

		}
			if (!defaultGroup.isShown()) {
				defaultWebtopGroup.setAttribute(ATTR_HIDDEN, new String[] { VALUE_TRUE });
			}
			m_View.addChild(defaultWebtopGroup);
			indexView(defaultWebtopGroup);

		setChanged();
    	notifyObservers(new ChangeEvent("WebtopStateChanged", "refresh"));
	}


	public int getApplicationCount() {    
	  // Zero means not counted; the count is redone after a view change. A webtop with no
	  // applications is recounted on every call.
	  if (0 == m_AppCount) {
	    Enumeration items = getWebtopEnumeration();
      while (items.hasMoreElements()) {
        IResponse stub = (IResponse)items.nextElement();
        if (isApplication(stub)) {
          m_AppCount++;
        }
      }
    }
    
    return m_AppCount;
	}


  public String getDocumentBase() {
    return (m_DocBaseURL != null) ? m_DocBaseURL : "";
  }


  public void setDocumentBase(String documentBaseURL) {
    m_DocBaseURL = documentBaseURL;
    if (null != m_DocBaseURL) {
      // All trailing slashes are stripped so joining with a path starting with "/" gives exactly
      // one slash.
      while (m_DocBaseURL.endsWith("/")) {
        m_DocBaseURL = m_DocBaseURL.substring(0, m_DocBaseURL.length() - 1);
      }
    }
  }


  /**
   * Return the fully qualifed path to the item.
   * @param item Webtop item.
   * @return location or empty string if not applicable.
   */
	@Override
	public String getAbsoluteURL(IResponse item) {
	  String absURL = "";

	  if (isDocument(item)) {
      String relURL = item.getAttribute("scottalocation")[0];      
      if (null != relURL) {    
        // Absolute http or https locations are used as is. Root-relative paths are appended to the
        // document base; any other path goes under /lorranix/.
        if ((relURL.startsWith("http://")) ||
            (relURL.startsWith("https://"))) {
          absURL = relURL;      
        } else if (relURL.startsWith("/")) {
          absURL = getDocumentBase() + relURL;
        } else {
          absURL = getDocumentBase() + 
                   "/lorranix/" + relURL;
        }
      }
    }

	  return absURL;
	}


	/**
	 * Dropping the view also clears the index, because every index entry points into the view tree
	 * being discarded.
	 */
	protected void invalidateView() {
		m_View = null;
		// also reset index...
		m_IndexedView.clear();
	}


	protected void indexView(IResponse response) {
		String indexName = null;

		// Only applications and groups get an index entry; other elements give a null name and are
		// skipped.
		if ((indexName = getIndexName(response)) != null) {

			// Don't reuse indexes, create unique identifier
			indexName = createUniqueName(indexName);

			m_IndexedView.put(indexName, response);

			// Update group name
			if (!indexName.equals(getIndexName(response))) {
				if (isGroup(response)) {
					response.setAttribute("groupname", new String[] { indexName });
				}
			}
		}
	}


	protected String createUniqueName(String baseName) {
		boolean nonUnique = false;
		int counter = 1;
		String name = baseName;

		// Probes base, then base_1, base_2, ... until no index entry uses the name. Example: with
		// "Office" and "Office_1" taken, returns "Office_2". Counter rises every pass, so the
		// first suffix tried is always _1.
		do {
			IResponse duplicate = m_IndexedView.get(name);
			nonUnique = (duplicate != null);
			if (nonUnique) {
				name = baseName + "_" + counter;
			}
			counter++;
		} while (nonUnique);

		return name;
	}
}
