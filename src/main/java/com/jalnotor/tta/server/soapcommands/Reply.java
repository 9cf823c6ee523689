package com.jalnotor.tta.server.soapcommands;

import com.jalnotor.tta.common.soap.SOAPCallException;

import java.util.Map;
import java.util.function.Function;

/**
 * A reply document that a SOAP command writes its answer into.
 */
public interface Reply {

    void cdata(String str) throws SOAPCallException;

    /**
     * Writes one element called name, with text carried as CDATA.
     */
    void cdataElement(String name, String text) throws SOAPCallException;

    Map<String, Function<Object, String>> getElementHandlers();
}
