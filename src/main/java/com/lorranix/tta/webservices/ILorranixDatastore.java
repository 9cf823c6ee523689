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
  public String count(String output, String argument1, String argument2, String argument3) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Creates an object in the LDS and returns its DN.
   *  @param parentDN The DN of the object to contain the new object.
   *  @param properties An array of properties for the new object.
   *  @return The DN of the new object.
   */
  public String create(String output, String argument1, Item[] list) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Deletes an object or subtree from the LDS.
   *  @param parentDN The DN of the object to delete.
   *  @param subtree If "true", then delete all objects under the given subtree.
   */
  public String delete(String output, String argument1, boolean argument2) throws RemoteException;

  // ---------------------------------------------------------------------

  public String deleteObjects(String output, String[] argumentList, boolean argument2) throws RemoteException;

  // ---------------------------------------------------------------------

  public String lookup(String output, String argument1, String[] argumentArray) throws RemoteException;

  // ---------------------------------------------------------------------

  public String modifyReplace(String output, String argument1, Item[] list) throws RemoteException;

  // ---------------------------------------------------------------------

  public String modify(String output, String argument1, Item[] list, String argument2) throws RemoteException;

  // ---------------------------------------------------------------------

  public String rename(String output, String argument1, String argument2) throws RemoteException;

  // ---------------------------------------------------------------------

  public String search(String output, String argument1, String[] string, String argument2, String argument3) throws RemoteException;

  // ---------------------------------------------------------------------

  public String searchEnd(String output, String argument1) throws RemoteException;

  // ---------------------------------------------------------------------

  public String searchNext(String output, String argument1, int argument2) throws RemoteException;

  // ---------------------------------------------------------------------

  public String searchStart(String output, String argument1, String[] string, String argument2, String argument3, int argument4, String argument5) throws RemoteException;
} // interface ILorranixDatastore
