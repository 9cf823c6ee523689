/*
 * Contract for a node in a parsed response tree: a named element with multi-valued string
 * attributes, ordered children, a parent link and a depth level; clone uses the given factory to
 * build the copies.
 */
package com.lorranix.tta.webservices.parser;

import java.io.Serializable;
import java.util.Enumeration;

public interface IResponse extends Serializable {

    public String[] getAttribute(String key);

    public void setAttribute(String aName, String[] aValue);

    public Enumeration getAttributeNames();

    public Enumeration getAttributeValues();

    public int getLevel();

    public int getChildCount();

    public String getElementName();

    public Enumeration getChildren();

    public void addChild(IResponse newChild);

    public void removeChild(IResponse child);

    public IResponse getParent();

    public void setParent(IResponse p);

    public IResponse clone(boolean deep, IResponseFactory responseFactory);
}
