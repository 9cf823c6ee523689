package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixWebtopSession;
import com.lorranix.tta.webservices.Item;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Each public method builds an ordered parameter list and sends it as the SOAP operation of the
 * same name under this class's namespace.
 */
public class WebtopSessionRequest extends BaseRequest 
implements ILorranixWebtopSession {
	private static final long serialVersionUID = -1017933500074394739L;
	/**
	 * Every call from this class is sent under this namespace, so changing it changes which server
	 * document every operation targets.
	 */
	private static final String namespace = "http://sgd.sun.com/webservices/document/webtopsession";


	/**
	 * This constructor accepts the a ServiceLocator interface which can return the port for WebTopSession Web Service. 
	 * @param serviceLocator serviceLocator interface
	 */
	public WebtopSessionRequest(ServiceLocator serviceLocator){
		super(serviceLocator);
	}


	/**
	 * This method authenticates a user against the server specified by the authority parameter.
	 * When using the Webtop to start the user session, the returned sessionID should be passed in the URL parameters to the Webtop.
	 * @param userId Authentication of SGD user in which the session is created (see also authenticateExt).
	 * @param authData Authentication data, e.g., Password
	 * @param authority Authentication authority which handles the authentication as defined in the SGD domain table.
	 * @param localization Client localization
	 * @return string specifying the SGD session_id.
	 */
	public String authenticate(String userId, String authData, String authority, String localization) throws RemoteException{
		// The operation name must match the server's operation exactly; it is passed as a plain
		// string, so a typo only shows up when the call fails.
		final String operation = "authenticate";
		ArrayList parameters = new ArrayList();

		// Parameters are positional: the order of these calls must match the order the server
		// expects for the operation, not the Java argument names.
		setRequestParameter(parameters,userId);
		setRequestParameter(parameters,authData);
		setRequestParameter(parameters,authority);
		setRequestParameter(parameters,localization);

		return callService(namespace,operation,parameters);
	}
	
	
	/**
	 * This method extends authenticate() by optional attributes and properties
	 * @param userId Authentication as SGD user (see also authenticate).
	 * @param authData Authentication data, e.g. Password
	 * @param authority Authentication authority which handles the authentication as defined in the SGD domain table.
	 * @param localization Client localization
	 * @param attributes Attributes are user profile defaults. #Attributes is defined in the emulator properties (CLIENT_PROFILE_ATTRIBUTES).
	 * @param properties  Properties can be used to overwrite TCC emulator configurations. #Properties is defined in the emulator properties (CLIENT_PROFILE_PROPERTIES).
	 * @return string specifying the SGD session_id.
	 */
	public String authenticateExt(String userId, String authData, String authority, String localization,
			Item attributes[], Item properties[]) 
	throws RemoteException {
		final String operation = "authenticateExt";
		ArrayList parameters = new ArrayList();

		setRequestParameter(parameters,userId);
		setRequestParameter(parameters,authData);
		setRequestParameter(parameters,authority);
		setRequestParameter(parameters,localization);
		setRequestParameter(parameters,attributes);
		setRequestParameter(parameters,properties);

		// The extra true flag is passed only by operations that send Item arrays here
		// (authenticateExt, authenticateWithSignedData, modifySession,
		// setTCCConfigurationOverrides, clientInit, updateClientCapabilities); keep it when adding
		// a method that sends Item arrays in the same way.
		return callService(namespace,operation,parameters,true);
	}
	
	
	/**
	 * This method authenticates a user against the server
	 * @param sessionId A custom session ID. It can be a generated random ID. If sessionId is omitted, SGD generates a session ID.
	 * @param attributes Attributes are user profile defaults. #Attributes is defined in the emulator properties (CLIENT_PROFILE_ATTRIBUTES).
	 * @param data If data is specified, signature must be specified. data is an opaque string that is intended to bind to the request. Possible data include an unsigned session cookie and the username that is used to create the signature. data cannot include a domain separator (for example, "\n") because signature will break.
	 * @param signature  A Base-64 encoded SHA-256 with RSA 2048-bit signature. If signature is specified, data must be specified. Use of the signature value by SGD is configured by the CLIENT_SESSIONID_ATTRIBUTE property (see jaas.properties and "Setting the Properties in the UDX").
	 * @return string specifying  the SGD session_id.
	 */
	public String authenticateWithSignedData(String sessionId,
			Item[] attributes, String data, String signature) throws RemoteException {
		final String operation = "authenticateWithSignedData";
		ArrayList parameters = new ArrayList();

		// sessionId is sent first, ahead of attributes, data and signature; data and signature
		// travel as a pair, so pass both or neither.
		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,attributes);
		setRequestParameter(parameters,data);
		setRequestParameter(parameters,signature);

		return callService(namespace, operation, parameters,true);
	}

	
	/**
	 * This method associates a secondary TCC (Lorranix Client Connector) with an existing SGD session. The method returns an association id (aid), which can then be resolved by the Webtop redirection mechanism.
	 * @param sessionId
	 * @param tccId
	 * @return String
	 */	
	public String associateTCC(String sessionId, String tccId) throws RemoteException{
		final String operation = "associateTCC";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,tccId);
		return callService(namespace,operation,parameters);
	}

	
	/**
	 * This method creates an additional session view, such as for a second refresh.
	 * @param sessionId
	 * @param initialRefresh
	 * @return string specifying the tcc_refresh_id. 
	 */
	public String createView(String sessionId, boolean initialRefresh) throws RemoteException{
		final String operation = "createView";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		// A primitive boolean is passed here, so it goes through whatever setRequestParameter
		// overload accepts it.
		setRequestParameter(parameters,initialRefresh);
		return callService(namespace,operation,parameters);
	}

	
	/**
	 * This method terminates a specified session.
	 * @param sessionId
	 * @param terminateTCCs
	 * @return string The return string is an empty string if the function call was successful; otherwise, an error string is returned.
	 */

	public String endSession(String sessionId, boolean terminateTCCs) throws RemoteException{
		final String operation = "endSession";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		// terminateTCCs is always sent, so every endSession request carries an explicit choice.
		setRequestParameter(parameters,terminateTCCs);
		return callService(namespace,operation,parameters);
	}

	
	/**
	 * This method terminates a users multiview session.
	 * @param sessionId
	 * @return string The return string is an empty string if the function call was successful; otherwise, an error string is returned.
	 */

	public String endMultiViewSession(String sessionId) throws RemoteException{
		final String operation = "endMultiViewSession";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		return callService(namespace,operation,parameters);
	}
	
	/**
	 * Return session token
	 * @param sessionId
	 * @return string token
	 */

	public String getSessionToken(String sessionId) throws RemoteException{
		final String operation = "getSessionToken";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		return callService(namespace,operation,parameters);
	}	
	
	/**
	 * This method gets the session cookie
	 * Used to retrieve only the session cookie, such as for a Webtop authentication cookie.
	 * @param sessionId
	 * @return string cookie
	 */
	public String getSessionCookie(String sessionId) throws RemoteException{
		final String operation = "getSessionCookie";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		return callService(namespace,operation,parameters);
	}

	/**
	 * This method restores the state for a prior session.
	 * Used to restart a previously saved session, for example, to disaster recovery or on saved appset.
	 * if SessionData is omitted, the state has to specified by app sets.
	 * @param tccId
	 * @param sessionData session state data
	 * @return string specifying session id, if the function call was successful; otherwise, the return value begins with a # and specifies an error message describing failure.
	 */
	public String restart(String tccId, String sessionData) throws RemoteException{
		final String operation = "restart";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,tccId);
		setRequestParameter(parameters,sessionData);
		// The reply is a session id on success or text starting with "#" on failure, so callers
		// must check the first character rather than rely on an exception.
		return callService(namespace,operation,parameters);
	}

	
	/**
	 * This method queries information for a specified session. 
	 * Used to query a session in order to retrieve the value of session attributes,
	 * such as in a JSP page that is used to populate session values in client emulator configurations where a user is anonymous.
	 * @param sessionId The sessionIds is returned as a result of the call to authenticate().
	 * @param attributes list containing attributes for example usage:
	 * <p>
	 * <code>lookupSession(sessionId, new String[]{"userId", "authResult", "authData"});</code><br />
	 * <code>lookupSession(sessionId, new String[]{"allattr", "allprop", "allappsets"});</code><br />        
	 * </p>
	 * @return attributes and values returned in xml form
	 */
	
	public String lookupSession(String sessionId,String attributes[]) throws RemoteException{
		final String operation = "lookupSession";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		// The attributes array is sent as one list parameter in the second position.
		setRequestParameter(parameters,attributes);
		return callService(namespace,operation,parameters);		
	}
	
	
	/**
	 * This method modifies the attributes of an existing session.
	 * @param sessionId
	 * @param attributes
	 * @param action
	 * @return string specifying the session id, if the function call was successful; otherwise, the return value specifies an error message describing failure.
	 */
	
	public String modifySession(String sessionId, Item [] attributes, String action) throws RemoteException{
	  final String operation = "modifySession";
	  ArrayList parameters = new ArrayList();
	  setRequestParameter(parameters,sessionId);
	  setRequestParameter(parameters,attributes);
	  setRequestParameter(parameters,action);
	  // Unlike the signed variant below, this call passes the true flag for its Item array.
	  return callService(namespace,operation,parameters,true);
	}


	/**
	 * This method sends an update event to the Webtop client to refresh window information.
	 * Refresh should be used for re-direction
	 * @param sessionId
	 * @return string specifying the session id, if the function call was successful; otherwise, the return value specifies an error message describing failure.
	 */
	
	public String refreshClientInfo(String sessionId) throws RemoteException{
		final String operation = "refreshClientInfo";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		return callService(namespace,operation,parameters);
	}


	/**
	 * This method sends an update event to the Webtop client to refresh window information and pass client parameters.
	 * Refresh should be used for re-direction.
	 * @param sessionId
	 * @param clientInfoList
	 * @return string specifying the session id, if the function call was successful; otherwise, the return value specifies an error message describing failure.
	 */
	public String refreshClientInfoEx(String sessionId, String[] clientInfoList) throws RemoteException {
		final String operation = "refreshClientInfoEx";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		// clientInfoList is sent as one array parameter, not expanded into separate entries.
		setRequestParameter(parameters,clientInfoList);
		return callService(namespace,operation,parameters);
	}
	
	
	/**
	 * This method sets the configuration items necessary to launch a given TCC.
	 * This is used to manually add hard coded configuration items for a particular TCC to a session.
	 * @param sessionId Returned by the authenticate() call.
	 * @param id TCC unique identifier. Used to discern whether the given TCC is an identified TCC or a secondary TCC
	 * @param config File containing the TCC's new configuration.
	 * @param user User  name under whose name the launched program runs.
	 * @param passwd  User's password. Base 64 encoded.
	 * @return string everything was fine, error otherwise
	 */
	public String setTCCConfiguration(String sessionId, String id, String config, String user, String passwd) throws RemoteException{
		final String operation = "setTCCConfiguration";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,id);
		setRequestParameter(parameters,config);
		setRequestParameter(parameters,user);
		// passwd is sent as given, so the caller must already have Base-64 encoded it.
		setRequestParameter(parameters,passwd);
		return callService(namespace,operation,parameters);
	}
	
	
	/**
	 * This method sets the configuration items necessary to launch a given TCC.
	 * This is used to manually add hard coded configuration items for a particular TCC to a session.
	 * @param sessionId Returned by the authenticate() call.
	 * @param id TCC unique identifier. Used to discern whether the given TCC is an identified TCC or a secondary TCC
	 * @param config File containing the TCC's new configuration.
	 * @param user User  name under whose name the launched program runs.
	 * @param passwd  User's password. Base 64 encoded.
	 * @param items Index values (PROP_CONFIGFILE_DATA,  PROP_CONFIGFILE_DATA_LEVEL, etc.) are used to overwrite TCC emulator configurations;  value the replaced value.
	 * @return string everything was fine, error otherwise
	 */
	public String setTCCConfigurationOverrides(
			String sessionId, String id, 
			String config, String user, String passwd, Item[] items)
	throws RemoteException {
		final String operation = "setTCCConfigurationOverrides";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,id);
		setRequestParameter(parameters,config);
		setRequestParameter(parameters,user);
		setRequestParameter(parameters,passwd);
		// items follows the five string fields; passing true here is what distinguishes this from
		// setTCCConfiguration besides the extra array.
		setRequestParameter(parameters,items);
		return callService(namespace,operation,parameters,true);
	}

	
	/**
	 * This method launches a default TCC. The parameters specified merge with the other parameters configured at emulator and application set level. There is no away to add application-specific arguments to a Windows TCC env recordset at runtime.
	 * @param sessionId If sessionId is omitted, a session is created implicitly for a limited time window.
	 * @param file EnvRecordset file to be used as launch seed.
	 * @param arguments Arguments to add to the FILE seed, such as #srv/application_name to identify the FILE seed when using a seed based on a generic executable.
	 * @param directory Working directory.
	 * @return string everything was fine, error otherwise
	 */
	public String startTCC(String sessionId, String file, String arguments, String directory)
	throws RemoteException {
		final String operation = "startTCC";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,file);
		setRequestParameter(parameters,arguments);
		setRequestParameter(parameters,directory);
		return callService(namespace,operation,parameters);
	}


	/**
	 * This method obtains the number of active sessions and initialized sessions that match search criteria.
	 * @param adminId The administrator session ID.
	 * @param filter The filter for sessions.
	 * @return string containing counts and other information.
	 */
	public String adminCount(String adminId, String filter) throws RemoteException{
		final String operation = "adminCount";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminId);
		setRequestParameter(parameters,filter);
		return callService(namespace,operation,parameters);
	}


	/**
	 * This method allows an administrator to terminate a specified session.
	 * @param adminSessionId A valid administrator session ID to use in the function call. 
	 * 			The administrator session ID provides access to all sessions. 
	 * 			Use the normal authenticate() function to get the administrator session ID.
	 * @param userSessionId The sessionId of the session to be terminated
	 * @param terminateTCCs indicates whether we close just the view, or delete the user from the server
	 * @return Returns the state of the function call. 
	 * 			The return string is an empty string if the function call was successful; otherwise, 
	 * 			the return string describes the error.
	 */
	public String adminEndSession(String adminSessionId, String userSessionId, boolean terminateTCCs) throws RemoteException {
		final String operation = "adminEndSession";
		ArrayList parameters = new ArrayList();
		// The admin session id goes first, ahead of the target session, so swapping these two
		// strings would address the wrong session without any type error.
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,userSessionId);
		setRequestParameter(parameters,terminateTCCs);
		return callService(namespace,operation,parameters);
	}

	
	/**
	 * This method allows an administrator to terminate the specified sessions.
	 * @param adminSessionId A valid administrator session ID to use in the function call. 
	 * 			The administrator session ID provides access to all sessions. 
	 * 			Use the normal authenticate() function to get the administrator session ID.
	 * @param sessionIDs List of tcc_ids, or sessionIds, of the clients to delete.
	 * @param terminateTCCs indicates whether we close just the view, or delete the user from the server
	 * @return Returns the state of the function call. 
	 * 			The return string is an empty string if the function call was successful; otherwise, 
	 * 			the return string describes the error.
	 */
	public String adminEndSessions(String adminSessionId, String[] sessionIDs, boolean terminateTCCs) throws RemoteException {
		final String operation = "adminEndSessions";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		// sessionIDs is sent as one array after the admin id; the terminateTCCs flag applies to
		// every entry.
		setRequestParameter(parameters,sessionIDs);
		setRequestParameter(parameters,terminateTCCs);
		return callService(namespace,operation,parameters);
	}	


	/**
	 * This method queries and returns user attributes of a SGD session. To look up information of an identified TCC, the user must be logged in with the appropriate privileges.
	 * @param adminSessionId  A valid administrator session ID 
	 * @param userSessionIdentifier User session ID, Lorranix client ID, or request ID of the user whose attributes are to be returned.
	 * @param clientInfo List containing information of what values must be returned.
	 * @return string containing information requested. An empty string indicates that there is no information available.
	 */
	public String adminLookupSession(String adminSessionId, String userSessionIdentifier, String clientInfo[]) throws RemoteException{
		final String operation = "adminLookupSession";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,userSessionIdentifier);
		setRequestParameter(parameters,clientInfo);
		return callService(namespace,operation,parameters);
	}
	

	/**
	 * This method to search all attributes of all SGD sessions.
	 * @param adminSessionId A valid administrator session ID 
	 * @param queryAttributeExpression Filters the search to the users or sessions matching the given expression. This argument is filled according to the Lorranix query language. The attributes dimension in the query is a sequence of Item structures.
	 * @param requestedAttributes List containing information of what values must be returned
	 * @return string in XML format with attributes.
	 */
	public String adminSearchSession(String adminSessionId, String queryAttributeExpression, String requestedAttributes[]) throws RemoteException{
		final String operation = "adminSearchSession";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,queryAttributeExpression);
		setRequestParameter(parameters,requestedAttributes);
		return callService(namespace,operation,parameters);
	}


	/**
	 * This method returns the ID of a process engine controlling a specified user session.
	 * @param adminSessionId The administrator ID
	 * @param userSessionIdentifier The session string, tcc Id or request id
	 * @return processEngineId The process engine session ID
	 */
	public String adminGetSessionPEInfo(String adminSessionId, String userSessionIdentifier) throws RemoteException{
		final String operation = "adminGetSessionPEInfo";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,userSessionIdentifier);
		return callService(namespace,operation,parameters);
	}
	
	/**
	 * This method initiates the searching of SGD session databases for sessions that are active or initialized and that satisfy the criteria passed in the searchExpression argument.
	 * @param adminSessionId The caller's administrator session ID.
	 * @param queryAttributeExpression Filters the search to the users or sessions matching the given expression. This argument is filled according to the Lorranix query language. The attributes dimension in the query is a sequence of Item structures.
	 * @param requestedAttributesList Defines the session attributes that are to be part of the returned entries. An empty list indicates that all attributes must be returned. The requestedAttributes dimension in the query is a sequence of strings because you only need to return attribute names. 
	 * @param batchSize Specifies the number of entries in a search.
	 * @param resultsDataFormat Optional parameter, which is currently ignored; it is reserved for further extensions. An example would be to specify the format of the attachment to be a CSV file. User can use default and it can be ignored.
	 * @return Returns the search ID.
	 */
	public String adminSearchStart(String adminSessionId, String queryAttributeExpression, String requestedAttributesList[], int batchSize, String resultsDataFormat) throws RemoteException{
		final String operation = "adminSearchStart";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,queryAttributeExpression);
		setRequestParameter(parameters,requestedAttributesList);
		// batchSize is an int and is always sent, even where the server may ignore it.
		setRequestParameter(parameters,batchSize);
		// resultsDataFormat is still sent positionally, so it must stay last even though the
		// server may disregard it.
		setRequestParameter(parameters,resultsDataFormat);
		return callService(namespace,operation,parameters);
	}


	/**
	 * adminSearchNext
	 * This method returns search result entries. This function must be called after the adminSearchStart() function is called. This adminSearchNext() function should be called sequentially until all entries have been processed. You stop this process when the total number of entries returned is the same number that was specified on the maximum entries argument of the adminSearchStart() function call. It is only necessary and strongly recommended to call adminSearchEnd() after the last adminSearchNext() returned, since in that case there are no further results.
	 * @param adminSessionId The caller's administrator session ID.
	 * @param searchId Search ID obtained from a call on the adminSearchStart() function.
	 * @param batchSize Specifies the number of entries in a search.
	 * @return Returns a list of formatted search result entries with the requested attributes for a given searchId. 
	 * An empty string indicates there are no entries for that request.
	 */
	public String adminSearchNext(String adminSessionId, String searchId, int batchSize) throws RemoteException{
		// Must use a searchId from adminSearchStart; the call order is start, then next
		// repeatedly, then end.
		final String operation = "adminSearchNext";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,searchId);
		setRequestParameter(parameters,batchSize);
		return callService(namespace,operation,parameters);
	}

	/**
	 * adminSearchEnd
	 * This method terminates a request search in progress.
	 * @param adminSessionId The caller's administrator session ID.
	 * @param searchId Search identifier returned in a response on the adminSearchStart() function.
	 * @return Returns the state of the function call. An empty string indicates success; otherwise, 
	 * an error string is returned.
	 */
	public String adminSearchEnd(String adminSessionId, String searchId) throws RemoteException{
		// Ends the search opened by adminSearchStart for this searchId.
		final String operation = "adminSearchEnd";
		ArrayList parameters = new ArrayList();
		setRequestParameter(parameters,adminSessionId);
		setRequestParameter(parameters,searchId);
		return callService(namespace,operation,parameters);

	}

	/**
	 * openCPE
	 * This method opens a Consolidate Pane Emulator Session 
	 * @param sessionId The user session id.
	 * @param sCommandString a string that identifies the kind(s) of sessions to open.
	 * @return Returns the state of the function call. An empty string indicates success; otherwise, 
	 * an error string is returned.
	 */
	public String openCPE(String sessionId, String sCommandString) throws RemoteException {
		final String operation = "openCPE";
		ArrayList parameters = new ArrayList();

		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,sCommandString);

		return callService(namespace,operation,parameters);
	}

	/**
	 * Initialize client session 
	 * @param sessionId Returned by the authenticate() call.
	 * @param information Item list for update properties, the only supported index value is PROP_USES_CLIPBOARD for updated client properties.  Default value is TRUE.
	 * @param tccIds List of identified TCCs to be initialized. If no tcc_id is provided, all identified TCCs are iniitalized.
	 * @param flags Initialization parameters, The only supported flag value is "SMART" which prevents initialization of TCCs that are initialized. To re-initialize regardless of the current initialized state, use TF_NONE.
	 * @return string specifying the session id, if the function call was successful; otherwise, the return value specifies an error message describing failure. If TCCs are already initialized, an empty response is returned.
	 */
	public String clientInit(String sessionId, Item[] information, String[] tccIds, int flags) 
	throws RemoteException {
		final String operation = "clientInit";
		ArrayList parameters = new ArrayList();

		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,information);
		setRequestParameter(parameters,tccIds);
		// flags travels as an int after the two arrays; the array order information then tccIds
		// must be kept.
		setRequestParameter(parameters,flags);

		return callService(namespace,operation,parameters,true);
	}
	
	
	/**
	 * Update client capabilities 
	 * @param sessionId Returned by the authenticate() call.
	 * @param capabilities List of client capbilities, currently the only supported index value is PROP_USES_CLIPBOARD.
	 * @param tccIdList List of identified TCCs to be updated. If no tcc_id is provided, all identified TCCs are updated. If a non specified tcc_id is provided SGD returns AppSet_Unknown_Index_Value
	 * @return string specifying the session id, if the function call was successful; otherwise, the return value specifies an error message describing failure. If no change to any client capability is made, an empty response is returned. 
	 */
	public String updateClientCapabilities(String sessionId, Item[] capabilities, String[] tccIdList) 
	throws RemoteException {
		final String operation = "updateClientCapabilities";
		ArrayList parameters = new ArrayList();

		setRequestParameter(parameters,sessionId);
		setRequestParameter(parameters,capabilities);
		setRequestParameter(parameters,tccIdList);

		return callService(namespace,operation,parameters,true);
	}
	
	
	/**
	 * This method modifies the attributes of an existing session using signed data user name and signature
	 * @param sessionId the session id
	 * @param data If data is specified, signature must be specified. data is an opaque string that is intended to bind to the request. Possible data include an unsigned session cookie and the username that is used to create the signature. data cannot include a domain separator (for example, "\n") because signature will break.
	 * @param attributes Attributes are user profile defaults. #Attributes is defined in the emulator properties (CLIENT_PROFILE_ATTRIBUTES).
	 * @param signature Base-64 encoded SHA-256 with RSA 2048-bit signature. If signature is specified, data must be specified. Use of the signature value by SGD is configured by the CLIENT_SESSIONID_ATTRIBUTE property (see jaas.properties and "Setting the Properties in the UDX").
	 * @return If the function call was successful, the string contains the session id; otherwise, an error string is returned. Once sessionId is specified, the signature information contained in the data and signature arguments is used. The username must match the one that is associated with the session.
	 */
	public String modifySessionWithSignedData(String sessionId, String data,
			Item[] attributes, String signature) throws RemoteException{
		final String operation = "modifySessionWithSignedData";
		ArrayList parameters = new ArrayList();
  
		setRequestParameter(parameters, sessionId);
		setRequestParameter(parameters, data);
		setRequestParameter(parameters, attributes);
		setRequestParameter(parameters, signature);
  
		return callService(namespace, operation, parameters, true);
	}
}
