package com.lorranix.tta.webservices.vsbim;

/**
 * This exception is thrown if the mapping file is detected as being stale
 */
public class StaleVirtualServerBrokerException extends VirtualServerBrokerException {

    public StaleVirtualServerBrokerException(String message) {
        super(message);
    }
    
    public StaleVirtualServerBrokerException(String message, Throwable t) {
        super(message, t);
    }

}
