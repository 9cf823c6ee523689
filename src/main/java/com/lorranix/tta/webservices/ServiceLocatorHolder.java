package com.lorranix.tta.webservices;

import com.lorranix.tta.webservices.client.apis.standard.ServiceLocator;

import java.io.Serializable;

/** Allows for storage and retrieval of a variety of ServiceLocator 
 *  implementations.  Can be useful if you have a different implementation to 
 *  the default one, such as testing stubs.
 */
public class ServiceLocatorHolder implements Serializable {

  /**
   * Static fields are not serialized, so the stored locator does not travel with serialized
   * instances.
   */
  private static final long serialVersionUID = 7404782765492072770L;
  /**
   * Shared by every caller in the class loader. The default is the standard ServiceLocator.
   */
  private static IServiceLocator m_serviceLocator = new ServiceLocator();
  
  /**
   * Replaces the locator for all later getLocator calls. Callers that already hold the old locator
   * keep using it.
   */
  public static void setLocator(IServiceLocator locator) {
	m_serviceLocator = locator;
  }
  
  public static IServiceLocator getLocator() {
	return m_serviceLocator;
  }
  
}
