/*
 * Maps the webtop-content remote operations onto SOAP calls. Each method adds its arguments to a
 * new list through setRequestParameter in signature order and passes that list, with this class's
 * namespace and the operation name, to callService, returning its string result. Because the
 * parameters are sent in the order they were added, reordering the calls changes the request.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixWebtopContent;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class WebtopContentRequest extends BaseRequest implements ILorranixWebtopContent {

    private static final long serialVersionUID = 5756319716733479576L;
    /**
     * This namespace URI is passed to every callService call in this class.
     */
    private static final String namespace = "http://sgd.sun.com/webservices/document/webtopcontent";

    public WebtopContentRequest(ServiceLocator locator) {
        super(locator);
    }

    @Override
    public String lookupWebtopItems(String sessionId, String[] itemNames, String[] attributes) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, itemNames);
        setRequestParameter(params, attributes);
        return callService(namespace, "lookupWebtopItems", params);
    }

    @Override
    public String searchWebtopContent(String sessionId, String searchFilter, String[] attributes) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, searchFilter);
        setRequestParameter(params, attributes);
        return callService(namespace, "searchWebtopContent", params);
    }

    @Override
    public String searchWebtopContentHierarchy(String sessionId, String searchFilter,
                                               String[] returnedAttributeNames, String[] topLevelObjects) throws RemoteException {
        ArrayList<WebserviceParam> params = new ArrayList<>();
        setRequestParameter(params, sessionId);
        setRequestParameter(params, searchFilter);
        setRequestParameter(params, returnedAttributeNames);
        setRequestParameter(params, topLevelObjects);
        return callService(namespace, "searchWebtopContentHierarchy", params);
    }
}
