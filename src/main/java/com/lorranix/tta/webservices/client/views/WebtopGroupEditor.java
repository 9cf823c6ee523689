/*
 * Joins the webtop objects from a view with the groups of a WebtopGroupContainer, so each group
 * can be turned into its objects and leftover objects can be found. getObjects builds a
 * name-to-WSObject map from the view's enumeration once, and getGroupObjects and both ungrouped
 * methods read that map. getGroups keys the container's groups by name. getUngroupedContent
 * rewrites the container's default group to hold every object name that is in no group, and
 * getUngroupedObjects maps those names back to objects.
 */
package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.parser.IResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class WebtopGroupEditor implements Serializable {

	private static final long serialVersionUID = -8358766973269019706L;
    private WebtopViewBean m_View;
    private WebtopGroupContainer m_Container;
    /**
     * Filled lazily by getObjects and never cleared, so calling setView afterwards leaves the map
     * built from the earlier view.
     */
    private HashMap<String, WSObject> m_ObjectMap;

    public WebtopViewBean getView () {
        return m_View;
    }

    public WebtopGroupContainer getContainer () {
        return m_Container;
    }

    public void setView ( WebtopViewBean view ) {
        m_View = view;
    }

    public void setContainer ( WebtopGroupContainer container ) {
        m_Container = container;
    }

    public HashMap<String, WSObject> getObjects () {
        if (m_ObjectMap == null) {
            m_ObjectMap = new HashMap<String, WSObject>();

            if (m_View != null) {
                Enumeration enumeration = m_View.getWebtopEnumeration();
                IResponse object;
                WSObject wsObject;

                while (enumeration.hasMoreElements()) {
                    object = (IResponse) enumeration.nextElement();
                    wsObject = new WSObject(object);

       				// Group entries are skipped, so the map holds only items. Each item is keyed
       				// by the first value of its object-name attribute, and a repeated name keeps
       				// the last object.
       				if (!m_View.isGroup(object)) {
                            m_ObjectMap.put(
                                object.getAttribute("scottawebtopobjectname")[0],
                                wsObject
                            );
                    }
                }
            }
        }

        return m_ObjectMap;
    }

    public HashMap<String, ArrayList<WSObject>> getGroupObjects () {
        HashMap<String, ArrayList<WSObject>> groupObjects = new HashMap<String, ArrayList<WSObject>>();
        HashMap<String, WebtopGroup> groups = getGroups();
        HashMap<String, WSObject> objects = getObjects();
        Iterator<Entry<String, WebtopGroup>> iter = groups.entrySet().iterator();
        for (; iter.hasNext();) {
            Entry<String, WebtopGroup> entry = iter.next();
            ArrayList<WSObject> objs = new ArrayList<WSObject>();

            String[] names = entry.getValue().getMembers();
            if (names != null) {
                for (String name : names) {
                    // A member name with no matching object adds null to the list.
                    objs.add(objects.get(name));
				}
			}
            groupObjects.put(entry.getKey(), objs);
        }
        return groupObjects;
    }

    public HashMap<String, WebtopGroup> getGroups () {
        HashMap<String, WebtopGroup> groups = new HashMap<String, WebtopGroup>();
        if (m_Container != null) {
            for (WebtopGroup g : m_Container.getGroups()) {
		            // Groups that share a name collide, and the later one in container order
		            // replaces the earlier.
		            groups.put(g.getName(), g);
			}
        }
        return groups;
    }

    public WebtopGroup getUngroupedContent() {
    	WebtopGroup ungrouped = null;
    	if (m_Container != null && m_View != null) {
	        ungrouped = m_Container.getDefaultGroup();
	        HashMap<String, WSObject> objects = getObjects();
	        String[] objs = objects.keySet().toArray(new String[0]);
        	// This overwrites the container's own default group. replaceGroupMembers drops
        	// duplicate names, and an empty object map leaves the group empty.
        	ungrouped.replaceGroupMembers(objs);
        	String[] mbrs;
        	for (WebtopGroup group : m_Container.getGroups()) {
        		mbrs = group.getMembers();
        		if (mbrs != null) {
        			for(String mbr : mbrs) {
        				// removeMember drops only the first matching name, and a name that is not
        				// present is ignored because findMember returns -1.
        				ungrouped.removeMember(mbr);
        			}
        		}
        	}
    	}
        return ungrouped;
    }

    public ArrayList<WSObject> getUngroupedObjects() {
    	ArrayList<WSObject> objs = new ArrayList<WSObject>();
        // Needs both the container and the view to be set, since the ungrouped group comes back
        // null otherwise.
        WebtopGroup ungrouped = getUngroupedContent();
        HashMap<String, WSObject> objects = getObjects();
        String[] names = ungrouped.getMembers();
        if (names != null) {
	        for (String name : names) {
	        	objs.add(objects.get(name));
	        }        	
        }
    	return objs;
    }

}
