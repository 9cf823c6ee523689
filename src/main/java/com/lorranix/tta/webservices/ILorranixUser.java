package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Acts on the current user, apart from the password setters, which take a user name.
 */
public interface ILorranixUser {

  /** Lookup a specified set of attributes of the user.
   *  @return The values of the given attributes of the specified user.
   */
  public String lookupPrefs(String sessionId, String[] attributeNames) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Lookups a specified set of attributes of the user.
   *  @param attributes The attributes of the user to look up.
   *
   *  @return The set of attributes and values for the specified user.
   */
  public String lookupUser(String sessionId, String[] attributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /**
   * Modifies a specified set of attributes of the user.
   * @param attributes An Item array containing the attributes of the user to modify
   */
  public String modifyPrefs(String sessionId, Item[] attributes) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Retrieves the password for the user name supplied
   *  @param passwordType One of KerberosSTC, KerberosTGT, kerberosUnknown.
   *  @return The value of the passcache for the given password type.
   */
  public String getPasswordEntry(String userDn, String passwordType) throws RemoteException;

  // ---------------------------------------------------------------------

  /** Sets the password for the user name supplied with the given password or
   *  passcache.
   *  @param userName The username of the user for which the password or
   *                  passcache is to be set.
   *  @param passwordType One of plainText, kerberosSTC, etc.
   *  @param passwordOrPasscache
   */
  public String setPasswordEntry(String userDn, String userName, String passwordType, String passwordOrPasscache) throws RemoteException;

  // ---------------------------------------------------------------------

  public String setPasswordEntryWithType(String userDn, String userName, String passwordType, String passwordOrPasscache, String passwordMode) throws RemoteException;

  // ---------------------------------------------------------------------

  public String getSystemDefaultPasscacheScope(String userDn) throws RemoteException;

  // ---------------------------------------------------------------------

  public String getPasswordList(String userDN) throws RemoteException;

  /** Verify the given credential.
   *  @return A string in which true indicates a valid username/password
   *          combination and false indicates an invalid username/password
   *          combination.
   */
  public String verifyCredential(String userDn, String userid) throws RemoteException;
} // interface ILorranixUser
