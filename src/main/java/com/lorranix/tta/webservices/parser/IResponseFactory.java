/*
 * Creates response nodes from an element name and attributes given as a Hashtable or as a map of
 * string arrays.
 */
package com.lorranix.tta.webservices.parser;

import java.util.AbstractMap;
import java.util.Hashtable;

public interface IResponseFactory {

    public IResponse newResponseObject(String name, Hashtable attributes);

    public IResponse newResponseObject2(String name, AbstractMap<String, String[]> attributes);
}
