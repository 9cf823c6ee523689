/*
 * Builds DefaultResponse nodes, copying a Hashtable's entries for newResponseObject and keeping
 * the given map as-is for newResponseObject2. newInstance creates one shared factory on its first
 * call and returns that factory afterwards.
 */
package com.lorranix.tta.webservices.parser;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Hashtable;

public class DefaultResponseFactory implements IResponseFactory, Serializable {

    private static final long serialVersionUID = -1974451344002275452L;
    private static DefaultResponseFactory sm_Factory = null;

    public static IResponseFactory newInstance() {
        if (sm_Factory == null) {
            sm_Factory = new DefaultResponseFactory();
        }
        return sm_Factory;
    }

    public DefaultResponseFactory() {
    }

    public IResponse newResponseObject(String name, Hashtable attributes) {
        return new DefaultResponse(name, attributes);
    }

    public IResponse newResponseObject2(String name, AbstractMap<String, String[]> attributes) {
        return new DefaultResponse(name, attributes);
    }
}
