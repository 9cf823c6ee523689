package com.lorranix.tta.webservices;

/**
 * A simple class storing a key-value pair, for use in the Webservice API.
 */
public class Item {

  /**
   * Both fields stay null when built with the no-argument constructor.
   */
  private String m_key;
  /**
   * Any Object may be stored. The value is held by reference, not copied.
   */
  private Object m_value;

  /**
   * Needed where Items are built empty and then filled through the setters.
   */
  public Item() {}

  public Item(String key, Object value) {
    m_key = key;
    m_value = value;
  }

  public String getKey() {
    return m_key;
  }

  public Object getValue() {
    return m_value;
  }

  public void setKey(String key) {
    m_key = key;
  }

  public void setValue(Object value) {
    m_value = value;
  }

}
