/*
 * Client for the datastore web service: each method maps to the operation of the same name, packs
 * its arguments in order into positional parameters through setRequestParameter, and sends them
 * with callService under the datastore namespace. The result is the service's response text, or
 * the empty string when the call fails without a SOAP fault. Some methods reject null arguments
 * with IllegalArgumentException before any request is built; the others pass nulls to
 * setRequestParameter, which drops them and shifts the later parameters down.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ILorranixDatastore;
import com.lorranix.tta.webservices.Item;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class DatastoreRequest extends BaseRequest implements ILorranixDatastore {
    private static final long serialVersionUID = 7137875070569513803L;

    private static final String namespace = generateNamespace("datastore");

    public DatastoreRequest(ServiceLocator locator) {
        super(locator);
    }

    @Override
    public String create(String uid, String domainName, Item[] items) throws RemoteException {
        // Checked first because setRequestParameter would drop a null without notice and move the
        // remaining arguments into the wrong positions.
        if ((uid == null) || (domainName == null) || (items == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, items);
        return callService(namespace, "create", wsps, true);
    }

    @Override
    public String delete(String uid, String id, boolean isDomain) throws RemoteException {
        if ((uid == null) || (id == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, id);
        // The boolean is autoboxed, so it is never null and is always sent, here as in2.
        setRequestParameter(wsps, isDomain);
        return callService(namespace, "delete", wsps, true);
    }

    @Override
    public String deleteObjects(String uid, String[] ids, boolean isDomain) throws RemoteException {
        if ((uid == null) || (ids == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, ids);
        setRequestParameter(wsps, isDomain);
        return callService(namespace, "deleteObjects", wsps, true);
    }

    @Override
    public String lookup(String uid, String domainName, String[] names) throws RemoteException {
        if ((uid == null) || (domainName == null) || (names == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, names);
        // Goes through the shorter callService overload, which passes false for addCredentials.
        return callService(namespace, "lookup", wsps);
    }

    @Override
    public String modifyReplace(String uid, String domainName, Item[] items) throws RemoteException {
        if ((uid == null) || (domainName == null) || (items == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, items);
        return callService(namespace, "modifyReplace", wsps, true);
    }

    @Override
    public String modify(String uid, String domainName, Item[] items, String id) throws RemoteException {
        if ((uid == null) || (domainName == null) || (items == null) || (id == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, items);
        setRequestParameter(wsps, id);

        return callService(namespace, "modify", wsps, true);
    }

    @Override
    public String search(String uid, String domainName, String[] names, String filter, String sortOrder)
            throws RemoteException {
        // sortOrder is not checked: when it is null it is dropped and only in0 to in3 are sent.
        if ((uid == null) || (domainName == null) || (names == null) || (filter == null)) {
            throw new IllegalArgumentException(MSG_NO_NULL_ARGS);
        }
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, names);
        setRequestParameter(wsps, filter);
        setRequestParameter(wsps, sortOrder);
        return callService(namespace, "search", wsps);
    }

    /**
     * No null checks here: if domainName is null, for example, it is dropped, so filter is sent as
     * in1 and sortOrder as in2.
     */
    @Override
    public String count(String uid, String domainName, String filter, String sortOrder) throws RemoteException {
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, filter);
        setRequestParameter(wsps, sortOrder);
        return callService(namespace, "count", wsps);
    }

    @Override
    public String rename(String uid, String oldName, String newName) throws RemoteException {
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, oldName);
        setRequestParameter(wsps, newName);
        return callService(namespace, "rename", wsps, true);
    }

    @Override
    public String searchStart(String uid, String domainName, String[] names, String filter, String sortOrder,
            int batchSize, String filterHash) throws RemoteException {
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, domainName);
        setRequestParameter(wsps, names);
        setRequestParameter(wsps, filter);
        setRequestParameter(wsps, sortOrder);
        setRequestParameter(wsps, batchSize);
        setRequestParameter(wsps, filterHash);
        return callService(namespace, "searchStart", wsps);
    }

    @Override
    public String searchNext(String uid, String arrayName, int response) throws RemoteException {
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, arrayName);
        setRequestParameter(wsps, response);

        return callService(namespace, "searchNext", wsps);
    }

    @Override
    public String searchEnd(String uid, String arrayName) throws RemoteException {
        ArrayList<WebserviceParam> wsps = new ArrayList<WebserviceParam>();
        setRequestParameter(wsps, uid);
        setRequestParameter(wsps, arrayName);

        return callService(namespace, "searchEnd", wsps);
    }

}
