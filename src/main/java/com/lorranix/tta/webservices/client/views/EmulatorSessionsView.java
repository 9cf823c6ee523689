/*
 * Keeps a client-side tree of emulator session records for one session cookie, fetched from the
 * remote emulator-session service through m_Locator and indexed by each record's "scottasessionid"
 * value. generateView settles on a search filter and attribute list, stores both, reruns the
 * search and notifies observers. processEvent reacts to "EmulatorSession" event strings in one of
 * four ways: it adds looked-up records, drops indexed ones, reruns the stored search, or sends one
 * batch of end, resume or suspend requests covering every indexed record. lookupSessions attaches
 * new records under the first node of the pre-order enumeration, so a view must already have been
 * generated. The remaining methods forward single calls with m_SessionId.
 */
package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.ILorranixUtility;
import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;

public class EmulatorSessionsView extends TreeView {
	private static final long serialVersionUID = 3302954124786317890L;
	private static final String URN_NAME = "http://sgd.sun.com/webservices/document/emulatorsession";
	public static final String ACTION_ENDALL = "endall";
	public static final String ACTION_RESUMEALL = "resumeall";
	public static final String ACTION_SUSPENDALL = "suspendall";
	/**
	 * Attribute list of the last generateView; while null, "added" events return false.
	 */
	private String[] m_Attributes;
	/**
	 * Filter of the last generateView; "refresh" events return false while it is null.
	 */
	private String m_SearchSpec;
	private String m_userName;

	protected void parsingDone(IResponse root) {}

	protected EmulatorSessionsView(String cookie, String viewName, String userName) {
		super(cookie, viewName);
		m_userName = userName;
	}		
	
	protected String getIndexName(IResponse pm) {
		return pm.getAttribute("scottasessionid")[0];
	}
	
	public boolean isInPlace(IResponse pm) {
		if (pm != null) {
			return ("mainbrowser".equals(pm.getAttribute("scottaapplicationplacement")[0]));
		}
		return false;
	}
	
	public boolean isInNewBrowserWindow(IResponse pm) {
		if (pm != null) {
			return ("newbrowser".equals(pm.getAttribute("scottaapplicationplacement")[0]));
		}		
		return false;
	}
	
