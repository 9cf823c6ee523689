/*
 * Holds one call for ILorranixUtility.sendBatchRequest: a method name, a URN name, its parameters
 * and an abort flag, each set through a plain setter.
 */
package com.lorranix.tta.webservices;

public class RequestObject {
  private String m_methodName;
  private String m_urnName;
  private Object[] m_params;
  private boolean m_abortRequest;

  public boolean getAbortRequest() {
    return m_abortRequest;
  }

  public String getMethodName() {
    return m_methodName;
  }

  public Object[] getParameters() {
    return m_params;
  }

  public String getUrnName() {
    return m_urnName;
  }

  public void setAbortRequest(boolean abortRequest) {
    m_abortRequest = abortRequest;
  }

  public void setMethodName(String methodName) {
    m_methodName = methodName;
  }

  /**
   * Stores the array itself, not a copy, so later changes to it show through getParameters.
   */
  public void setParameters(Object[] params) {
    m_params = params;
  }

  public void setUrnName(String urnName) {
    m_urnName = urnName;
  }

} // class RequestObject
