package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * The admin-prefixed methods take an explicit user name. The plain forms act for the current user.
 */
public interface ILorranixEvent {
  /** Sends a message to all client sessions connected to the specified
   *  PE host
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String adminBroadcastClientSideMessage(String serverToken, String sessionId, String message, String messageType, String host) throws RemoteException;

  /** Deregisters all event listeners for the specified username args[0]
   */
  public String adminDeregisterAllEventListeners(String serverToken, String userName) throws RemoteException;

  /** Deregisters a set of event listeners, based on their IDs, for the specified username, args[0]
   *  @param userName The username for which to deregister
   *  @param listenerIDs The names of the event listeners to deregister
   */
  public String adminDeregisterEventListeners(String serverToken, String userName, String[] listenerIDs) throws RemoteException;

  /** Deregisters a set of event listeners, based on their names for the specified username, args[0]
   */
  public String adminDeregisterNamedEventListeners(String serverToken, String userName, String[] listeners) throws RemoteException;

  /** Broadcasts the event with the specified name and additional data to all
   *  registered server-side listeners
   *  @param userName The username of the user for which to fire the event
   *  @param eventName The name of the event to fire on the server side
   *  @param eventData The additional data relating to this particular event
   */
  public String adminFireEvent(String serverToken, String userName, String eventName, String eventData) throws RemoteException;

  /** List all of the registered event listeners for the specified username, args[0]
   */
  public String adminListEventListeners(String serverToken, String userName) throws RemoteException;

  /** Sends a directed message to the specified client session for the specified
   *  username, args[0]
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String adminSendClientSideMessage(String serverToken, String sessionId, String eventName, String message, String messageType, String host) throws RemoteException;

  /** Sends a directed message to the specified server session for the specified
   *  username, args[0]
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String adminSendServerSideMessage(String serverToken, String sessionId, String listenerId, String message, String messageType, String host) throws RemoteException;

  /** Deregisters all event listeners for the current username
   */
  public String deregisterAllEventListeners(String sessionId) throws RemoteException;

  /** Deregisters a set of event listeners, based on their IDs, for the
   *  specified username
   *  @param listeners The IDs of the event listeners to deregister
   */
  public String deregisterEventListeners(String sessionId, String[] listeners) throws RemoteException;

  /** Deregisters a set of event listeners, based on their names for the specified username
   */
  public String deregisterNamedEventListeners(String sessionId, String[] listeners) throws RemoteException;

  /** Broadcasts the event with the specified name and additional data to all
   *  registered server-side listeners
   *  @param eventName The name of the event to fire on the server side
   *  @param data The additional data relating to this particular event
   */
  public String fireEvent(String sessionId, String eventName, String data) throws RemoteException;

  /** List all of the registered event listeners for the current username
   */
  public String listEventListeners(String sessionId) throws RemoteException;

  /** Registers an event listener for the specified event, sessionNames, and handler.
   *  @param eventName The name of the event to be listened for
   *  @param handlerUrl The URL of the handler
   *  @param target The target the handler is shown in
   *  @param listenerId The ID of the listener
   */
  public String registerClientSideEventListener(String sessionId, String eventName, String handlerUrl, String target, String listenerId) throws RemoteException;

  /** Registers a server-side event listener.
   *  @param eventName The name of the event to be listened for
   *  @param handlerUrl The URL of the handler to use
   *  @param method The method the handler is called with
   *  @param connectionType The type of connection to the handler
   */
  public String registerServerSideEventListener(String sessionId, String eventName, String handlerUrl, String method, String connectionType) throws RemoteException;

  /** Registers an event listener for a TCC.
   *  @param eventName The name of the event to be listened for
   */
  public String registerTCCEventListener(String sessionId, String eventName) throws RemoteException;

  /** Sends a directed message to the specified client session
   *  @param eventName The name of the event the message is sent as
   *  @param clientId The client to which the message should be sent
   *  @param target The target of the message
   *  @param message The message to send
   */
  public String sendClientSideMessage(String sessionId, String eventName, String clientId, String target, String message) throws RemoteException;

  /** Sends a directed message to the specified server session
   *  @param eventName The name of the event the message is sent as
   *  @param clientId The client to which the message should be sent
   *  @param target The target of the message
   *  @param message The message to send
   */
  public String sendServerSideMessage(String sessionId, String eventName, String clientId, String target, String message) throws RemoteException;

  /** Starts a client-side listener.
   */
  public String startClientSideListener(String sessionId, String eventListenerId) throws RemoteException;

  /**
   * Takes several event names in one call, unlike the other register methods, which take a single
   * name.
   */
  public String registerManagedEventListener(String sessionId, String eventName, String[] desiredAttributes, String target, String listenerId, String customAction) throws RemoteException;

  /**
   * Start a managed listener only after it has been registered under the same listener ID.
   */
  public String startManagedEventListener(String sessionId, String listenerID, String peHostID) throws RemoteException;

  public String createManagedEventConnection(String sessionId) throws RemoteException;

  /**
   * Looks up connection data for one named session.
   */
  public String getWebsocketEventConnectionData(String sessionId, String eventName) throws RemoteException;

  /**
   * Has the same argument shape as registerClientSideEventListener.
   */
  public String registerWebsocketEventListener(String sessionId, String eventName, String clientId, String target, String description) throws RemoteException;

} // interface ILorranixEvent
