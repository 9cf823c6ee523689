/*
 * Writes one typed parameter value as XML under a given element name; SoapMessage picks a writer
 * by the value's class.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import java.nio.charset.CharsetEncoder;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

@FunctionalInterface
public interface WebserviceParamWriter<T> {

    void write(XMLStreamWriter xmlWriter, CharsetEncoder encoder, String paramName, T paramValue) throws XMLStreamException;
}
