package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Every method here and in most of the sibling service interfaces takes the caller's session ID
 * before its own arguments.
 */
public interface ILorranixAdmin {
  /** Runs a particular command, given its argument list.
   *  @param command The command to run.
   *  @param cmdline The arguments for the command.
   *  @returns String The output of the command.
   */
  public String runCommand(String sessionId, String command, String host, String[] cmdline) throws RemoteException;
}
