package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Webtop content queries. Each returns attributes and values as a single String.
 */
public interface ILorranixWebtopContent {
  /** Returns the detailed attributes and values for the given groups
   *  and their applications, as well as
   *  the contents of any groups from that directory.
   *  @param targetIDs The IDs of the objects from which to start retrieving
   *                   content.
   *  @returns The attributes and values for the requested content.
   */
  public String lookupWebtopItems(String sessionId, String[] targetIDs, String[] attributes) throws RemoteException;

  /** Returns the detailed attributes and values for the requested groups and
   *  applications that match the given searchFilter, as well as
   *  the contents of any groups from that directory.<br><br>
   *  NB. If an empty or NULL searchFilter is specified, all targets in
   *  the current directories will be returned.
   *  @param searchFilter The search filter
   *  @return The set of detailed attributes and values for the matched
   *          groups and applications.
   */
  public String searchWebtopContent(String sessionId, String searchFilter, String[] returnedAttributeNames) throws RemoteException;

  /** Returns the detailed attributes and values for the requested groups and
   *  applications that match the given searchFilter, as well as
   *  the contents of any groups from that directory as for searchWT but also
   *  returning information about the hierarchy as defined by the group
   *  attribute 'sources'.
   *  @param searchFilter The search filter
   *  @return The set of detailed attributes and values for the matched
   *          groups and applications.
   */
  public String searchWebtopContentHierarchy(String sessionId, String searchFilter, String[] returnedAttributeNames, String[] topLevelObjects) throws RemoteException;
} // interface ILorranixWebtopContent
