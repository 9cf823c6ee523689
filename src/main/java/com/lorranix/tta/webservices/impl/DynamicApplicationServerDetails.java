/*
 * Serializable value object describing an application server by name, vsb class, vsb parameters
 * and domain, all changeable through setters. equals and hashCode both use only the name, vsbClass
 * and vsbParams, so the two stay consistent with each other. Two instances that differ only in
 * domain are equal and hash alike, which matters when they serve as map keys or set members.
 */
package com.lorranix.tta.webservices.impl;

import java.io.Serializable;

public class DynamicApplicationServerDetails implements Serializable {

    private String applicationServerName;
    private String vsbClass;
    private String vsbParams;
    /**
     * Left out of equals, hashCode and toString.
     */
    private String domain;

    public DynamicApplicationServerDetails(String applicationServerName) {
        this.applicationServerName = applicationServerName;
    }

    public String getApplicationServerName() {
        return applicationServerName;
    }

    public void setApplicationServerName(String applicationServerName) {
        this.applicationServerName = applicationServerName;
    }

    public String getVsbClass() {
        return vsbClass;
    }

    public void setVsbClass(String vsbClass) {
        this.vsbClass = vsbClass;
    }

    public String getVsbParams() {
        return vsbParams;
    }

    public void setVsbParams(String vsbParams) {
        this.vsbParams = vsbParams;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared null-safely one after another, returning false at the first
        // mismatch; a null field matches only a null field.
        boolean res = o instanceof DynamicApplicationServerDetails;
        if (res) {
            DynamicApplicationServerDetails cmp = (DynamicApplicationServerDetails) o;
            if (cmp.getApplicationServerName() == null) {
                res = getApplicationServerName() == null;
            } else {
                res = cmp.getApplicationServerName().equals(getApplicationServerName());
            }
            if (!res) return false;

            if (cmp.getVsbClass() == null) {
                res = getVsbClass() == null;
            } else {
                res = cmp.getVsbClass().equals(getVsbClass());
            }
            if (!res) return false;

            if (cmp.getVsbParams() == null) {
                res = getVsbParams() == null;
            } else {
                res = cmp.getVsbParams().equals(getVsbParams());
            }
            if (!res) return false;

            return true;
        }
        return res;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Each step multiplies by 61 and adds the field's hash, with null counting as 0; with all
        // three fields null the result is 7*61*61*61 = 1588867.
        hash = 61 * hash + (this.applicationServerName != null ? this.applicationServerName.hashCode() : 0);
        hash = 61 * hash + (this.vsbClass != null ? this.vsbClass.hashCode() : 0);
        hash = 61 * hash + (this.vsbParams != null ? this.vsbParams.hashCode() : 0);
        return hash;
    }
    
    @Override
    public String toString() {
        // Unset fields print as "null", e.g. "srv - null - null".
        return  getApplicationServerName() + " - " +
                getVsbClass() + " - " +
                getVsbParams();
    
    }

}
