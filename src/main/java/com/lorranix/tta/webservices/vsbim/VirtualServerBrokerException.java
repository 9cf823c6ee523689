package com.lorranix.tta.webservices.vsbim;

/**
 * This exception is thrown to indicate that the driver was not able to
 * complete a request.
 * Note that the VirtualServerBrokerAuthException is thrown in the 
 * case of a credentials problem.
 */
public class VirtualServerBrokerException extends Exception {

    public VirtualServerBrokerException(String msg) {
        super(msg);
    }
    
    public VirtualServerBrokerException(String msg, Throwable t) {
        super(msg, t);
    }
    
}
