/*
 * Client for the emulator session web service, in which every method packs its arguments into a
 * new ArrayList in declaration order and passes that list, the shared namespace constant and a
 * fixed operation name to the inherited callService, returning the String it yields. The operation
 * name is always the method's own name. The list is a local variable, so calls on one instance
 * share no parameter state through it. The only shared values are the namespace and the
 * ServiceLocator given to the superclass. Every method sends serverToken first; the adminSearch
 * methods also send sessionId second.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixEmulatorSession;
import com.lorranix.tta.webservices.Item;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class EmulatorSessionRequest extends BaseRequest implements ILorranixEmulatorSession {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -5631561846832197763L;
	/**
	 * Every operation in this class is sent under this one namespace URI, so moving an operation
	 * to another service means passing a different constant to callService.
	 */
	private static final String namespace = "http://sgd.sun.com/webservices/document/emulatorsession";
	
	/**
	 * The locator goes straight to BaseRequest; this class keeps no copy of it.
	 */
	public EmulatorSessionRequest(ServiceLocator serviceLoc) {
		super(serviceLoc);
	}
	
	/**
	 * The two arguments are appended in order: token first, then the filter, exactly as they are
	 * passed in.
	 */
	public String adminCount(String serverToken, String searchFilter) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, searchFilter);
		return(callService(namespace, "adminCount", requestParams));
	}

	/**
	 * Sends a single session id in the second slot; endSessions below puts a whole array in that
	 * same slot.
	 */
	public String endSession(String serverToken, String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "endSession", requestParams));
	}
	
	/**
	 * The items array is handed to setRequestParameter in one call, not appended element by
	 * element.
	 */
	public String endSessions(String serverToken, String[] items) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, items);
		return(callService(namespace, "endSessions", requestParams));
	}
		
	/**
	 * Parameter positions carry the meaning, so swapping sessionNames and attributes would send each
	 * array in the other's slot.
	 */
	public String lookupSessions(String serverToken, String[] sessionNames, String[] attributes) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionNames);
		setRequestParameter(requestParams, attributes);
		return(callService(namespace, "lookupSessions", requestParams));
	}
		
	/**
	 * Two parameters only; resumeSessionInPlace below keeps these two positions and adds
	 * environment as a third.
	 */
	public String resumeSession(String serverToken, String target) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, target);
		return(callService(namespace, "resumeSession", requestParams));
	}
	
	/**
	 * environment is a plain String here, whereas the start and open methods take an Item array
	 * for their environment.
	 */
	public String resumeSessionInPlace(String serverToken, String target, String environment) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, environment);
		return(callService(namespace, "resumeSessionInPlace", requestParams));
	}
	
	/**
	 * Same layout as lookupSessions' first slot, but the second slot is a filter String and the
	 * third an array of attribute names to return.
	 */
	public String search(String serverToken, String searchFilter, String[] returnedAttributes) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, searchFilter);
		setRequestParameter(requestParams, returnedAttributes);
		return(callService(namespace, "search", requestParams));
	}
	
	/**
	 * This method, openXPE, openPE and startSessionInPlace are the only ones here that call the
	 * four-argument callService overload, each passing true as the last argument.
	 */
	public String startSession(String serverToken, String target, Item[] env) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, env);
		return(callService(namespace, "startSession", requestParams, true));
	}

	/**
	 * Parameter list and order are identical to startSession; only the operation name differs, so
	 * a swapped name would not be caught locally.
	 */
	public String openXPE(String serverToken, String target, Item[] env) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, env);
		return(callService(namespace, "openXPE", requestParams, true));
	}
	
	/**
	 * Same three-slot layout as openXPE, with the second argument named launchTarget instead of
	 * target.
	 */
	public String openPE(String serverToken, String launchTarget, Item[] env) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, launchTarget);
		setRequestParameter(requestParams, env);
		return(callService(namespace, "openPE", requestParams, true));
	}
	
	/**
	 * adminServer is inserted between target and env, so env moves to the fourth slot compared
	 * with startSession.
	 */
	public String startSessionInPlace(String serverToken, String target, String adminServer, Item[] env) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, target);
		setRequestParameter(requestParams, adminServer);
		setRequestParameter(requestParams, env);
		return(callService(namespace, "startSessionInPlace", requestParams, true));
	}
	
	/**
	 * Same token-then-session layout as endSession, sent under a different operation name.
	 */
	public String suspendSession(String serverToken, String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "suspendSession", requestParams));
	}

	/**
	 * numRows is an int and sits fourth, between the path array and the filter string.
	 */
	public String adminSearchStart(String serverToken, String sessionId, String[] path, int numRows, String filter) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, path);
		setRequestParameter(requestParams, numRows);
		setRequestParameter(requestParams, filter);
		return(callService(namespace, "adminSearchStart", requestParams));
	}

	/**
	 * Sends only token, session and row count; the path and filter given to adminSearchStart are
	 * not repeated here.
	 */
	public String adminSearchNext(String serverToken, String sessionId, int numRows) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, numRows);
		return(callService(namespace, "adminSearchNext", requestParams));
	}

	/**
	 * Takes the same two leading values as the other adminSearch calls and nothing else.
	 */
	public String adminSearchEnd(String serverToken, String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "adminSearchEnd", requestParams));
	}
	
}
