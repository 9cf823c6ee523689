/*
 * Client for the print web service: each method copies its arguments into a new ArrayList in
 * declaration order and calls callService with the print namespace and the method's own name as
 * the operation. adminCount, search and the three adminSearch methods start from a serverToken and
 * take the same parameters as the matching emulator session methods, with only the namespace
 * changed. The job methods and openPPE start from a sessionId.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixPrint;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class PrintRequest extends BaseRequest implements ILorranixPrint {

	private static final long serialVersionUID = 2145584143251165100L;
	private static final String namespace = "http://sgd.sun.com/webservices/document/print";
	
	public PrintRequest(ServiceLocator serviceLoc) {
		super(serviceLoc);
	}

	/**
	 * Parameters match the emulator session adminCount; the only difference is the namespace
	 * passed to callService.
	 */
	public String adminCount(String serverToken, String searchFilter) throws RemoteException{
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, searchFilter);
		return(callService(namespace, "adminCount", requestParams));
	}
	
	/**
	 * Sends only the session id.
	 */
	public String countJobs(String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "countJobs", requestParams));
	}
	
	/**
	 * Whole-session form; cancelJobs below adds a job id array as the second parameter.
	 */
	public String cancelAllJobs(String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "cancelAllJobs", requestParams));
	}
	
	/**
	 * jobIds is passed in one setRequestParameter call, directly after the session.
	 */
	public String cancelJobs(String sessionId, String[] jobIds) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, jobIds);
		return(callService(namespace, "cancelJobs", requestParams));
	}
	
	/**
	 * jobNames goes in the second slot and attributes in the third, the same order as the
	 * sessionNames-then-attributes order used by lookupSessions.
	 */
	public String lookupJobs(String sessionId, String[] jobNames, String[] attributes) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, jobNames);
		setRequestParameter(requestParams, attributes);
		return(callService(namespace, "lookupJobs", requestParams));
	}
	
	/**
	 * Same single-parameter layout as cancelAllJobs, under a different operation name.
	 */
	public String printAllJobs(String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "printAllJobs", requestParams));
	}
	
	/**
	 * Mirrors cancelJobs' layout exactly, so only the operation name distinguishes printing from
	 * cancelling.
	 */
	public String printJobs(String sessionId, String[] jobIds) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, jobIds);
		return(callService(namespace, "printJobs", requestParams));
	}
	
	/**
	 * The second parameter is named filter rather than searchFilter, but it occupies the same
	 * second slot as in the emulator session search.
	 */
	public String search(String serverToken, String filter, String[] returnedAttributes) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, filter);
		setRequestParameter(requestParams, returnedAttributes);
		return(callService(namespace, "search", requestParams));
	}
	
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
	 * Only the row count follows the token and session; path and filter are not sent again.
	 */
	public String adminSearchNext(String serverToken, String sessionId, int numRows) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, numRows);
		return(callService(namespace, "adminSearchNext", requestParams));
	}

	public String adminSearchEnd(String serverToken, String sessionId) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, serverToken);
		setRequestParameter(requestParams, sessionId);
		return(callService(namespace, "adminSearchEnd", requestParams));
	}

	/**
	 * Unlike openPE in the emulator session client, this takes no serverToken or env array and
	 * calls the three-argument callService without the boolean flag.
	 */
	public String openPPE(String sessionId, String launchTarget) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, launchTarget);
		return(callService(namespace, "openPPE", requestParams));
	}

}
