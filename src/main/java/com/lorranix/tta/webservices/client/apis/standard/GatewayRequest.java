/*
 * Client for the gateway web service with one operation, deploy, which sends session id, entry
 * point, URL scheme and URL host in that order under the gateway namespace through the inherited
 * callService. The locator is passed on to BaseRequest and not kept here.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class GatewayRequest extends BaseRequest implements ILorranixGateway {

	private static final String NAMESPACE = "http://sgd.sun.com/webservices/document/gateway";
	
	public GatewayRequest(ServiceLocator serviceLoc) {
		super(serviceLoc);
	}

	public String deploy(String sessionId, String entryPoint, String urlScheme, String urlHost) throws RemoteException {
		ArrayList requestParams = new ArrayList();
		setRequestParameter(requestParams, sessionId);
		setRequestParameter(requestParams, entryPoint);
		setRequestParameter(requestParams, urlScheme);
		setRequestParameter(requestParams, urlHost);
		return(callService(NAMESPACE, "deploy", requestParams));
	}
}