	/**
	 * Returns true when the tree changed, when a refresh ran, or when a bulk action found nothing
	 * to send. Returns false for null arguments, other event classes, unknown removals, and after
	 * a batch is sent.
	 */
	public synchronized boolean processEvent(String eventClass, String action, String event) throws RemoteException {
		if ((eventClass == null) || (action == null) || (event == null)) { return false; }
		if ("EmulatorSession".equals(eventClass)) {
			if ("added".equals(action)) {
				synchronized (this) {					
					// Text after the first "&" is dropped, so "s1&x=2" looks up "s1"; a leading
					// "&" (index 0) leaves the string whole.
					int i = event.indexOf("&");
					if (i > 0) { event = event.substring(0,i); }					
					// Only unknown sessions are fetched, but observers are told of the addition
					// either way.
					if (getIndexedModel(event) == null) {						
						if (m_Attributes == null) { return false; }
						lookupSessions(new String [] {event}, m_Attributes);
					}					
					setChanged();
					// Observers receive the trimmed id here, whereas the removal branch passes the
					// untrimmed event string.
					notifyObservers(new ChangeEvent(action, event));
					return true;
				}
			} else if ("removed".equals(action)) {
				synchronized (this) {					
					String name = event;
					int i = event.indexOf("&");
					if (i > 0) { name = event.substring(0,i); }
					IResponse pm = getIndexedModel(name);
					if (pm != null) {
						pm.getParent().removeChild(pm);
						// The index key is read back from the record itself rather than taken from
						// the trimmed event text.
						removeIndexedModel(getIndexName(pm));
						setChanged();
						notifyObservers(new ChangeEvent(action, event));
						return true;
					}
					return false;
				}
			} else if ("refresh".equals(action)) {
				synchronized (this) {					
					if ((m_SearchSpec == null) || (m_Attributes == null)){ return false; }
					generateView();
					return true;
				}
			} else {
				// Every action not handled above lands here; an unrecognised one builds no
				// requests and returns true.
				ILorranixUtility utility = m_Locator.getUtility();
				ArrayList<RequestObject> requests = new ArrayList<RequestObject>();
				Enumeration<IResponse> sessions = getEmulatorSessionsEnumeration();				
				if (ACTION_ENDALL.equals(action)){
					while (sessions.hasMoreElements()){
						IResponse pm = sessions.nextElement();
						String pmIndex = getIndexName(pm);
						if (pmIndex == null) {continue;}						
						RequestObject request = new RequestObject();
						request.setUrnName(URN_NAME);
						request.setMethodName("endSession");
						request.setParameters(new Object[] {m_SessionId, pmIndex});
						requests.add(request);
					}					
				} else if ((ACTION_RESUMEALL.equals(action))){
					String[] resumable;
					while (sessions.hasMoreElements()){
						IResponse pm = sessions.nextElement();
						String pmIndex = getIndexName(pm);
						if (pmIndex == null) {continue;}
						resumable = pm.getAttribute("scottasessionresumable");
						// A session whose resumable value is "never", in any letter case, gets no
						// resume request.
						if("never".equalsIgnoreCase(resumable[0])){continue;}						
						RequestObject request = new RequestObject();
						request.setUrnName(URN_NAME);
						request.setMethodName("resumeSession");
						request.setParameters(new Object[] {m_SessionId, pmIndex});
						requests.add(request);
					}					
				} else if (ACTION_SUSPENDALL.equals(action)) {
					while (sessions.hasMoreElements()){
						IResponse pm = sessions.nextElement();
						String pmIndex = getIndexName(pm);
						// For suspendall the event text names one session to leave running; it is
						// matched against the full index name.
						if ((pmIndex == null) || (pmIndex.equals(event))){continue;}
						RequestObject request = new RequestObject();
						request.setUrnName(URN_NAME);
						request.setMethodName("suspendSession");
						request.setParameters(new Object[] {m_SessionId, pmIndex});
						requests.add(request);
					}					
				}
				// All requests go out in a single batch call, and its responses are not read.
				if (requests.size() > 0){
					RequestObject[] tosend = new RequestObject[requests.size()];
					requests.toArray(tosend);
					utility.sendBatchRequest(m_SessionId, tosend);
				} else {
					return true;
				}				
				return false;
			}
		}
		return false;
	}

	/**
	 * An empty or null spec becomes an owner filter of the form "(scottasessionowner=" + escaped
	 * user name + ")", or a match-all filter when there is no user name.
	 */
	public void generateView(String searchSpec, String[] attributes, boolean viewOnly) throws RemoteException {
		boolean hasChanged;
		if ( (searchSpec == null) || (searchSpec.length() == 0) ) {
			if ( (m_userName != null) && (m_userName.length() != 0) ) {
				StringBuilder builder = new StringBuilder("(");
				builder.append("scottasessionowner");
				builder.append("=");
				builder.append(RFC2254Escaper.escape(m_userName));
				builder.append(")");
				searchSpec = builder.toString();
			} else {
				searchSpec = "(objectclass=*)";
			}
		}
		// A true viewOnly forces a new search; otherwise one runs only when queryChanged reports a
		// difference in the spec or the attributes.
		hasChanged = viewOnly;
		if (!hasChanged) { hasChanged = queryChanged(searchSpec, m_SearchSpec); }
		if (!hasChanged) { hasChanged = queryChanged(attributes, m_Attributes); }
		if(hasChanged) {
			synchronized (this) {
				setAttributes(attributes);
				m_SearchSpec = searchSpec;
				generateView();
			}
		}		
	}
	
	/**
	 * Reruns the search with the stored spec and attributes, then notifies observers with an empty
	 * ChangeEvent.
	 */
	private synchronized void generateView() throws RemoteException {
		search(m_SearchSpec, m_Attributes);
		setChanged();
		notifyObservers(new ChangeEvent("", ""));
	}	

	/**
	 * Copies the caller's array, so later edits to it leave the view unchanged; a null argument
	 * clears the list.
	 */
	public void setAttributes(String[] attributes) {
		synchronized (this) {
			m_Attributes = null;
			if (attributes != null) {
		        m_Attributes = new String[attributes.length];
		        System.arraycopy(attributes, 0, m_Attributes, 0, attributes.length);			
			}
		}
	}

	public int getEmulatorSessionsCount() {
		return getObjectCount();
	}
	
	protected IResponse getEmulatorSessionsItem(String key) {
		return getIndexedModel(key);
	}

