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
  public String adminBroadcastClientSideMessage(String output, String argument1, String message, String messageType, String host) throws RemoteException;

  /** Deregisters all event listeners for the specified username args[0]
   */
  public String adminDeregisterAllEventListeners(String output, String userName) throws RemoteException;

  /** Deregisters a set of event listeners, based on their IDs, for the specified username, args[0]
   *  @param userName The username for which to deregister
   *  @param listenerIDs The names of the event listeners to deregister
   */
  public String adminDeregisterEventListeners(String output, String userName, String[] listenerIDs) throws RemoteException;

  /** Deregisters a set of event listeners, based on their names for the specified username, args[0]
   */
  public String adminDeregisterNamedEventListeners(String output, String userName, String[] listeners) throws RemoteException;

  /** Broadcasts the event with the specified name and additional data to all
   *  registered server-side listeners
   *  @param userName The username of the user for which to fire the event
   *  @param eventName The name of the event to fire on the server side
   *  @param eventData The additional data relating to this particular event
   */
  public String adminFireEvent(String output, String userName, String eventName, String eventData) throws RemoteException;

  /** List all of the registered event listeners for the specified username, args[0]
   */
  public String adminListEventListeners(String output, String userName) throws RemoteException;

  /** Sends a directed message to the specified client session for the specified
   *  username, args[0]
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String adminSendClientSideMessage(String output, String args0, String args1, String message, String messageType, String host) throws RemoteException;

  /** Sends a directed message to the specified server session for the specified
   *  username, args[0]
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String adminSendServerSideMessage(String output, String args0, String args1, String message, String messageType, String host) throws RemoteException;

  /** Deregisters all event listeners for the current username
   */
  public String deregisterAllEventListeners(String output) throws RemoteException;

  /** Deregisters a set of event listeners, based on their IDs, for the
   *  specified username
   *  @param listeners The IDs of the event listeners to deregister
   */
  public String deregisterEventListeners(String output, String[] listeners) throws RemoteException;

  /** Deregisters a set of event listeners, based on their names for the specified username
   */
  public String deregisterNamedEventListeners(String output, String[] listeners) throws RemoteException;

  /** Broadcasts the event with the specified name and additional data to all
   *  registered server-side listeners
   *  @param eventName The name of the event to fire on the server side
   *  @param data The additional data relating to this particular event
   */
  public String fireEvent(String output, String eventName, String data) throws RemoteException;

  /** List all of the registered event listeners for the current username
   */
  public String listEventListeners(String output) throws RemoteException;

  /** Registers an event listener for the specified event, sessionNames, and handler.
   *  @param listenerID The name of the listener having the listener ID format
   *                    userID-sessionID-timestamp-randomID.
   *  @param eventName The name of the event to be listened for
   *  @param sessionNames The sessions in question
   *  @param host The host the sessions are on.
   */
  public String registerClientSideEventListener(String output, String listenerID, String eventName, String sessionNames, String host) throws RemoteException;

  /** Registers a server-side event listener.
   *  @param listenerID The ID of the listener having the listener ID format
   *                    userID-sessionID-timestamp-randomID
   *  @param eventName The name of the event to be listened for
   *  @param handlerName The name of the handler to use
   *  @param handlerOptions Any options to be supplied to the handler
   */
  public String registerServerSideEventListener(String output, String listenerID, String eventName, String handlerName, String handlerOptions) throws RemoteException;

  /** Registers an event listener for a TCC.
   *  @param listenerID The ID of the listener having the listener ID format
   *                    userID-sessionID-timestamp-randomID
   */
  public String registerTCCEventListener(String output, String listenerID) throws RemoteException;

  /** Sends a directed message to the specified client session
   *  @param sessionName The name of the session to which the message should be sent
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String sendClientSideMessage(String output, String sessionName, String message, String messageType, String host) throws RemoteException;

  /** Sends a directed message to the specified server session
   *  @param sessionName The name of the session to which the message should be sent
   *  @param message The message to send
   *  @param messageType The type of message
   *  @param host The host to send the message to
   */
  public String sendServerSideMessage(String output, String sessionName, String message, String messageType, String host) throws RemoteException;

  /** Starts a client-side listener.
   */
  public String startClientSideListener(String output, String argument1) throws RemoteException;

  /**
   * Takes several event names in one call, unlike the other register methods, which take a single
   * name.
   */
  public String registerManagedEventListener(String output, String listenerID, String[] eventNames, String sessionName, String groupID, String customAction) throws RemoteException;

  /**
   * Start a managed listener only after it has been registered under the same listener ID.
   */
  public String startManagedEventListener(String output, String listenerID, String peHostID) throws RemoteException;

  public String createManagedEventConnection(String output) throws RemoteException;

  /**
   * Looks up connection data for one named session.
   */
  public String getWebsocketEventConnectionData(String output, String sessionName) throws RemoteException;

  /**
   * Has the same argument shape as registerClientSideEventListener.
   */
  public String registerWebsocketEventListener(String output, String listenerID, String eventName, String sessionName, String host) throws RemoteException;

} // interface ILorranixEvent
