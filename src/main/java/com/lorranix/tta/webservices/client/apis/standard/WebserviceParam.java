package com.lorranix.tta.webservices.client.apis.standard;

/**
 * One named request parameter. Its type is the value's runtime class, which selects the writer
 * in SoapMessage; primitives arrive boxed.
 */
public class WebserviceParam {

    private final String name;
    private final Object value;

    public WebserviceParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A null value throws NullPointerException here, so every parameter that is written needs a
     * non-null value.
     */
    public Class getType() {
        return value.getClass();
    }
}
