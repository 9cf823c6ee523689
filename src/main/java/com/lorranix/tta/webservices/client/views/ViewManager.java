/*
 * Keeps one session's views of six kinds, each in its own HashMap keyed by view name, together
 * with the session id that new views are built with. Every kind offers the same four operations:
 * return the whole map, remove, look up and create. Create drops any view already held under that
 * name and stores a fresh one. A null view name is ignored: remove does nothing, and get and
 * create return null. setSessionCookie changes the id for views created later and pushes it to
 * existing views of some kinds, as described there.
 */
package com.lorranix.tta.webservices.client.views;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

class ViewManager
    implements Serializable {

	private static final long serialVersionUID = -148395611113665699L;
	
	/**
	 * Initial capacity of each map built in the constructor.
	 */
	private static final int INITIAL_SIZE = 4;

    // the following hashmaps are used to maintain the various views in the system
    // all of the hashmaps have keys == view names
    private HashMap<String, PrintJobsView> m_PrintJobsViews;
    private HashMap<String, CombinedView> m_CombinedViews;
    private HashMap<String, WebtopGroupContainer> m_WebtopGroupViews;
    private HashMap<String, WebtopViewBean> m_WebtopViews;
    private HashMap<String, EmulatorSessionsView> m_EmulatorSessionViews;
    private HashMap<String, EventsView> m_EventViews;
    /**
     * Handed to the constructor of each new view except the webtop group views, so views created
     * after setSessionCookie get the new id directly.
     */
    private String m_SessionId;

    public ViewManager(final String sessionId) {
	    m_SessionId = sessionId;
        m_PrintJobsViews = new HashMap<String, PrintJobsView>(INITIAL_SIZE);
        m_CombinedViews = new HashMap<String, CombinedView>(INITIAL_SIZE);
        m_WebtopGroupViews = new HashMap<String, WebtopGroupContainer>(INITIAL_SIZE);
        m_WebtopViews = new HashMap<String, WebtopViewBean>(INITIAL_SIZE);
        m_EmulatorSessionViews = new HashMap<String, EmulatorSessionsView>(INITIAL_SIZE);
        m_EventViews = new HashMap<String, EventsView>(INITIAL_SIZE);
    }
    
    public void setSessionCookie(final String sessionId) {
		// The id is pushed to existing print job, combined, webtop and emulator session views;
		// webtop group views get none, since they are built without one.
		m_SessionId = sessionId;

	    // iterate over the various view info and set the session cookie
		Iterator<PrintJobsView> pViews = m_PrintJobsViews.values().iterator();
		while (pViews.hasNext()) {
		    PrintJobsView pv = pViews.next();
		    pv.setSessionCookie(m_SessionId);
        }
		
		Iterator<CombinedView> cViews = m_CombinedViews.values().iterator();
		while (cViews.hasNext()) {
		    CombinedView cv = cViews.next();
		    cv.setSessionCookie(m_SessionId);
        }
		
		Iterator<WebtopViewBean> wBs = m_WebtopViews.values().iterator();
		while (wBs.hasNext()) {
		    WebtopViewBean w = wBs.next();
		    w.setSessionCookie(m_SessionId);
        }
		
		Iterator<EmulatorSessionsView> esViews = m_EmulatorSessionViews.values().iterator();
		while(esViews.hasNext()) {
			EmulatorSessionsView v = esViews.next();
			v.setSessionCookie(m_SessionId);
		}
		// Event views are dropped instead of updated: the map is replaced with an empty one, so
		// getEventsView returns null for earlier names until createEventsView runs again, while
		// callers still holding the old map keep the old views.
		m_EventViews = new HashMap<String, EventsView>();	
    }
    
//-------------------------------------------------------------
// webtop beans

    public HashMap<String, WebtopViewBean> getWebtopViews() {
        // Returns the live map, so changes made by callers change the registry itself; the other
        // map getters behave the same way.
        return m_WebtopViews;
    }

    public void removeWebtopView(final String viewName) {
        if (viewName != null) {
            m_WebtopViews.remove(viewName);
        }
	}

    public WebtopViewBean getWebtopView(final String viewName) {
        WebtopViewBean view = null;
        if (viewName != null) {
            view = m_WebtopViews.get(viewName);
        }
        return view;
	}

    public WebtopViewBean createWebtopView(final String viewName) {
        WebtopViewBean view = null;
        if (viewName != null) {
            // The earlier view under this name is removed from the registry, not reused; anyone
            // still holding it keeps an object no longer reachable by name.
            removeWebtopView(viewName);
            view = new WebtopViewBean(m_SessionId, viewName);
            m_WebtopViews.put(viewName, view);
        }
        return view;
	}
	
//-------------------------------------------------------------
// emulator session beans

	public HashMap<String, EmulatorSessionsView> getEmulatorSessionsViews() {
		return m_EmulatorSessionViews;
	}
	
	public void removeEmulatorSessionsView(final String viewName) {
		if (viewName != null) {
			m_EmulatorSessionViews.remove(viewName);
		}
	}
	
	public EmulatorSessionsView getEmulatorSessionsView(final String viewName) {
		EmulatorSessionsView view = null;
		if (viewName != null) {
			view = m_EmulatorSessionViews.get(viewName);
		}
		return view;
	}
	
    public EmulatorSessionsView createEmulatorSessionsView(final String viewName, final String userName) {
        EmulatorSessionsView view = null;
        if (viewName != null) {
        	removeEmulatorSessionsView(viewName);
        	// userName is passed through unchecked and may be null.
        	view = new EmulatorSessionsView(m_SessionId, viewName, userName);
        	m_EmulatorSessionViews.put(viewName, view);
        }
        return view;
	}
    
//-------------------------------------------------------------
// printjob beans

    public HashMap<String, PrintJobsView> getPrintJobsViews() {
        return m_PrintJobsViews;
    }

    public void removePrintJobsView(final String viewName) {
        if (viewName != null) {
            m_PrintJobsViews.remove(viewName);
        }
	}

    public PrintJobsView getPrintJobsView(final String viewName) {
        PrintJobsView view = null;
        if (viewName != null) {
            view = m_PrintJobsViews.get(viewName);
        }
        return view;
	}
	
    public PrintJobsView createPrintJobsView(final String viewName, String userName) {
        PrintJobsView view = null;
        if (viewName != null) {
        	removePrintJobsView(viewName);
        	// Same replace-then-store pattern as createWebtopView, with the owning user passed
        	// through.
        	view = new PrintJobsView(m_SessionId, viewName, userName);
        	m_PrintJobsViews.put(viewName, view);
        }
        return view;
	}
	
//-------------------------------------------------------------
// event beans

	public HashMap<String, EventsView> getEventsViews() {
		return m_EventViews;
	}

	public void removeEventsView(final String viewName) {
		if (viewName != null) {
			m_EventViews.remove(viewName);
		}
	}

	public EventsView getEventsView(final String viewName) {
		EventsView view = null;
		if (viewName != null) {
			view = m_EventViews.get(viewName);
		}
		return view;
	}

	public EventsView createEventsView(final String viewName) {
		EventsView view = null;
		if (viewName != null) {
			removeEventsView(viewName);
			// Built with the current id, but a later setSessionCookie discards it rather than
			// updating it.
			view = new EventsView(m_SessionId, viewName);
			m_EventViews.put(viewName, view);
		}
		return view;
	}
	
//-------------------------------------------------------------
// combined beans

    public HashMap<String, CombinedView> getCombinedViews() {
        return m_CombinedViews;
    }

    public void removeCombinedView(final String viewName) {
        if (viewName != null) {
            m_CombinedViews.remove(viewName);
        }
	}

    public CombinedView getCombinedView(final String viewName) {
        CombinedView view = null;
        if (viewName != null) {
            view = m_CombinedViews.get(viewName);
        }
        return view;
	}
	
	public CombinedView createCombinedView(final String viewName, final String userName) {
        CombinedView view = null;
        if (viewName != null) {
            removeCombinedView(viewName);
            // The combined view takes both the session id and the user name at creation.
            view = new CombinedView(m_SessionId, viewName, userName);
            m_CombinedViews.put(viewName, view);
        }
        return view;
	}

//-------------------------------------------------------------
// webtopgroup beans

    public HashMap<String, WebtopGroupContainer> getWebtopGroupViews() {
        return m_WebtopGroupViews;
    }

    public void removeWebtopGroupView(final String viewName) {
        if (viewName != null) {
            m_WebtopGroupViews.remove(viewName);
        }
	}

    public WebtopGroupContainer getWebtopGroupView(final String viewName) {
        WebtopGroupContainer view = null;
        if (viewName != null) {
            view = m_WebtopGroupViews.get(viewName);
        }
        return view;
	}
	
	public WebtopGroupContainer createWebtopGroupView(final String viewName) {
        WebtopGroupContainer view = null;
        if (viewName != null) {
			removeWebtopGroupView(viewName);
			// Only the name is passed, so group containers carry no session id and are not touched
			// by setSessionCookie.
			view = new WebtopGroupContainer(viewName);
            m_WebtopGroupViews.put(viewName, view);
        }
        return view;
	}
}
