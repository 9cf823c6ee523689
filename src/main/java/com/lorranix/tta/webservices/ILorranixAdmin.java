package com.lorranix.tta.webservices;

import java.rmi.RemoteException;

/**
 * Every method here and in the sibling service interfaces takes a leading output string before its
 * own arguments.
 */
public interface ILorranixAdmin {
  /** Runs a particular command, given its argument list.
   *  @param command The command to run.
   *  @param list    The arguments for the command.
   *  @returns String The output of the command.
   */
  public String runCommand(String output, String argument, String command, String[] list) throws RemoteException;
}
