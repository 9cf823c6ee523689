package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * The external identity is a single String, named with its method and profile.
 */
public interface ILorranixExternalAuth {
  /** Adds a tier1 session for the given External Identity.
    * @param externalId The identity to add the session for.
    * @param method The authentication method of the identity.
    * @param profile The profile of the session.
    */
  public String setSessionIdentity(String externalId, String method, String profile) throws RemoteException;
} // interface ILorranixExternalAuth
