/*
 * Client for the event web service, built the same way as the other request classes: each method
 * fills a new ArrayList with its arguments in declaration order and calls callService with the
 * event namespace and an operation name equal to the method's own name. Methods whose names begin
 * with admin send a serverToken ahead of the sessionId, while all other methods begin with
 * sessionId alone. No method in this class uses the boolean overload of callService, and the
 * instance holds no state beyond what BaseRequest keeps.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixEvent;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class Event extends BaseRequest implements ILorranixEvent {

	/**
	 * Fixed serialization version for this class, separate from the values declared by the other
	 * request classes.
	 */
	private static final long serialVersionUID = -6230878930025670933L;
	private static final String namespace = "http://sgd.sun.com/webservices/document/event";
	
	public Event(ServiceLocator serviceLoc) {
		super(serviceLoc);
	}
	
	/**
	 * Sends just the token and session; the id-based and name-based variants below add an array as
	 * a third parameter.
	 */
	public String adminDeregisterAllEventListeners(String serverToken, String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "adminDeregisterAllEventListeners", requestParams));
	}

	/**
	 * listenerIds is passed in a single setRequestParameter call, after the token and session.
	 */
	public String adminDeregisterEventListeners(String serverToken, String sessionId, String[] listenerIds) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, listenerIds);
		return(callService(namespace, "adminDeregisterEventListeners", requestParams));
	}

	/**
	 * Same shape as adminDeregisterEventListeners, but the third slot holds event names rather
	 * than listener ids.
	 */
	public String adminDeregisterNamedEventListeners(String serverToken, String sessionId, String[] eventNames) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventNames);
		return(callService(namespace, "adminDeregisterNamedEventListeners", requestParams));
	}

	/**
	 * device then command follow the session; the non-admin fireEvent instead takes eventName and
	 * data and no token.
	 */
	public String adminFireEvent(String serverToken, String sessionId, String device, String command) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, device);
		setRequestParameter(requestParams, command);
		return(callService(namespace, "adminFireEvent", requestParams));
	}

	/**
	 * Same two-parameter shape as adminDeregisterAllEventListeners; only the operation name
	 * differs.
	 */
	public String adminListEventListeners(String serverToken, String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "adminListEventListeners", requestParams));
	}

	/**
	 * Six parameters, with mode last; adminBroadcastClientSideMessage uses the first five in the
	 * same order.
	 */
	public String adminSendClientSideMessage(String serverToken, String sessionId, String eventName, String messageBody, String device, String mode) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, messageBody);
		setRequestParameter(requestParams, device);
		setRequestParameter(requestParams, mode);
		return(callService(namespace, "adminSendClientSideMessage", requestParams));
	}
	
	/**
	 * Matches the first five positions of adminSendClientSideMessage but sends no mode parameter.
	 */
	public String adminBroadcastClientSideMessage(String serverToken, String sessionId, String eventName, String messageBody, String device) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, messageBody);
		setRequestParameter(requestParams, device);
		return(callService(namespace, "adminBroadcastClientSideMessage", requestParams));
	}
	
	/**
	 * listenerId takes the third slot where the client-side variant has eventName; the remaining
	 * slots line up.
	 */
	public String adminSendServerSideMessage(String serverToken, String sessionId, String listenerId, String messageBody, String device, String mode) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, listenerId);
		setRequestParameter(requestParams, messageBody);
		setRequestParameter(requestParams, device);
		setRequestParameter(requestParams, mode);
		return(callService(namespace, "adminSendServerSideMessage", requestParams));
	}

	/**
	 * Non-admin form of adminDeregisterAllEventListeners: the token is dropped, so sessionId
	 * becomes the first and only parameter.
	 */
	public String deregisterAllEventListeners(String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "deregisterAllEventListeners", requestParams));
	}

	/**
	 * The array goes second, directly after the session, since there is no token slot in front of
	 * it.
	 */
	public String deregisterEventListeners(String sessionId, String[] listenerId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, listenerId);
		return(callService(namespace, "deregisterEventListeners", requestParams));
	}

	/**
	 * Same layout as deregisterEventListeners, with event names in place of listener ids.
	 */
	public String deregisterNamedEventListeners(String sessionId, String[] eventNames) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventNames);
		return(callService(namespace, "deregisterNamedEventListeners", requestParams));
	}

	/**
	 * Three strings sent as session, event name, data; nothing is checked or defaulted here.
	 */
	public String fireEvent(String sessionId, String eventName, String data) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, data);
		return(callService(namespace, "fireEvent", requestParams));
	}

	/**
	 * Only the session is sent, matching deregisterAllEventListeners' single-parameter form.
	 */
	public String listEventListeners(String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "listEventListeners", requestParams));
	}

	/**
	 * Has the same parameter layout as registerServerSideEventListener, with the target and
	 * listener id where that one has the method and connection type.
	 */
	public String registerClientSideEventListener(String sessionId, String eventName, String handlerUrl, String target, String listenerId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, handlerUrl);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, listenerId);
		return(callService(namespace, "registerClientSideEventListener", requestParams));
	}
	
	/**
	 * The method and connectionType strings are not checked here and are appended as the fourth
	 * and fifth parameters.
	 */
	public String registerServerSideEventListener(String sessionId, String eventName, String handlerUrl, String method, String connectionType) throws RemoteException{
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, handlerUrl);
		setRequestParameter(requestParams, method);
		setRequestParameter(requestParams, connectionType);
		return(callService(namespace, "registerServerSideEventListener", requestParams));
	}
	
	/**
	 * Only the session and event name are sent; there is no handler, target or listener id.
	 */
	public String registerTCCEventListener(String sessionId, String eventName) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		return(callService(namespace, "registerTCCEventListener", requestParams));
	}
	
	/**
	 * Same five-slot layout as sendServerSideMessage below; only the operation name tells the two
	 * apart.
	 */
	public String sendClientSideMessage(String sessionId, String eventName, String clientId, String target, String message) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, clientId);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, message);
		return(callService(namespace, "sendClientSideMessage", requestParams));
	}
	
	/**
	 * Identical parameter order to sendClientSideMessage, so swapping one call for the other would
	 * still compile.
	 */
	public String sendServerSideMessage(String sessionId, String eventName, String clientId, String target, String message) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, clientId);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, message);
		return(callService(namespace, "sendServerSideMessage", requestParams));
	}
	
	/**
	 * Sends the session and one listener id.
	 */
	public String startClientSideListener(String sessionId, String eventListenerId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventListenerId);
		return(callService(namespace, "startClientSideListener", requestParams));
	}
	
	/**
	 * Sends only the session id.
	 */
	public String createManagedEventConnection(String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "createManagedEventConnection", requestParams));
	}
	
	/**
	 * listenerName comes before eventName here, while registerManagedEventListener puts eventName
	 * second and listenerId fifth.
	 */
	public String startManagedEventListener(String sessionId, String listenerName, String eventName) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, listenerName);
		setRequestParameter(requestParams, eventName);
		return(callService(namespace, "startManagedEventListener", requestParams));
	}
	
	/**
	 * desiredAttributes is sent as a single array parameter in the third slot, ahead of target,
	 * listenerId and customAction.
	 */
	public String registerManagedEventListener(String sessionId, String eventName, String[] desiredAttributes, String target, String listenerId, String customAction) throws RemoteException{
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		setRequestParameter(requestParams, desiredAttributes);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, listenerId);
		setRequestParameter(requestParams, customAction);
		return(callService(namespace, "registerManagedEventListener", requestParams));
	}
	
	/**
	 * Arguments are sent in the order session, then eventName.
	 */
	public String getWebsocketEventConnectionData(String sessionId, String eventName) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		return(callService(namespace, "getWebsocketEventConnectionData", requestParams));
	}
	
	/**
	 * The eventName argument sits second, before clientId, and the positions must stay matched to
	 * the remote operation.
	 */
	public String registerWebsocketEventListener(String sessionId, String eventName, String clientId, String target, String description) throws RemoteException{
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, eventName);
		// clientId, target and description fill the last three slots, the same positions
		// sendClientSideMessage uses for clientId, target and message.
		setRequestParameter(requestParams, clientId);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, description);
		return(callService(namespace, "registerWebsocketEventListener", requestParams));
	}

}
