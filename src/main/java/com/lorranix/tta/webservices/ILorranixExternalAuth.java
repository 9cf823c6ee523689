package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * The identity is a single String attached to the named session.
 */
public interface ILorranixExternalAuth {
  /** Adds to a tier1 session identified by SessionName the given External
    * Identity. 
    * @param sessionName The session to add the identity to.
    * @param identity The identity to add to the session.
    */
  public String setSessionIdentity(String output, String sessionName, String identity) throws RemoteException;
} // interface ILorranixExternalAuth
