/*
 * Maps the utility remote operations onto SOAP calls using the same pattern as the other request
 * classes. Each method adds its arguments to a new list through setRequestParameter in signature
 * order and calls callService with this class's namespace and the operation name. sendBatchRequest
 * is the exception: it checks its arguments first and uses callBatchService, which returns
 * ResponseObject[] instead of a string.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixUtility;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.ResponseObject;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class UtilityRequest extends BaseRequest implements ILorranixUtility {

    private static final long serialVersionUID = 2941147709248951257L;
    /**
     * This namespace URI is passed to every service call in this class.
     */
    private static final String namespace = "http://sgd.sun.com/webservices/document/utility";

    public UtilityRequest(ServiceLocator locator) {
        super(locator);
    }

    @Override
    public String sendKeepAlive(String userDN) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDN);
        return callService(namespace, "sendKeepAlive", params);
    }

    @Override
    public ResponseObject[] sendBatchRequest(String sessionId, RequestObject[] requestObjects) throws RemoteException {
        // The null check runs before any parameter is built. It throws the unchecked
        // IllegalArgumentException rather than RemoteException.
        if (sessionId == null || requestObjects == null) {
            throw new IllegalArgumentException("Null parameters are not permitted");
        }

        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, requestObjects);
        // Only this call in the class uses callBatchService, and it passes the extra true
        // argument.
        return this.callBatchService(namespace, "sendBatchRequest", params, true);
    }

    @Override
    public String passcacheMigrate(String userDn, String username, String password) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, userDn);
        setRequestParameter(params, username);
        setRequestParameter(params, password);
        return callService(namespace, "passcacheMigrate", params);
    }

    /**
     * Eight parameters are sent in signature order; searchScope is the only int among them.
     */
    @Override
    public String adminSearchStart(String adminDN, String userBaseDN, String[] userAttrs,
                                   String userFilter, String roleBaseDN, String roleFilter,
                                   int searchScope, String sessionId) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, adminDN);
        setRequestParameter(params, userBaseDN);
        setRequestParameter(params, userAttrs);
        setRequestParameter(params, userFilter);
        setRequestParameter(params, roleBaseDN);
        setRequestParameter(params, roleFilter);
        setRequestParameter(params, searchScope);
        setRequestParameter(params, sessionId);
        return callService(namespace, "adminSearchStart", params);

    }

    @Override
    public String adminSearchNext(String results, String resultClass, int fetchCount) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, results);
        setRequestParameter(params, resultClass);
        setRequestParameter(params, fetchCount);
        return callService(namespace, "adminSearchNext", params);
    }

    @Override
    public String adminSearchEnd(String results, String resultClass) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, results);
        setRequestParameter(params, resultClass);
        return callService(namespace, "adminSearchEnd", params);
    }

    @Override
    public String initSSO() throws RemoteException {
        // Sends an empty parameter list.
        return callService(namespace, "initSSO", new ArrayList<WebserviceParam>());
    }
}
