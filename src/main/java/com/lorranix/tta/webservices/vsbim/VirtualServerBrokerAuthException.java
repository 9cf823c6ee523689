package com.lorranix.tta.webservices.vsbim;

/**
 * This exception is thrown to indicate that the driver was unable to authenticate
 * with the back end system correctly.
 */
public class VirtualServerBrokerAuthException extends VirtualServerBrokerException {

    public VirtualServerBrokerAuthException(String message) {
        super(message);
    }
    
    public VirtualServerBrokerAuthException(String message, Throwable t) {
        super(message, t);
    }
    
}
