/*
 * Hands out client objects for each of the eleven SOAP services, each set up with a server URL and
 * credentials chosen per service. setEndPoints derives one URL per service by appending that
 * service's path from the EP table to a base URL, and stores it under the service interface's
 * class name. Each service has three getters: the no-argument form resolves the URL, username and
 * password; the URL form resolves only the credentials; the full form builds a new request object
 * bound to this locator and passes it the three values. Per-service settings take precedence over
 * the locator-wide defaults.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.ILorranixAdmin;
import com.lorranix.tta.webservices.ILorranixDatastore;
import com.lorranix.tta.webservices.ILorranixEmulatorSession;
import com.lorranix.tta.webservices.ILorranixEvent;
import com.lorranix.tta.webservices.ILorranixExternalAuth;
import com.lorranix.tta.webservices.ILorranixGateway;
import com.lorranix.tta.webservices.ILorranixPrint;
import com.lorranix.tta.webservices.ILorranixUser;
import com.lorranix.tta.webservices.ILorranixUtility;
import com.lorranix.tta.webservices.ILorranixWebtopContent;
import com.lorranix.tta.webservices.ILorranixWebtopSession;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * All fields are non-transient, so the base URL, the per-service maps, the credentials and the
 * cookies are all part of the serialized form.
 */
public class ServiceLocator implements IServiceLocator, Serializable{

	private static final long serialVersionUID = 5324481895742509434L;
	
	/**
	 * Each row holds the interface class name, the path below the base URL and a short service
	 * name. The first row's path and short name are also what setEndPoints uses to recover the
	 * base URL when none is given, so reordering the rows changes which service that relies on.
	 */
	private static final String[][] EP = {
		{ILorranixAdmin.class.getName(),					"/soap/services/document/admin",				"admin"},
		{ILorranixDatastore.class.getName(), 				"/soap/services/document/datastore",			"datastore"},
		{ILorranixEmulatorSession.class.getName(), 		"/soap/services/document/emulatorsession",		"emulatorsession"},
		{ILorranixEvent.class.getName(), 					"/soap/services/document/event",				"event"},
		{ILorranixExternalAuth.class.getName(), 			"/soap/services/document/externalauth",			"externalauth"},
		{ILorranixGateway.class.getName(), 				"/soap/services/document/gateway",				"gateway"},
		{ILorranixPrint.class.getName(), 					"/soap/services/document/print",				"print"},
		{ILorranixUser.class.getName(), 					"/soap/services/document/user",					"user"},
		{ILorranixUtility.class.getName(), 				"/soap/services/document/utility",				"utility"},
		{ILorranixWebtopContent.class.getName(), 			"/soap/services/document/webtopcontent",		"webtopcontent"},
		{ILorranixWebtopSession.class.getName(), 			"/soap/services/document/webtopsession",		"webtopsession"}};
	
	/**
	 * Base URL with trailing slashes removed, or "" when none could be found.
	 */
	private String m_BaseURL;
	/**
	 * Locator-wide fallback URL, used only for a service whose entry in m_servicePorts is missing
	 * or null.
	 */
	private URL m_port;
	private String m_username;
	private String m_password;
	/**
	 * Per-service maps are keyed by the interface's fully qualified class name, as in
	 * ILorranixUser.class.getName(); a key such as "user" is stored but never read by the getters.
	 */
	private HashMap<String, String> m_servicePasswords = new HashMap<String, String>();
	private HashMap<String, String> m_serviceUsernames = new HashMap<String, String>(); 
	private HashMap<String, URL> m_servicePorts = new HashMap<String, URL>(); 
	private String[] m_requestCookies;
	private boolean m_gateway;
	
	/**
	 * Passing null makes setEndPoints derive the base from BaseRequest.getPort instead.
	 */
	public ServiceLocator(){
		this(null);
	}
	
	public ServiceLocator(String baseURL){
			setEndPoints(baseURL);
	}
	
	public String getBaseURL(){
		return m_BaseURL;
	}
	
