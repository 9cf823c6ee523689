/*
 * Stand-in for the maker's outside SOAP call exception, which is not available here: a checked
 * exception carrying a message.
 */
package com.jalnotor.tta.common.soap;

public class SOAPCallException extends Exception {

    private static final long serialVersionUID = 1L;

    public SOAPCallException(String message) {
        super(message);
    }
}