	public synchronized Enumeration getEmulatorSessionsEnumeration() {
	  return getPreOrderEnumeration();
	}

	public String endSession(String sessionId) throws RemoteException {
		return m_Locator.getEmulatorSession().endSession(m_SessionId, sessionId);
	}

	/**
	 * Each returned record goes under the first pre-order node, and any record already indexed
	 * with the same id is removed first so that no id appears twice. When the tree is empty
	 * nothing is attached, but the XML is still returned.
	 */
	public String lookupSessions(String[] sessionIds, String[] attributes) throws RemoteException {
		String resXML = m_Locator.getEmulatorSession().lookupSessions(m_SessionId, sessionIds, attributes);
		IResponse emulatorSession = null;
		IResponse child;
		IResponse existingItem;
		Enumeration esList = getEmulatorSessionsEnumeration();
		if (esList.hasMoreElements()){
			emulatorSession = (IResponse)esList.nextElement();
		}
		if (emulatorSession != null) {
			Enumeration chList = parseXML(resXML).getChildren();
			while (chList.hasMoreElements()) {
				child = (IResponse) chList.nextElement();
				String myId = getIndexName(child);
				existingItem = getIndexedModel(myId);
				if (existingItem != null) {
					existingItem.getParent().removeChild(existingItem);
					removeIndexedModel(myId);
				}
				emulatorSession.addChild(child);
				addIndexedModel(getIndexName(child), child);
			}
		}		
		return resXML;
	}

	public String resumeSession(String sessionId) throws RemoteException {
		return m_Locator.getEmulatorSession().resumeSession(m_SessionId, sessionId);
	}

	public String resumeSessionInPlaceEx(String sessionId, String place) throws RemoteException {
		return m_Locator.getEmulatorSession().resumeSessionInPlace(m_SessionId, sessionId, place);
	}
	
	public String resumeSessionInPlace(String sessionId, String place) throws RemoteException {
		String resXML = resumeSessionInPlaceEx(sessionId, place);
		// A reply without a code fragment yields an empty string rather than null.
		String codeFragment = new ResponseParser().parse(resXML).getAttribute("codefragment")[0];
		if (codeFragment == null) {
			codeFragment = "";
		}
		return codeFragment;
	}

	/**
	 * The reply XML is handed to setRawXML, which the private generateView relies on before it
	 * notifies observers.
	 */
	public String search(String searchSpec, String[] attributes) throws RemoteException {
		String resXML = m_Locator.getEmulatorSession().search(m_SessionId, searchSpec, attributes);
		setRawXML(resXML);
		return resXML;
	}

	public String startSession(String cmdLine, Item[] cmdLineParams) throws RemoteException {
		return m_Locator.getEmulatorSession().startSession(m_SessionId, cmdLine, cmdLineParams);
	}

	public String openXPE(String cmdLine, Item[] cmdLineParams) throws RemoteException {
		return m_Locator.getEmulatorSession().openXPE(m_SessionId, cmdLine, cmdLineParams);
	}

	public String openPE(String cmdLine, Item[] cmdLineParams) throws RemoteException {
		return m_Locator.getEmulatorSession().openPE(m_SessionId, cmdLine, cmdLineParams);
	}

	public String startSessionInPlaceEx(String cmdLine, String place, Item[] cmdLineParams) throws RemoteException {
		return m_Locator.getEmulatorSession().startSessionInPlace(m_SessionId, cmdLine, place, cmdLineParams);
	}
	
	/**
	 * The returned Item prefers the code fragment, then the location; when neither is present it
	 * is an empty Item.
	 */
	public Item startSessionInPlace(String cmdLine, String place, Item[] cmdLineParams) throws RemoteException {
		String resXML = startSessionInPlaceEx(cmdLine, place, cmdLineParams);
		IResponse tree = new ResponseParser().parse(resXML);

		String codeFragment = tree.getAttribute("codefragment")[0];
		if (codeFragment != null) {
			return new Item("codefragment", codeFragment);
		} else {
			String scottaLocation = tree.getAttribute("scottalocation")[0];
			if (scottaLocation != null) {
				return new Item("scottalocation", scottaLocation);
			} else {
			  return new Item();
			}			
		}
		
	}
		
	public String suspendSession(String sessionId) throws RemoteException {
		return m_Locator.getEmulatorSession().suspendSession(m_SessionId, sessionId);
	}

}
