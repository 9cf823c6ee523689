/*
 * Holds a fault code, fault string and fault detail list in a RemoteException subclass; the detail
 * list is never null after construction.
 */
package com.lorranix.tta.webservices;

import java.rmi.RemoteException;
import java.util.Vector;

public class TTAException extends RemoteException {

  private String m_FaultCode;
  private String m_FaultString;
  private Vector m_FaultDetails;
  

  public TTAException(String faultcode, String faultstring, Vector faultdetails) {
    super();
    this.m_FaultCode = faultcode;
    this.m_FaultString = faultstring;
    // A null detail list becomes an empty Vector, so getFaultDetails callers can iterate without a
    // null check.
    if (faultdetails != null) {
      this.m_FaultDetails = faultdetails;
    } else {
      this.m_FaultDetails = new Vector();	
    }
  }

  public String getFaultCode() {
    return m_FaultCode;
  }
  
  public String getFaultString() {
    return m_FaultString;
  }
  
  public Vector getFaultDetails() {
    return m_FaultDetails;
  }
  
}
