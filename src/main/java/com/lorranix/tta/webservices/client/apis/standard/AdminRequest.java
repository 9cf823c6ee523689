/*
 * Client for the admin web service: runCommand packs its four arguments in order into positional
 * parameters and sends them to the runCommand operation under the admin namespace through
 * BaseRequest's callService, returning the response text.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixAdmin;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class AdminRequest extends BaseRequest implements ILorranixAdmin {
    private static final long serialVersionUID = -3836539503568309942L;

    private static final String namespace = generateNamespace("admin");

    public AdminRequest(ServiceLocator locator) {
        super(locator);
    }

    @Override
    public String runCommand(String sessionId, String command, String host, String[] cmdline) throws RemoteException {
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, sessionId);
        setRequestParameter(wsps, command);
        setRequestParameter(wsps, host);
        // The whole cmdline array goes as one parameter, named in3 only when the three earlier
        // arguments are all non-null.
        setRequestParameter(wsps, cmdline);
        return callService(namespace, "runCommand", wsps);
    }

}
