package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Print job and print session operations. Counts and results come back as Strings.
 */
public interface ILorranixPrint {
  /** Counts the number of print sessions in the SessionTable.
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

  /** Cancels all queued print jobs.
   *  @returns The number of jobs canceled.
   */
  public String cancelAllJobs(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Cancels a named queue of print jobs.
   *  @param jobNames The set of job names to use.
   *  @returns The number of jobs canceled.
   */
  public String cancelJobs(String sessionId, String[] jobNames) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Counts the number of queued print jobs.
   *  @returns The number of jobs queued.
   */
  public String countJobs(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns the attributes and values of the specified job.
   *  @param jobNames The set of job names to use.
   *  @param attributes The set of attributes to look up.
   *  @returns The multi-dimensional array of job names/attributes.
   */
  public String lookupJobs(String sessionId, String[] jobNames, String[] attributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Prints all of the queued print jobs.
   *  @returns The number of jobs printed.
   */
  public String printAllJobs(String sessionId) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Prints a named queue of print jobs.
   *  @param jobNames The set of job names to use.
   *  @returns The number of jobs printed.
   */
  public String printJobs(String sessionId, String[] jobNames) throws RemoteException;

  // ---------------------------------------------------------------------

  public String search(String serverToken, String filter, String[] returnedAttributes) throws RemoteException;

  // ---------------------------------------------------------------------

  public String openPPE(String sessionId, String launchTarget) throws RemoteException;
} // interface ILorranixPrint
