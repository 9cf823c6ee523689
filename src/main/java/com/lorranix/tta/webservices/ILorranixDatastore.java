package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Every method returns its result as a String, including count, so callers parse the value
 * themselves.
 */
public interface ILorranixDatastore {
  /** Counts the number of objects beneath the specified DN.
   *  @param baseDN The base DN for the search.
   *  @param filter The search filter.
   *  @param scope  The scope of the search (base, one or sub).
   *  @return The number of objects found.
   */
  public String count(String uid, String baseDN, String filter, String scope) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Creates an object in the LDS and returns its DN.
   *  @param parentDN The DN of the object to contain the new object.
   *  @param properties An array of properties for the new object.
   *  @return The DN of the new object.
   */
  public String create(String uid, String parentDN, Item[] properties) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Deletes an object or subtree from the LDS.
   *  @param parentDN The DN of the object to delete.
   *  @param subtree If "true", then delete all objects under the given subtree.
   */
  public String delete(String uid, String parentDN, boolean subtree) throws RemoteException;

  // ---------------------------------------------------------------------

  public String deleteObjects(String uid, String[] ids, boolean isDomain) throws RemoteException;

  // ---------------------------------------------------------------------

  public String lookup(String uid, String domainName, String[] names) throws RemoteException;

  // ---------------------------------------------------------------------

  public String modifyReplace(String uid, String domainName, Item[] items) throws RemoteException;

  // ---------------------------------------------------------------------

  public String modify(String uid, String domainName, Item[] items, String id) throws RemoteException;

  // ---------------------------------------------------------------------

  public String rename(String uid, String oldName, String newName) throws RemoteException;

  // ---------------------------------------------------------------------

  public String search(String uid, String domainName, String[] names, String filter, String sortOrder) throws RemoteException;

  // ---------------------------------------------------------------------

  public String searchEnd(String uid, String arrayName) throws RemoteException;

  // ---------------------------------------------------------------------

  public String searchNext(String uid, String arrayName, int response) throws RemoteException;

  // ---------------------------------------------------------------------

  public String searchStart(String uid, String domainName, String[] names, String filter, String sortOrder, int batchSize, String filterHash) throws RemoteException;
} // interface ILorranixDatastore
