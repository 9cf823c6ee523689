/*
 * Carries a SOAP fault's code, string and detail messages unchanged to the TTAException
 * constructor.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.TTAException;

import java.util.Vector;

public class SoapWebserviceException extends TTAException {

    public SoapWebserviceException(String faultCode, String faultString, Vector messages) {
        super(faultCode, faultString, messages);
    }
}
