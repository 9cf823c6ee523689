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
  public String adminCount(String output, String searchFilter) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Discards a search ID - that is, after calling this method, the search ID
   *  becomes invalid and should not be used again.
   *  @param id The search ID to delete.
   */
  public String adminSearchEnd(String output, String id) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Fetches the next result for the given search based on the given search ID.
   *  @param id The search ID to use.
   *  @param forward TRUE to advance and return the next result; FALSE to move
   *                 back one entry and return the result.
   *  @returns The array containing the next result for the given search.
   */
  public String adminSearchNext(String output, String id, int forward) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Sets up a search and returns a search ID - either to be used with the
   *  adminSearchNext method to fetch multiple results, or to be used with the
   *  adminSearchEnd method to end the search.
   *  @param searchFilter The search filter to use for the search.
   *  @param returnedAttributes The attributes to return.
   *  @param limit The maximum number of returned results.
   *  @return The search ID supplied by the server.
   */
  public String adminSearchStart(String output, String searchFilter, String[] returnedAttributes, int limit, String sort) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Cancels all queued print jobs.
   *  @returns The number of jobs canceled.
   */
  public String cancelAllJobs(String output) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Cancels a named queue of print jobs.
   *  @param jobNames The set of job names to use.
   *  @returns The number of jobs canceled.
   */
  public String cancelJobs(String output, String[] jobNames) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Counts the number of queued print jobs.
   *  @returns The number of jobs queued.
   */
  public String countJobs(String output) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Returns the attributes and values of the specified job.
   *  @param jobNames The set of job names to use.
   *  @param attributes The set of attributes to look up.
   *  @returns The multi-dimensional array of job names/attributes.
   */
  public String lookupJobs(String output, String[] jobNames, String[] attributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Prints all of the queued print jobs.
   *  @returns The number of jobs printed.
   */
  public String printAllJobs(String output) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Prints a named queue of print jobs.
   *  @param jobNames The set of job names to use.
   *  @returns The number of jobs printed.
   */
  public String printJobs(String output, String[] jobNames) throws RemoteException;

  // ---------------------------------------------------------------------

  public String search(String output, String hostName, String[] returnedAttributes) throws RemoteException;

  // ---------------------------------------------------------------------

  public String openPPE(String output, String argument1) throws RemoteException;
} // interface ILorranixPrint
