package com.lorranix.tta.webservices.client.views;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p>A DataRequest names an attribute of interest and holds a set of
 * named features for it. Feature values are stored as Integer, Boolean
 * or String objects and can be read back in any of these forms.</p>
 */
public class DataRequest implements Serializable {
    private static final long serialVersionUID = 3802824015629690876L;

    /* Map for storing supported features. Elements contained are of
       primitive wrapper type or String object type */
    private HashMap features;
    
    /* Name of the attribute this request represents. */
    private String attrname;

    /**
     * <p> Create a DataRequest object containing attribute information
     * of interest. Requires a String identifying the attribute on
     * which the DataRequest is interested in reacting to events.</p>
     *
     * @param name
     *            Name of the attribute this object represents
     */
    public DataRequest(String name) {
	// The map is raw, so values may be Integer, Boolean or String, and each getter converts
	// between these forms.
	attrname = name;
	features = new HashMap();
    }

    /**
     * <p> Create a DataRequest object as a copy of another one. The
     * feature map is cloned.</p>
     *
     * @param other
     *            DataRequest to copy
     */
    public DataRequest(DataRequest other) {
        attrname = other.getAttributeName();
        // The map is copied shallowly, so later puts on the copy do not affect the other request;
        // the values themselves are shared.
        this.features = (HashMap) other.features.clone();
    }

    /**
     * <p>Returns the name of the attribute represented by this 
     * DataRequest object.</p>
     */
    public String getAttributeName() {
	return attrname;
    }

    /**
     * <p> Set features common to this attribute.
     * </p>
     *
     */
    public void setFeature(String name, int ivalue) {
	features.put(name, Integer.valueOf(ivalue));
    }

    /**
     * <p> Set features common to this attribute.
     * </p>
     *
     */
    public void setFeature(String name, boolean b) {
	features.put(name, Boolean.valueOf(b));
    }

    /**
     * <p> Set features common to this attribute.
     * </p>
     *
     */
    public void setFeature(String name, String value) {
	features.put(name, value);
    }

    /**
     * <p> Retrieve an int feature, or the default value if it is not set
     * or cannot be parsed.
     * </p>
     *
     */
    public int getFeature(String name, int defaultValue) {
        Object o = features.get(name);
        if (o != null) {
	    if (o instanceof Integer) {
                return ((Integer) o).intValue();
            } else {
		try {
		    // Values that are not Integer are parsed from their text, e.g. "12" gives 12 and true
		    // gives the default.
		    return Integer.valueOf(o.toString()).intValue();
                } catch (Exception e) {
                    return defaultValue;
                }
            }
        } else {
            return defaultValue; 
        }    
    }

    /**
     * <p> Retrieve a boolean feature, or the default value if it is not
     * set. </p>
     *
     */
    public boolean getFeature(String name, boolean defaultValue) {
        Object o = features.get(name);
        if (o != null) {
	    if (o instanceof Boolean) {
                return ((Boolean) o).booleanValue();
            } else {
		try {
		    // Boolean.valueOf gives false for any text other than "true" (case-insensitive), so a
		    // non-Boolean value returns false, not the default.
		    return Boolean.valueOf(o.toString()).booleanValue();
                } catch (Exception e) {
                    return defaultValue;
                }
            }
        } else {
            return defaultValue; 
        }    
    }

    /**
     * <p> Retrieve a String feature supported by this attribute.
     * </p>
     *
     */
    public String getFeature(String name, String defaultString) {
	Object o = features.get(name);
        if (o != null) {
	    if (o instanceof String) {
                return (String) features.get(name);
            } else {
		// Values that are not Strings are returned as their toString() text, e.g. Integer 5 gives
		// "5".
		return o.toString();
            }
        } else {
            return defaultString;
        }    
    }

    /**
     * <p> Retrieve features supported by this attributes.
     * </p>
     *
     */
    public HashMap getFeatures() {
        // The live map is returned, so changes made by callers alter this request.
        return features;
    }

    /**
     * <p> Set features supported by this attributes. The map is cloned.
     * </p>
     *
     */
    public void setFeatures(HashMap f) {
        // A null argument throws NullPointerException here.
        features = (HashMap) f.clone();
    }


}
