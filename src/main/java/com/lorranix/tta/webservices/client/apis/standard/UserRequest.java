/*
 * Maps the user-related remote operations onto SOAP calls. Each method builds a fresh parameter
 * list, adds its arguments one by one through setRequestParameter in the order of the signature,
 * and passes that list with this class's namespace and the operation name to callService,
 * returning its string result. The order of the setRequestParameter calls fixes the order of the
 * parameters sent, so reordering them changes the request.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixUser;
import com.lorranix.tta.webservices.Item;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class UserRequest extends BaseRequest implements ILorranixUser {

    private static final long serialVersionUID = 8231399517931739683L;
    /**
     * This namespace URI is passed to every callService call in this class.
     */
    private static final String namespace = "http://sgd.sun.com/webservices/document/user";

    public UserRequest(ServiceLocator locator) {
        super(locator);
    }

    @Override
    public String lookupPrefs(String sessionId, String[] prefs) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, prefs);
        return callService(namespace, "lookupPrefs", params);
    }

    @Override
    public String modifyPrefs(String sessionId, Item[] prefs) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, prefs);
        // Only this operation passes the extra true argument to callService; the others in this
        // class use the three-argument form.
        return callService(namespace, "modifyPrefs", params, true);
    }

    @Override
    public String lookupUser(String sessionId, String[] attributes) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, attributes);
        return this.callService(namespace, "lookupUser", params);
    }

    @Override
    public String getPasswordEntry(String userDn, String resourceName) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDn);
        setRequestParameter(params, resourceName);
        return callService(namespace, "getPasswordEntry", params);
    }

    @Override
    public String setPasswordEntry(String userDn, String resourceName, String login, String passwd) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDn);
        setRequestParameter(params, resourceName);
        setRequestParameter(params, login);
        setRequestParameter(params, passwd);
        return callService(namespace, "setPasswordEntry", params);
    }

    @Override
    public String verifyCredential(String userDn, String passwd) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDn);
        setRequestParameter(params, passwd);
        return callService(namespace, "verifyCredential", params);
    }

    @Override
    public String getSystemDefaultPasscacheScope(String userDn) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDn);
        return callService(namespace, "getSystemDefaultPasscacheScope", params);
    }

    @Override
    public String getPasswordList(String userDN) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDN);
        return callService(namespace, "getPasswordList", params);
    }

    @Override
    public String setPasswordEntryWithType(String userDn, String resourceName, String type, String login, String passwd) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDn);
        setRequestParameter(params, resourceName);
        setRequestParameter(params, type);
        setRequestParameter(params, login);
        setRequestParameter(params, passwd);
        return callService(namespace, "setPasswordEntryWithType", params);
    }
}
