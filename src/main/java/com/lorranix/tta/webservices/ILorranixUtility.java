package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Search and batch utilities. IDs from adminSearchStart are used with this interface's own end and
 * next methods.
 */
public interface ILorranixUtility {

  /**
   * Discards a search ID - that is, after calling this method, the search ID
   * becomes invalid and should not be used again. 
   * @param id The search ID to delete. 
   */
  public String adminSearchEnd(String results, String id) throws RemoteException;

  /**
   * Fetches the next result for the given search based on the given search ID. 
   * @param id The search ID to use. 
   * @param forward TRUE to advance and return the next result; FALSE to move 
   *                back one entry and return the result. 
   * @returns The array containing the next result for the given search. 
   */
  public String adminSearchNext(String results, String id, int forward) throws RemoteException;
  
  /** 
   * Sets up a search and returns a search ID - either to be used with the 
   * adminSearchNext method to fetch multiple results, or to be used with the 
   * adminSearchEnd method to end the search. 
   * @param limit        The maximum number of returned results. 
   * @return The search ID supplied by the server. 
   */
  public String adminSearchStart(String adminDN, String searchKey, String[] searchVal, String retAttribute, String objClasses, String baseDN, int limit, String orderList) throws RemoteException;
  
  /**
   * Performs a migration of passcache information to the current location.
   * @returns The full name of the log file containing the migration log entries
   */
  public String passcacheMigrate(String userDn, String username, String password) throws RemoteException;
  
  /** 
   * Takes in an array batchReq of RequestObjects and for each object executes
   * the method given by the methodName property with the params passed in the
   * parameters property.
   * @param batchReq A RequestObject array containing the requests to execute
   * @return A ResponseObject array containing the responses for each of the
   *         requests
   */
  public ResponseObject[] sendBatchRequest(String sessionId, RequestObject[] batchReq) throws RemoteException;

  /** 
   * Sends a keepalive message to the session manager to maintain the current 
   * authenticated session and prevent session timeout
   */
  
  public String sendKeepAlive(String userDN) throws RemoteException;
  
  /** 
   * Initialize SSO by creating Ghost User and postLoginJS
   */
  public String initSSO() throws RemoteException;

} // interface ILorranixUtility
