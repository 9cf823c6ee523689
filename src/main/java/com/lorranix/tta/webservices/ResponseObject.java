/*
 * Carries one batch result as an XML string, with a flag telling a fault from a normal reply;
 * these start as null and false.
 */
package com.lorranix.tta.webservices;

public class ResponseObject {
  private String m_xml;
  private boolean m_isFault;

  public boolean getIsFault() {
    return m_isFault;
  }

  public String getXML() {
    return m_xml;
  }

  public void setIsFault(boolean isFault) {
    m_isFault = isFault;
  }

  public void setXML(String xml) {
    m_xml = xml;
  }

} // class ResponseObject
