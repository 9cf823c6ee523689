package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Emulator session operations. Search IDs from adminSearchStart belong to this service alone.
 */
public interface ILorranixEmulatorSession {
  /** Counts the number of emulator sessions in the SessionTable that match
   *  the given search criterion.
   *  @param searchFilter The search filter.
   *  @returns The number found.
   */
  public String adminCount(String serverToken, String searchFilter) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Discards a search ID - that is, after calling this method, the search ID
   *  becomes invalid and should not be used again.
   *  @param id The search ID to delete.
   */
  public String adminSearchEnd(String serverToken, String id) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Fetches the next result for the given search based on the given search ID.
   *  @param id The search ID to use.
   *  @param forward TRUE to advance and return the next result; FALSE to move
   *                 back one entry and return the result.
   *  @returns The array containing the next result for the given search.
   */
  public String adminSearchNext(String serverToken, String id, int forward) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Sets up a search and returns a search ID - either to be used with the
   *  adminSearchNext method to fetch multiple results, or to be used with the
   *  adminSearchEnd method to end the search.
   *  @param searchFilter The search filter to use for the search.
   *  @param returnedAttributes The attributes to return.
   *  @param limit The maximum number of returned results.
   *  @return The search ID supplied by the server.
   */
  public String adminSearchStart(String serverToken, String searchFilter, String[] returnedAttributes, int limit, String sort) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Ends a running emulator session, based on a unique session identifier.
   *  @param sessionID The session ID to use.
   */
  public String endSession(String serverToken, String sessionID) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Ends a number of running emulator sessions, based on an array of
   *  emulator session identifiers.
   *  @param sessionIDs The array of session IDs to use.
   */
  public String endSessions(String serverToken, String[] sessionIDs) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns the attributes and values associated with the specified session(s).
   *  @param sessionNames The set of unique session names to look up.
   *  @param attributes The set of attributes required for the given session.
   */
  public String lookupSessions(String serverToken, String[] sessionNames, String[] attributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Resumes an emulator session, based on a unique session identifier.
   *  @param sessionID The session ID to use.
   */
  public String resumeSession(String serverToken, String sessionID) throws RemoteException;

  // ---------------------------------------------------------------------

  /**
   * @deprecated 
   */
  @Deprecated
  public String resumeSessionInPlace(String serverToken, String sessionID, String peHostID) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Sets up a search and returns a search ID - either to be used with the
   *  adminSearchNext method to fetch multiple results, or to be used with the
   *  adminSearchEnd method to end the search.
   *  @param searchFilter The search filter to use for the search.
   *  @param returnedAttributes The attributes to return.
   *  @return The set of attributes and values for the specified session.
   */
  public String search(String serverToken, String searchFilter, String[] returnedAttributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Starts an emulator session, based on a unique session identifier
   *  @param sessionID The name of the session to start.
   *  @param sessionInfo The appname, username and termtype required for the
   *                     given session.
   */
  public String startSession(String serverToken, String sessionID, Item[] sessionInfo) throws RemoteException;

  // ---------------------------------------------------------------------

  /**
   * @deprecated 
   */
  @Deprecated
  public String startSessionInPlace(String serverToken, String sessionID, String peHostID, Item[] sessionInfo) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Suspends an emulator session, based on a unique session identifier.
   *  @param sessionID The session ID to use.
   */
  public String suspendSession(String serverToken, String sessionID) throws RemoteException;

  // ---------------------------------------------------------------------

  /** This method opens an XPE
   *  @param sessionID
   *  @param sessionInfo Options for XPE as attributes needed to create an userApp session
   */
  public String openXPE(String serverToken, String sessionID, Item[] sessionInfo) throws RemoteException;

  // ---------------------------------------------------------------------
  
  /**
   * This method opens a PE
   * @param sessionID
   * @param sessionInfo Options for PE as attributes needed to create an userApp session
   */
  public String openPE(String serverToken, String sessionID, Item[] sessionInfo) throws RemoteException;
} // interface ILorranixEmulatorSession
