/*
 * Client for the external authentication web service with a single operation: setSessionIdentity
 * puts its three strings into a new ArrayList in argument order and passes that list, the
 * externalauth namespace and the operation name to the inherited callService, returning its String
 * result. Unlike most operations in these classes, it sends no token or session id.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixExternalAuth;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class ExternalAuthRequest extends BaseRequest implements ILorranixExternalAuth {

	private static final long serialVersionUID = -4593286125288667923L;
	private static final String namespace = "http://sgd.sun.com/webservices/document/externalauth";
	
	public ExternalAuthRequest(ServiceLocator serviceLoc) {
		super(serviceLoc);
	}

	/**
	 * Sent in the order external ID, method, profile.
	 */
	public String setSessionIdentity(String externalId, String method, String profile) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, externalId);
		setRequestParameter(requestParams, method);
		setRequestParameter(requestParams, profile);
		return(callService(namespace, "setSessionIdentity", requestParams));
	}
}