	public void setEndPoints(String baseURL){
		
		if (baseURL != null){
			while (baseURL.endsWith("/")){
				baseURL = baseURL.substring(0,baseURL.length()-1);
			}
			m_BaseURL = baseURL;
		}else{
			URL tempURL = BaseRequest.getPort(ServiceLocator.EP[0][2]);
			
			if (tempURL != null){
				String tempStr = tempURL.toString();
				m_BaseURL = tempStr.substring(0,tempStr.length() - ServiceLocator.EP[0][1].length());
			}else{
				// With an empty base, new URL on a bare path throws MalformedURLException because
				// it has no protocol, so no service URL is registered.
				m_BaseURL = "";
			}
		}
		
		try
		{
			// Registers through setPort(String, URL), so each run overwrites any per-service URL
			// set earlier under these names.
			for (int i = 0; i < ServiceLocator.EP.length; i++){
				baseURL = m_BaseURL + EP[i][1];
				setPort(EP[i][0], new URL(baseURL));
			}
		}catch (MalformedURLException e){
			// an unusable base URL leaves the remaining service ports unset
		}
	}
	
	@Override
	public void setPassword(String password) {
		m_password = password;
	}

	@Override
	public void setPort(URL port) {
		m_port = port;
	}

	@Override
	public void setUsername(String username) {
		m_username = username;
	}
	
	/**
	 * For the getters to find it, serviceName must be the interface's class name; a null value is
	 * treated as unset and the getter falls back to the locator-wide default.
	 */
	@Override
	public void setPassword(String serviceName, String password) {
		m_servicePasswords.put(serviceName, password);
	}

	@Override
	public void setPort(String serviceName, URL port) {
		m_servicePorts.put(serviceName, port);
	}

	@Override
	public void setUsername(String serviceName, String username) {
		m_serviceUsernames.put(serviceName, username);
	}
	/**
	 * URL, username and password are resolved separately, so a per-service username can be paired
	 * with the locator-wide password.
	 */
	@Override
	public ILorranixAdmin getAdmin(){
		
		Class c = ILorranixAdmin.class;
		return this.getAdmin(getPort(c), getUsername(c), getPassword(c));
	}

	/**
	 * The given URL replaces only the resolved URL; the credentials still come from the
	 * per-service maps or the defaults.
	 */
	@Override
	public ILorranixAdmin getAdmin(URL server){

		Class c = ILorranixAdmin.class;
		return this.getAdmin(server, getUsername(c), getPassword(c));
	}

	/**
	 * Each call builds a new request object bound to this locator; nothing is cached, so two calls
	 * return two separate clients.
	 */
	@Override
	public ILorranixAdmin getAdmin(URL server, String username, String password){

		AdminRequest tempClient = new AdminRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}
	
