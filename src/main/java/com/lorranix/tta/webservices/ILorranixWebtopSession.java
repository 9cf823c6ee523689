package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * The admin-prefixed methods act on a named session. The plain forms act on the caller's session.
 */
public interface ILorranixWebtopSession {

  /**
   * Counts the number of web top session objects satisfying the given filter. 
   * @param searchFilter The search criteria to use 
   */
  public String adminCount(String adminId, String searchFilter) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Ends the specified session. 
   *  @param sessionName The session to end. 
   *  @param forceEnd if true sends an access denied message to the users browser, if false the browser remains untouched
   *  @returns Nothing. 
   */
  public String adminEndSession(String adminSessionId, String sessionName, boolean forceEnd) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Ends a number of specified webTopSession's.
   *  @param sessionNames The array of session IDs to use. 
   *  @param forceEnd if true sends an access denied message to the users browser, if false the browser remains untouched
   */
  public String adminEndSessions(String adminSessionId, String[] sessionNames, boolean forceEnd) throws RemoteException;
  
  
  /** Retrieves the hostname of the PE that the specified session
   *  (corresponding to the given session name supplied by the user) is
   *  running on..
   *  @param sessionName The session to return the PE information for. 
   *  @returns String The hostname of the PE where the session is running.
   */
  public String adminGetSessionPEInfo(String adminSessionId, String sessionName) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns the attributes and values associated with the specified session. 
   *  @param sessionName The unique session name to look up. 
   *  @param attributesRequested The set of attributes required for the given session. 
   */
  public String adminLookupSession(String adminSessionId, String sessionName, String[] attributesRequested) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Discards a search ID - that is, after calling this method, the search ID
   *  becomes invalid and should not be used again. 
   *  @param id The search ID to delete. 
   */
  public String adminSearchEnd(String adminSessionId, String id) throws RemoteException;
  
