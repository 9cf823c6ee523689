/*
 * Mirrors, for one session cookie, the event listeners registered with the remote event service.
 * Each register call forwards to m_Locator.getEvent(), and when the reply XML carries an
 * "eventlistenerid" it stores a record of the listener's attributes in m_ListenerKeys under that
 * id. Deregister calls drop the matching entries only after the remote call returns. Websocket
 * listeners are tracked separately, by event name. Started listener ids gather in m_ListenerIds.
 * The static methods read queued events from the WSVEventController singleton.
 */
package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.ILorranixUtility;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.ResponseObject;
import com.lorranix.tta.webservices.ServiceLocatorHolder;
import com.lorranix.tta.webservices.client.events.WSVEventController;
import com.lorranix.tta.webservices.parser.DefaultResponseFactory;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventsView implements Serializable {

	private static final long serialVersionUID = -1497582974083110915L;
	private static final int INITIAL_LISTENERID_SIZE = 4;
	/**
	 * Entries are addressed by position: 0 eventname, 1 handlerurl, 2 target, 3 listenerid, 4
	 * method, 5 connectiontype; reordering them breaks the register methods and batchRegister.
	 */
	private static final String [] ATTR = {"eventname", "handlerurl", "target", "listenerid", "method", "connectiontype"};
	private static final int ATTR_HASH_SIZE = 8;
	
	protected String m_SessionId;
	protected String m_Name;
	protected IServiceLocator m_Locator;
	/**
	 * Started listener ids, filled by listEventListeners ("listenerid" values) and by
	 * startClientSideListener; nothing here removes them.
	 */
	private final Set<String> m_ListenerIds;
	/**
	 * Maps each eventlistenerid to a record built from its attributes.
	 */
	private final Map<String,IResponse> m_ListenerKeys;
	/**
	 * Maps an event name to its websocket eventlistenerid, one per name; a later registration for
	 * the same name replaces the earlier id.
	 */
	private final Map<String,String> m_websocketListeners;
	
	protected EventsView(String cookie, String viewName) {
		this.m_SessionId = cookie;
		this.m_Name = viewName;
		this.m_Locator = ServiceLocatorHolder.getLocator();
		this.m_ListenerIds = new HashSet<>(INITIAL_LISTENERID_SIZE);
		this.m_ListenerKeys = new ConcurrentHashMap<>();
		this.m_websocketListeners = new ConcurrentHashMap<>();
	}
	
	protected void setSessionCookie(String cookie) {
		this.m_SessionId = cookie;
	}
	
	protected void setLocator(IServiceLocator locator) {
		this.m_Locator = locator;
	}	
	
	/**
	 * Both local maps are cleared after the remote call succeeds; m_ListenerIds keeps its
	 * contents.
	 */
	public String deregisterAllEventListeners() throws RemoteException {
		String resXML = m_Locator.getEvent().deregisterAllEventListeners(m_SessionId);
		m_ListenerKeys.clear();
		m_websocketListeners.clear();
		return resXML;
	}

	public String deregisterEventListeners(String[] eventListenerIds) throws RemoteException {
		String resXML = m_Locator.getEvent().deregisterEventListeners(m_SessionId, eventListenerIds);
		for(int i = 0; i < eventListenerIds.length; i++) {
			m_ListenerKeys.remove(eventListenerIds[i]);
			// The websocket map is keyed by event name, so the id is removed through values(),
			// which drops one matching entry.
			m_websocketListeners.values().remove(eventListenerIds[i]);
		}
		return resXML;
	}

	/**
	 * Websocket entries are dropped by event name; then every record whose "eventname" is in the
	 * list is removed from m_ListenerKeys.
	 */
	public String deregisterNamedEventListeners(String[] eventNames) throws RemoteException {
		String resXML = m_Locator.getEvent().deregisterNamedEventListeners(m_SessionId, eventNames);
		ArrayList<String> evNames = new ArrayList<String>();
		for(int i = 0; i < eventNames.length; i++) {
			evNames.add(eventNames[i]);
			m_websocketListeners.remove(eventNames[i]);
		}
		// This enumeration walks a ConcurrentHashMap key set, so removing entries during the loop
		// does not throw.
		Enumeration elEnum = getRegisteredEventListeners();
		IResponse current;
		while(elEnum.hasMoreElements()) {
			String elKey = (String) elEnum.nextElement();
			current = getRegisteredEventListener(elKey);
			if(current != null) {
				if(evNames.contains(current.getAttribute("eventname")[0])) {
					m_ListenerKeys.remove(elKey);
				}
			}
		}
		return resXML;
	}

	public String fireEvent(String eventName, String eventData) throws RemoteException {
		return m_Locator.getEvent().fireEvent(m_SessionId, eventName, eventData);
	}

	/**
	 * Merges the server's listing into m_ListenerKeys: entries without an eventlistenerid are
	 * skipped, only non-null ATTR values are copied, and existing keys are overwritten. Local
	 * entries absent from the listing remain.
	 */
	public String listEventListeners() throws RemoteException {
		String resXML = m_Locator.getEvent().listEventListeners(m_SessionId);
		IResponse el = new ResponseParser().parse(resXML);
		HashMap<String,String[]> atts;
		String value;
		if (el != null) {
			IResponse child;
			Enumeration chList = el.getChildren();
			while (chList.hasMoreElements()) {
				child = (IResponse) chList.nextElement();
				String key = child.getAttribute("eventlistenerid")[0];
				if (key != null){
					atts = new HashMap<String,String[]>(ATTR_HASH_SIZE);
					for (int i = 0; i < ATTR.length; i++){
						value = child.getAttribute(ATTR[i])[0];
						if (value != null){
							atts.put(ATTR[i], new String[] {value});
						}
					}
					m_ListenerKeys.put(key, DefaultResponseFactory.newInstance().newResponseObject2(key, atts));
					value = child.getAttribute("listenerid")[0];
					if ((value != null) && (!m_ListenerIds.contains(value))){
						m_ListenerIds.add(value);
					}
				}				
			}			
		}		
		return resXML;
	}

	/**
	 * The stored record holds the caller's arguments, not values echoed by the server.
	 */
	public String registerClientSideEventListener(String eventName, String handlerUrl, String target, String listenerId) throws RemoteException {	
		String resXML = m_Locator.getEvent().registerClientSideEventListener(m_SessionId, eventName, handlerUrl, target, listenerId);
		String eventListenerId = new ResponseParser().parse(resXML).getAttribute("eventlistenerid")[0];
		if (eventListenerId != null) {
			HashMap<String,String[]> atts = new HashMap<String,String[]>(ATTR_HASH_SIZE);
			atts.put(ATTR[0], new String[] {eventName});
			atts.put(ATTR[1], new String[] {handlerUrl});
			atts.put(ATTR[2], new String[] {target});
			atts.put(ATTR[3], new String[] {listenerId});
			m_ListenerKeys.put(eventListenerId, DefaultResponseFactory.newInstance().newResponseObject2(eventListenerId, atts));
		}
		return resXML;
	}

	public String registerServerSideEventListener(String eventName, String handlerUrl, String method, String connectionType) throws RemoteException {
		String resXML = m_Locator.getEvent().registerServerSideEventListener(m_SessionId, eventName, handlerUrl, method, connectionType);
		String eventListenerId = new ResponseParser().parse(resXML).getAttribute("eventlistenerid")[0];
		if (eventListenerId != null) {
			HashMap<String,String[]> atts = new HashMap<String,String[]>(ATTR_HASH_SIZE);
			atts.put(ATTR[0], new String[] {eventName});
			atts.put(ATTR[1], new String[] {handlerUrl});
			atts.put(ATTR[4], new String[] {method});
			atts.put(ATTR[5], new String[] {connectionType});
			m_ListenerKeys.put(eventListenerId, DefaultResponseFactory.newInstance().newResponseObject2(eventListenerId, atts));
		}
		return resXML;
	}
	
	public String registerTCCEventListener(String eventName) throws RemoteException {
		String resXML = m_Locator.getEvent().registerTCCEventListener(m_SessionId, eventName);
		String eventListenerId = new ResponseParser().parse(resXML).getAttribute("eventlistenerid")[0];
		if (eventListenerId != null) {
			// Capacity is 8 / 4 = 2, because only the event name is stored.
			HashMap<String,String[]> atts = new HashMap<String,String[]>(ATTR_HASH_SIZE / 4);
			atts.put(ATTR[0], new String[] {eventName});
			m_ListenerKeys.put(eventListenerId, DefaultResponseFactory.newInstance().newResponseObject2(eventListenerId, atts));
		}
		return resXML;
	}
	
	public String sendClientSideMessage(String eventName, String clientId, String target, String message) throws RemoteException {
		return m_Locator.getEvent().sendClientSideMessage(m_SessionId, eventName, clientId, target, message);
	}

	public String sendServerSideMessage(String eventName, String clientId, String target, String message) throws RemoteException {
		return m_Locator.getEvent().sendServerSideMessage(m_SessionId, eventName, clientId, target, message);
	}

	/**
	 * The id is recorded as started even when the reply has no code fragment, in which case "" is
	 * returned.
	 */
	public String startClientSideListener(String eventListenerId) throws RemoteException {
		String resXML = m_Locator.getEvent().startClientSideListener(m_SessionId, eventListenerId);
		String codeFragment = new ResponseParser().parse(resXML).getAttribute("codefragment")[0];
		if(codeFragment == null) {
			codeFragment = "";
		}
		m_ListenerIds.add(eventListenerId);
		return codeFragment;
	}

	public String getWebsocketEventConnectionData(String eventname) throws RemoteException {
		return m_Locator.getEvent().getWebsocketEventConnectionData(m_SessionId, eventname);
	}

	public String registerWebsocketEventListener(String eventName, String clientId, String target, String description) throws RemoteException {
		String resXML = m_Locator.getEvent().registerWebsocketEventListener(m_SessionId, eventName, clientId, target, description);
		String eventListenerId = new ResponseParser().parse(resXML).getAttribute("eventlistenerid")[0];
		if (eventListenerId != null) {
			m_websocketListeners.put(eventName, eventListenerId);
		}
		return resXML;
	}

	/**
	 * Does nothing when the name is null or has no websocket listener recorded.
	 */
	public void deregisterWebsocketEventListener(String eventName) throws RemoteException {
		if(eventName != null) {
			String eventListenerId = m_websocketListeners.get(eventName);
			if(eventListenerId != null) {
				m_Locator.getEvent().deregisterEventListeners(m_SessionId, new String[] {eventListenerId});
				// Forgotten only once the server has removed it, so a failed call can be repeated.
				m_websocketListeners.remove(eventName, eventListenerId);
			}
		}
	}

	public Enumeration getStartedEventListenerIds() {
		return Collections.enumeration(m_ListenerIds);
	}
	
	public Enumeration getRegisteredEventListeners() {
		return Collections.enumeration(m_ListenerKeys.keySet());
	}

	public int getRegisteredEventListenersSize() {
		return m_ListenerKeys.size();
	}
	
	public IResponse getRegisteredEventListener(String key) {
		IResponse value = null;
		if(key != null){
			value = m_ListenerKeys.get(key);
		}
		return value;
	}	
	
	/**
	 * Parameter 0 of each request is overwritten with this view's cookie before sending. The
	 * result is the XML of the last non-fault response, or "" when the array is empty or every
	 * response is a fault.
	 */
	public String batchRegister(RequestObject[] requests) throws RemoteException {
		int requestCount = requests.length;
		ResponseObject[] responses;
		String resXML = "";
		ResponseParser parser = new ResponseParser();
		ILorranixUtility utility = m_Locator.getUtility();		
		if(requestCount > 0) {
			for(int i = 0; i < requestCount; i++) {
				requests[i].getParameters()[0] = m_SessionId;
			}
			responses = utility.sendBatchRequest(m_SessionId, requests);
			int responseCount = responses.length;
			Object[] params;
			for(int i = 0; i < responseCount; i++) {
				if(!responses[i].getIsFault()) {
					resXML = responses[i].getXML();
					String eventListenerId = parser.parse(resXML).getAttribute("eventlistenerid")[0];
					if (eventListenerId != null) {
						HashMap<String,String[]> atts = new HashMap<String,String[]>(ATTR_HASH_SIZE);
						params = requests[i].getParameters();
						if (params != null) {
							// Cases fall through on purpose: length 5 fills listenerid, target,
							// handlerurl and eventname from params[4] down to params[1], while
							// length 3 fills only handlerurl and eventname. Lengths below 2 or
							// above 5 store no attributes, and each value is cast to String.
							switch (params.length) {
								case 5:
									atts.put(ATTR[3], new String[] {(String)params[4]});
								case 4:
									atts.put(ATTR[2], new String[] {(String)params[3]});
								case 3:
									atts.put(ATTR[1], new String[] {(String)params[2]});
								case 2:
									atts.put(ATTR[0], new String[] {(String)params[1]});
								default:
									break;							
							}
						}
						m_ListenerKeys.put(eventListenerId, DefaultResponseFactory.newInstance().newResponseObject2(eventListenerId, atts));
					}
				}
			}
		}
		return resXML;
	}

	public String registerManagedEventListener(String eventName, String[] desiredAttributes, String target, String listenerId, String customAction) throws RemoteException {
		String resXML = m_Locator.getEvent().registerManagedEventListener(m_SessionId, eventName, desiredAttributes, target, listenerId, customAction);
		String eventListenerId = new ResponseParser().parse(resXML).getAttribute("eventlistenerid")[0];
		if(eventListenerId != null) {
			HashMap<String,String[]> atts = new HashMap<String,String[]>(ATTR_HASH_SIZE);
			atts.put(ATTR[0], new String[] {eventName});
			atts.put(ATTR[2], new String[] {target});
			atts.put(ATTR[3], new String[] {listenerId});
			// The desired attributes are cloned, so later edits to the caller's array do not reach
			// the record.
			atts.put("desiredattr", desiredAttributes.clone());
			m_ListenerKeys.put(eventListenerId, DefaultResponseFactory.newInstance().newResponseObject2(eventListenerId, atts));
		}		
		return resXML;
	}
			
	/**
	 * Static: it reads from the controller singleton for any session id, independent of this
	 * view's cookie.
	 */
	public static String getEventsXML(String sessionId) {
		WSVEventController controller = WSVEventController.getInstance();
		return controller.getEventsXML(sessionId);
	}

	public static String drainEvents(String sessionId) {
		WSVEventController controller = WSVEventController.getInstance();
		return controller.drainEvents(sessionId);
	}

	public static String getDebugEventsForSession(String sessionId) {
		WSVEventController controller = WSVEventController.getInstance();
		return controller.getHTMLListForSession(sessionId);
	}
	
}