	@Override
	public ILorranixDatastore getDatastore(){
		
		Class c = ILorranixDatastore.class;
		return this.getDatastore(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixDatastore getDatastore(URL server){

		Class c = ILorranixDatastore.class;
		return this.getDatastore(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixDatastore getDatastore(URL server, String username, String password){

		DatastoreRequest tempClient = new DatastoreRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixEmulatorSession getEmulatorSession(){
		
		Class c = ILorranixEmulatorSession.class;
		return this.getEmulatorSession(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixEmulatorSession getEmulatorSession(URL server){
		
		Class c = ILorranixEmulatorSession.class;
		return this.getEmulatorSession(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixEmulatorSession getEmulatorSession(URL server, String username, String password){

		EmulatorSessionRequest tempClient = new EmulatorSessionRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixEvent getEvent(){
		
		Class c = ILorranixEvent.class;
		return this.getEvent(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixEvent getEvent(URL server){
		
		Class c = ILorranixEvent.class;
		return this.getEvent(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixEvent getEvent(URL server, String username, String password){

		Event tempClient = new Event(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixExternalAuth getExternalAuth(){
	
		Class c = ILorranixExternalAuth.class;
		return this.getExternalAuth(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixExternalAuth getExternalAuth(URL server){

		Class c = ILorranixExternalAuth.class;
		return this.getExternalAuth(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixExternalAuth getExternalAuth(URL server, String username, String password){
	
		ExternalAuthRequest tempClient = new ExternalAuthRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}
	
	@Override
	public ILorranixGateway getGateway(){
		
		Class c = ILorranixGateway.class;
		return this.getGateway(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixGateway getGateway(URL server){

		Class c = ILorranixGateway.class;
		return this.getGateway(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixGateway getGateway(URL server, String username, String password){

		GatewayRequest tempClient = new GatewayRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixPrint getPrint(){
		
		Class c = ILorranixPrint.class;
		return this.getPrint(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixPrint getPrint(URL server ){
		
		Class c = ILorranixPrint.class;
		return this.getPrint(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixPrint getPrint(URL server, String username, String password){

		PrintRequest tempClient = new PrintRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixUser getUser(){
		
		Class c = ILorranixUser.class;
		return this.getUser(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixUser getUser(URL server ){
		
		Class c = ILorranixUser.class;
		return this.getUser(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixUser getUser(URL server, String username, String password){

		UserRequest tempClient = new UserRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixUtility getUtility(){
		
		Class c = ILorranixUtility.class;
		return this.getUtility(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixUtility getUtility(URL server )
	{
		Class c = ILorranixUtility.class;
		return this.getUtility(server, getUsername(c), getPassword(c));
	}


	@Override
	public ILorranixUtility getUtility(URL server, String username, String password)
	{
		UtilityRequest tempClient = new UtilityRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}

	@Override
	public ILorranixWebtopContent getWebtopContent(){
		
		Class c = ILorranixWebtopContent.class;
		return this.getWebtopContent(getPort(c), getUsername(c), getPassword(c));
	}
	
	@Override
	public ILorranixWebtopContent getWebtopContent(URL server){

		Class c = ILorranixWebtopContent.class;
		return this.getWebtopContent(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixWebtopContent getWebtopContent(URL server, String username, String password){
		
		WebtopContentRequest tempClient = new WebtopContentRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}
	
	@Override
	public ILorranixWebtopSession getWebtopSession(){
		
		Class c = ILorranixWebtopSession.class;
		return this.getWebtopSession(getPort(c), getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixWebtopSession getWebtopSession(URL server){
		
		Class c = ILorranixWebtopSession.class;
		return this.getWebtopSession(server, getUsername(c), getPassword(c));
	}

	@Override
	public ILorranixWebtopSession getWebtopSession(URL server, String username, String password){

		WebtopSessionRequest tempClient = new WebtopSessionRequest(this);
		tempClient.setServer(server, username, password);
		return tempClient;
	}
	
	public void setGatewayEnabled(boolean gateway){
		
		m_gateway = gateway;
	}
	
	public boolean isGatewayEnabled(){
		
		return m_gateway;
	}

	/**
	 * Stores the caller's array itself, not a copy, so changes the caller later makes to its
	 * elements show through getRequestCookies.
	 */
	protected void setRequestCookies(String[] cookies) 
	{
		m_requestCookies = cookies;
	}

	protected String[] getRequestCookies() 
	{
		return m_requestCookies;
	}

	/**
	 * Tries the per-service URL first, then m_port; returns null when neither is set, and the
	 * getters pass that on to setServer as it is.
	 */
	private URL getPort(Class c){
				
		URL server = m_servicePorts.get(c.getName());
		
		if (server == null){
			server = m_port;
		}
		return server;
	}
	
	/**
	 * Same fallback as getPort: a password stored as null for a service counts as unset.
	 */
	private String getPassword(Class c){
				
		String password = m_servicePasswords.get(c.getName());
		
		if (password == null){
			password = m_password;
		}
		return password;
	}
	
	/**
	 * Same fallback as getPort: a username stored as null for a service counts as unset.
	 */
	private String getUsername(Class c){
		
		String username = m_serviceUsernames.get(c.getName());
		
		if (username == null){
			username = m_username;
		}
		return username;
	}
}