  /** Fetches the next result for the given search based on the given search ID. 
   *  @param id The search ID to use. 
   *  @param forward TRUE to advance and return the next result; FALSE to move 
   *                 back one entry and return the result. 
   *  @returns The array containing the next result for the given search. 
   */
  public String adminSearchNext(String adminSessionId, String id, int forward) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns information about all server sessions matching the given search filter.
   *  @param searchFilter The search filter to use for the search. 
   *  @return The search results.
   */
  public String adminSearchSession(String adminSessionId, String searchFilter, String[] returnedAttributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Sets up a search and returns a search ID - either to be used with the
   *  adminSearchNext method to fetch multiple results, or to be used with the
   *  adminSearchEnd method to end the search. 
   *  @param searchFilter The search filter to use for the search. 
   *  @param returnedAttributes The attributes to return. 
   *  @returns token The search ID supplied by the server. 
   */
  public String adminSearchStart(String adminSessionId, String searchFilter, String[] returnedAttributes, int searchLimit, String sortFilter) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Asks for a TCC on the specified sessionName. Usually this will bring up
   *  a dialog that asks the user for his TCC number but if the user has
   *  supplied the TCC number as a passcache the user is not asked. It starts
   *  a TCC daemon if required and returns a dialog window if the TCC is 
   *  displayable.
   *  @param sessionName The name of the session to start. 
   *  @return The name of the TCC that was started or null if none was started. 
   */
  public String associateTCC(String sessionId, String sessionName) throws RemoteException;

  // ---------------------------------------------------------------------

  /**
   * This method performs the login with the specified userid and password. This
   * follows the CGI login procedure (e.g. liphttpd.o). 
   *  @param userId String containing the user id. 
   *  @param authData String containing the user password. 
   *  @param authority The name of the server to start the session on. Note
   *                    that this parameter is optional, if not supplied the
   *                    'webtop' will decide which servers to use based on the
   *                    given username. 
   *  @return Sets up the session cookie and the webtopSession session
   *          environment variables.
   */
  public String authenticate(String userId, String authData, String authority, String localization) throws RemoteException;

  // ---------------------------------------------------------------------

  /** The extended version of the login function accepts a session-keyed table
   *  of extra parameters which may be used when the login is completed (such
   *  as startup application and arguments). These extra parameters are
   *  propagated to the UserApps daemon.
   *  @param userId The user id of the user to authenticate. 
   *  @param authData The password associated with the user id specified. 
   *  @param authority The host name of the server to authenticate against. 
   *                    If no host name is supplied then the username is used
   *                    to select a suitable server from the server tuple list. 
   *  @param attrList A list of attributes to cache 
   *  @param options A list of additional information to modify the kind of 
   *                 cookie created 
   *  @return Sets up the session cookie and the webtopSession session
   *          environment variables.
   */
  public String authenticateExt(String userId, String authData, String authority, String localization, Item[] attrList, Item[] options) throws RemoteException;

  // ---------------------------------------------------------------------

  /** This method does the same thing as authenticate method with a key
   *  difference.  It is expecting an array of property names and values as well
   *  as a signature. All of these things are than verified against the present
   *  requester certificate.  The signature is a signed item string (an array
   *  of strings) which are concatenated together without separators.  The
   *  certificate chain is a list of DER encoded certificates including the
   *  presented certificate at the start. The root certificate should be a
   *  trusted certificate on this system. 
   *  @param attributes An array of attributes associated with the client. 
   *  @param data The signed data.
   *  @param signature A signature consisting of item string (an array of strings). 
   */
  public String authenticateWithSignedData(String sessionId, Item[] attributes, String data, String signature) throws RemoteException;

  // ---------------------------------------------------------------------

  /** This function creates and caches a new webtopSession session. It also sets
   *  the background image with the default logo and the session cookie name.
   *  Finally the name of the default menu session is cached as 
   *  scottaMenuSession. 
   *  @return new session id
   */
  public String createView(String sessionId, boolean parentView) throws RemoteException;

  // ---------------------------------------------------------------------

  /** This function ends (cookies and HOST in [session]) the session given to
   *  it in args (sessData is fetched when not specified). It also closes all
   *  sessions (this session and PE sessions) associated with this property
   *  table if asked.
   *  @param closeAll forces closer of parent session & it's view session children
   */
  public String endSession(String sessionId, boolean closeAll) throws RemoteException;

  // ---------------------------------------------------------------------

  /** This function ends all views and parent (apex) session.
   *  @returns Nothing.
   */
  public String endMultiViewSession(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Performs the Authentication (User/Password), if necessary, and returns:
   *  1) the URL for re-direction, e.g. http://name/webtopServlet or
   *  2) an error message indicating more authentication information needs to
   *     be provided / reason for the failure.
   */
  public String getSessionCookie(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns the session token.
   *  @return The full pathname of the session token file.
   */
  public String getSessionToken(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns the attributes and values associated with the specified session.
   *  @param session The set of session attributes required for the given session.
   */
  public String lookupSession(String sessionId, String[] session) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Modifies a session. 
   *  @param attributes The new set of attributes to be used for the current session. 
   */
  public String modifySession(String sessionId, Item[] attributes, String sessionType) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Refreshes the client info data held in the client info objects.
   */
  public String refreshClientInfo(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  public String refreshClientInfoEx(String sessionId, String[] clientInfoList) throws RemoteException;

  // ---------------------------------------------------------------------
  
  public String restart(String tccId, String sessionName) throws RemoteException;
  
  // ---------------------------------------------------------------------
  
  public String setTCCConfiguration(String sessionId, String id, String config, String user, String passwd) throws RemoteException;
  
  // ---------------------------------------------------------------------
  
  public String setTCCConfigurationOverrides(String sessionId, String id, String config, String user, String passwd, Item[] items) throws RemoteException;
  
  // ---------------------------------------------------------------------
  
  public String startTCC(String sessionId, String file, String arguments, String directory) throws RemoteException;

  /**
   * This method opens a CPE (Communication proxy engine)
   * @param sessionName The identifier of the session to start.
   */
  public String openCPE(String sessionId, String sessionName) throws RemoteException;

  /**
   * This method initializes a client session with the server. 
   * @param information An array of client attributes.
   * @param attributesToLookUp An array of names of attributes whose values
   *                           should be batched with this call.
   */
 public String clientInit(String sessionId, Item[] information, String[] attributesToLookUp, int flags) throws RemoteException; 

  /**
   * This method updates the server with the given client capabilities. 
   * @param capabilities An array of client attributes.
   * @param attributesToLookUp An array of names of attributes whose values
   *                           should be batched with this call.
   */
 public String updateClientCapabilities(String sessionId, Item[] capabilities, String[] attributesToLookUp) throws RemoteException; 
 
 /** This method does the same thing as modifySession method with a key
  *  difference.  It is expecting a signature. It verifies this signature and 
  *  if signature is correct it modifies the session.
  *  The signature is a signed item string (an array
  *  of strings) which are concatenated together without separators.  The
  *  certificate chain is a list of DER encoded certificates including the
  *  presented certificate at the start. The root certificate should be a
  *  trusted certificate on this system. 
  *  @param attributes An array of attributes associated with the client. 
  *  @param signature A signature consisting of item string (an array of strings).
  *  @return result 
  */
 public String modifySessionWithSignedData(String sessionId, String data, Item[] attributes, String signature) throws RemoteException;

} // interface ILorranixWebtopSession
