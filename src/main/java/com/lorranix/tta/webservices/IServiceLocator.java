package com.lorranix.tta.webservices;

import java.net.URL;

/** The available methods supported by the Webservice API Service Locator are
 *  defined in this interface. The ServiceLocatorHolder class has the available
 *  implementation of this interface.
 */
public interface IServiceLocator {

  /**
   * The single-argument setters change the locator's default settings.
   */
  public void setPassword(String password);
  public void setPort(URL port);
  public void setUsername(String username);

  /**
   * The two-argument forms set the value for one service alone, named by its interface class name.
   */
  public void setPassword(String serviceName, String password);
  public void setPort(String serviceName, URL port);
  public void setUsername(String serviceName, String username);

  // Admin
  public ILorranixAdmin getAdmin();
  /**
   * Each service getter comes in three forms: no arguments, a port only, or a port with
   * credentials.
   */
  public ILorranixAdmin getAdmin(URL port);
  /**
   * Passes credentials for this call alone, alongside the port.
   */
  public ILorranixAdmin getAdmin(URL port, String username, String password);

  // Datastore
  public ILorranixDatastore getDatastore();
  public ILorranixDatastore getDatastore(URL port);
  public ILorranixDatastore getDatastore(URL port, String username, String password);

  // EmulatorSession
  public ILorranixEmulatorSession getEmulatorSession();
  public ILorranixEmulatorSession getEmulatorSession(URL port);
  public ILorranixEmulatorSession getEmulatorSession(URL port, String username, String password);

  // Event
  public ILorranixEvent getEvent();
  public ILorranixEvent getEvent(URL port);
  public ILorranixEvent getEvent(URL port, String username, String password);

  // ExternalAuth
  public ILorranixExternalAuth getExternalAuth();
  public ILorranixExternalAuth getExternalAuth(URL port);
  public ILorranixExternalAuth getExternalAuth(URL port, String username, String password);

  // Gateway
  public ILorranixGateway getGateway();
  public ILorranixGateway getGateway(URL port);
  public ILorranixGateway getGateway(URL port, String username, String password);

  // Print
  public ILorranixPrint getPrint();
  public ILorranixPrint getPrint(URL port);
  public ILorranixPrint getPrint(URL port, String username, String password);

  // User
  public ILorranixUser getUser();
  public ILorranixUser getUser(URL port);
  public ILorranixUser getUser(URL port, String username, String password);

  // Utility
  public ILorranixUtility getUtility();
  public ILorranixUtility getUtility(URL port);
  public ILorranixUtility getUtility(URL port, String username, String password);

  // WebtopContent
  public ILorranixWebtopContent getWebtopContent();
  public ILorranixWebtopContent getWebtopContent(URL port);
  public ILorranixWebtopContent getWebtopContent(URL port, String username, String password);

  // WebtopSession
  public ILorranixWebtopSession getWebtopSession();
  public ILorranixWebtopSession getWebtopSession(URL port);
  public ILorranixWebtopSession getWebtopSession(URL port, String username, String password);
}
