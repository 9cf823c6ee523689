package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Has a single operation. The three arguments follow the session ID in the order of the javadoc
 * parameters.
 */
public interface ILorranixGateway {

  /** Saves an object in the local BDS for deployment to remote BDSs
   * @param type The type of the object, either Application or Folder
   * @param dn The DN of the object
   * @param options Unused at present
   */
  public String deploy(String sessionId, String type, String dn, String options) throws RemoteException;

} // interface ILorranixGateway
