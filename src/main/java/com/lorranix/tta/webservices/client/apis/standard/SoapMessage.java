/*
 * Builds the SOAP request envelope for one web-service call and parses the reply that comes back.
 * buildRequestXml wraps the given parameters in Envelope, Body and a method element, and writes
 * each parameter through a writer taken from a static table keyed by the value's class.
 * storeAndParseResponse skips to the Body, then either collects a plain text result, reads a list
 * of ResponseObject entries, or turns a Fault into a thrown exception. The request text, the
 * response text, the fault flag and the parsed result are all kept on the instance and read back
 * through the getters.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.ResponseObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class SoapMessage {

    private static final String ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String ENCODING_STYLE = "encodingStyle";
    private static final String SOAPENV_PREFIX = "soapenv";
    private static final String SOAP_BODY = "Body";
    private static final String SOAP_ENV = "Envelope";
    private static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XMLSCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
    private static final String XMLSCHEMA_INST_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XML_NS = "http://xml.apache.org/xml-soap";
    private static final String ABORT_REQUEST = "abortRequest";
    private static final String URN_NAME = "urnName";
    private static final String PARAMS = "parameters";
    private static final String METHOD_NAME = "methodName";
    private static final String IS_FAULT = "isFault";
    private static final String NS1 = "ns1";
    private static final String RETURN = "return";
    private static final String TYPE = "type";
    private static final String XML = "XML";

    private static final String XSI = "xsi";
    private static final String XSD = "xsd";
    private static final Logger LOG = Logger.getLogger(SoapMessage.class.getName());

    /**
     * Namespace URI of the method element, which is also bound to the ns1 prefix; method is that
     * element's local name.
     */
    private final String bean;
    private final String method;
    private final String soapAction;
    /**
     * Set by buildRequestXml and returned by getRequestXml.
     */
    private String requestXml;
    /**
     * Becomes true once storeAndParseResponse meets a Fault element.
     */
    private boolean isFault;
    /**
     * Stored before parsing starts, so the raw reply can still be read even when parsing fails.
     */
    private String responseXml;
    /**
     * Holds a String for a plain result or a ResponseObject[] for a typed result.
     */
    private Object response;

    /**
     * Looked up by exact class, through param.getType() for top-level parameters and getClass()
     * for values nested in a RequestObject, so a value of a subclass finds no entry. Filled once,
     * when the class loads.
     */
    private static final HashMap<Class, WebserviceParamWriter> paramWriters = loadParameterWriters();
    /**
     * Only ASCII characters pass through encode unchanged; every other character is written as a
     * numeric character reference.
     */
    private final CharsetEncoder charEncoder;

    public SoapMessage(String bean, String method, String soapAction) {
        this.bean = bean;
        this.method = method;
        this.soapAction = soapAction;
        this.charEncoder = Charset.forName("US-ASCII").newEncoder();
    }

    public Object getResponse() {
        return response;
    }

    public String getRequestXml() {
        return requestXml;
    }

    public String getResponseXml() {
        return responseXml;
    }

    public boolean isFault() {
        return isFault;
    }

    /**
     * Writes the envelope into a string. For example, method "lookupUser" and bean "urn:x" give
     * soapenv:Envelope > soapenv:Body > ns1:lookupUser with soapenv:encodingStyle set and
     * xmlns:ns1="urn:x", followed by one child per parameter in the collection's iteration order.
     */
    public String buildRequestXml(Collection<WebserviceParam> params) {
        StringWriter writer = new StringWriter();
        try {
            XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            xmlWriter.writeStartDocument("UTF-8", "1.0");
            xmlWriter.writeStartElement(SOAPENV_PREFIX, SOAP_ENV, SOAP_ENV_NS);
            xmlWriter.writeNamespace(SOAPENV_PREFIX, SOAP_ENV_NS);
            xmlWriter.writeNamespace(XSD, XMLSCHEMA_NS);
            xmlWriter.writeNamespace(XSI, XMLSCHEMA_INST_NS);
            xmlWriter.writeStartElement(SOAPENV_PREFIX, SOAP_BODY, SOAP_ENV_NS);
            xmlWriter.writeStartElement(NS1, this.method, this.bean);
            // The soapenv prefix is already bound on the Envelope, so the attribute reuses it.
            // Attributes and namespaces may still be added here because no content has been
            // written yet.
            xmlWriter.writeAttribute(SOAPENV_PREFIX, "", ENCODING_STYLE, ENCODING_NS);
            xmlWriter.writeNamespace(NS1, this.bean);

            // If one parameter throws XMLStreamException, that exception is logged and the loop
            // goes on with the remaining parameters.
            params.stream().forEach((WebserviceParam param) -> {
                try {
                    paramWriters.get(param.getType()).write(xmlWriter, charEncoder, param.getName(), param.getValue());
                } catch (XMLStreamException e) {
                    LOG.log(Level.WARNING, "Unable to add param: {0}={1}\nException: {2}", new Object[]{param.getName(), param.getValue(), e});
                }
            });

            // Closes the method element, then Body, then Envelope, matching the three start tags
            // above in reverse order.
            xmlWriter.writeEndElement();
            xmlWriter.writeEndElement();
            xmlWriter.writeEndElement();
            xmlWriter.writeEndDocument();
            xmlWriter.flush();
            xmlWriter.close();

        } catch (XMLStreamException e) {
            // Even after a failure, whatever was written before it is still stored and returned
            // below.
            LOG.log(Level.WARNING, "Failed to build a SOAP request: {0}:{1}\n{2}", new Object[]{this.bean, this.method, e});
        }

        this.requestXml = writer.toString();
        // encode emits "&#x..;" as plain text, so the stream writer escapes its ampersand to
        // "&amp;#x". This undoes that escaping so the receiver sees a real character reference.
        // For example, "é" becomes "&#xe9;" rather than "&amp;#xe9;"; encode writes the
        // caller's own "&" as "&#x26;", so the caller's text is never turned into a reference.
        this.requestXml = this.requestXml.replace("&amp;#x", "&#x");

        LOG.log(Level.FINEST, "Body to write is: {0}", this.requestXml);
        return this.requestXml;
    }

    private void appendHeader(StringBuilder sb, String header, String value) {
        sb.append(header);
        sb.append(": ");
        sb.append(value);
        sb.append("\r\n");
    }

    /**
     * Returns true when the reply parses, and false when the XML is malformed or a reader property
     * is rejected. A Fault is reported by throwing instead. On success, response is a String or a
     * ResponseObject[], as decided below.
     */
    public boolean storeAndParseResponse(String response) throws SoapWebserviceException {
        this.responseXml = response;
        try {
            // The response is already text, so it is read as such; an encoding it declares is
            // not applied a second time.
            StringReader in = new StringReader(this.responseXml);

            // Create the input factory
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // Turns off DTD processing and external entity resolution for this reader.
            // XMLInputFactory.setProperty throws IllegalArgumentException for a property it does
            // not support, and the catch below handles that.
            factory.setProperty("javax.xml.stream.supportDTD", false);
            factory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);

            // Create an XML event reader
            XMLEventReader eventReader = factory.createXMLEventReader(in);

            // Consumes every event up to and including the Body start tag, so the loop below
            // begins inside Body.
            removeSOAPEnvelopeAndBody(eventReader);

            StringBuilder simpleReturn = new StringBuilder();
            boolean isComplexReturn = false;

            // Elements are passed over until a "return" element carrying an xsi:type attribute,
            // or a Fault, is found. The text of a "return" without xsi:type becomes the simple
            // result; text outside it, such as indentation, is left out.
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                String localName;
                if (event.isStartElement()) {
                    StartElement element = event.asStartElement();
                    localName = element.getName().getLocalPart();
                    if (localName.equals(RETURN)) {
                        // The attribute is matched by namespace URI, so any prefix bound to the
                        // XMLSchema-instance namespace counts.
                        Attribute value = element.getAttributeByName(new QName(XMLSCHEMA_INST_NS, TYPE));
                        if (value == null) {
                            // The text is read straight after the start tag, and continue keeps
                            // scanning, so the texts of several untyped return elements are
                            // joined. For example, <return>ab</return><return>c</return> gives
                            // "abc".
                            simpleReturn.append(getAvailableCharacters(eventReader));
                            continue;
                        }

                        // The reader stays just past this start tag, so parseResponseObjects sees
                        // only the events that follow it.
                        isComplexReturn = true;
                        break;
                    } else if (localName.equals("Fault")) {
                        this.isFault = true;
                        break;
                    }
                }
            }

            if (this.isFault) {
                // parseFault reads the remaining events to collect the fault code, fault string
                // and messages for the exception.
                throw parseFault(eventReader);
            }

            if (!isComplexReturn) {
                // If the Body holds no return element at all, the result is the empty string.
                this.response = simpleReturn.toString();
            } else {
                this.response = parseResponseObjects(eventReader);
            }

        } catch (XMLStreamException | IllegalArgumentException e) {
            // The raw response is logged. The response field keeps the value it had before this
            // call.
            LOG.log(Level.WARNING, "Failed to parse a SOAP response: {0}\n{1}", new Object[]{this.responseXml, e});
            return false;
        }

        return true;
    }

    /**
     * Passes over the start document, any start tags and any character events until the Body start
     * tag appears. Any other event before Body causes a throw, so an empty Header, whose end tag
     * comes before Body, is rejected. If the stream ends without a Body, this returns normally and
     * leaves the reader exhausted.
     */
    private void removeSOAPEnvelopeAndBody(XMLEventReader eventReader) throws XMLStreamException {
        boolean foundBody = false;
        while (eventReader.hasNext() && !foundBody) {
            XMLEvent event = eventReader.nextEvent();
            int eventType = event.getEventType();
            if (event.isStartDocument()) {
                continue;
            }

            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                String localName = element.getName().getLocalPart();
                if (localName.equals(SOAP_BODY)) {
                    foundBody = true;
                }
                continue;
            }

            if (event.isCharacters()) {
                continue;
            }

            LOG.log(Level.WARNING, "Unable to parse SOAP packet: {0}", this.responseXml);
            throw new XMLStreamException("Not a valid SOAP packet");
        }
    }

    /**
     * Reads to the end of the stream. Each return element starts a new ResponseObject, and XML and
     * isFault elements set fields on the most recent one. Such elements that appear before any
     * return element are ignored because responseObject is still null.
     */
    private ResponseObject[] parseResponseObjects(XMLEventReader eventReader) throws XMLStreamException {
        ArrayList<ResponseObject> responses = new ArrayList<>();
        ResponseObject responseObject = null;

        while (eventReader.hasNext()) {
            XMLEvent event = eventReader.nextEvent();
            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                String localName = element.getName().getLocalPart();
                switch (localName) {
                    case RETURN:
                        responseObject = new ResponseObject();
                        responses.add(responseObject);
                        break;
                    case XML:
                        if (responseObject != null) {
                            String responseValue = getAvailableCharacters(eventReader);
                            responseObject.setXML(responseValue);
                        }
                        break;
                    case IS_FAULT:
                        if (responseObject != null) {
                            String responseValue = getAvailableCharacters(eventReader);
                            // Boolean.valueOf yields true only for "true" in any letter case. Any
                            // other text, including an empty string, gives false.
                            responseObject.setIsFault(Boolean.valueOf(responseValue));
                        }
                        break;
                }

            }
        }
        // The result keeps document order and is an empty array when no return element follows.
        return responses.toArray(new ResponseObject[responses.size()]);
    }

    /**
     * Registers six writers. Each lambda fixes the value type of its entry and delegates to the
     * matching add method.
     */
    private static HashMap<Class, WebserviceParamWriter> loadParameterWriters() {
        HashMap<Class, WebserviceParamWriter> writers = new HashMap<>();

        WebserviceParamWriter<String> config = (XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, String paramValue)
                -> addString(xmlWriter, charEncoder, paramName, paramValue);
        writers.put(String.class, config);

        WebserviceParamWriter<Boolean> booleanWriter = (XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, Boolean paramValue)
                -> addBoolean(xmlWriter, charEncoder, paramName, paramValue);
        writers.put(Boolean.class, booleanWriter);

        WebserviceParamWriter<String[]> stringArrayWriter = (XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, String[] paramValue)
                -> addStringArray(xmlWriter, charEncoder, paramName, paramValue);
        writers.put(String[].class, stringArrayWriter);

        WebserviceParamWriter<Integer> integerWriter = (XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, Integer paramValue)
                -> addInteger(xmlWriter, charEncoder, paramName, paramValue);
        writers.put(Integer.class, integerWriter);

        WebserviceParamWriter<Item[]> itemArrayWriter = (XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, Item[] paramValue)
                -> addItemArray(xmlWriter, charEncoder, paramName, paramValue);
        writers.put(Item[].class, itemArrayWriter);

        WebserviceParamWriter<RequestObject[]> requestObjectArrayWriter = (XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, RequestObject[] paramValue)
                -> addRequestObjectArray(xmlWriter, charEncoder, paramName, paramValue);
        writers.put(RequestObject[].class, requestObjectArrayWriter);

        return writers;
    }

    /**
     * Reads the rest of the fault. A faultcode such as "soapenv:Server.NoSuchUser" loses only its
     * namespace prefix and gives "Server.NoSuchUser". Every "string" element becomes one message.
     */
    private SoapWebserviceException parseFault(XMLEventReader eventReader) throws XMLStreamException {
        String faultCode = null;
        String faultString = null;

        // Collects the message texts in document order.
        Vector messages = new Vector();

        while (eventReader.hasNext()) {
            XMLEvent event = eventReader.nextEvent();
            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                String localName = element.getName().getLocalPart();
                // Element names are compared without regard to case and to namespace. Any fault
                // field that is missing stays null.
                if (localName.equalsIgnoreCase("faultcode")) {
                    faultCode = getAvailableCharacters(eventReader);

                    // Only drop the namespace prefix from the faultcode
                    faultCode = faultCode.substring(faultCode.indexOf(':') + 1);
                } else if (localName.equalsIgnoreCase("faultstring")) {
                    faultString = getAvailableCharacters(eventReader);
                } else if (localName.equalsIgnoreCase("string")) {
                    messages.addElement(getAvailableCharacters(eventReader));
                }
            }
        }

        return new SoapWebserviceException(faultCode, faultString, messages);
    }

    /**
     * Joins consecutive character events, because a parser may split one text node into several
     * events. It stops at the first non-character event and leaves that event unread. An empty
     * element gives "". CDATA sections also count as characters.
     */
    private String getAvailableCharacters(XMLEventReader eventReader) throws XMLStreamException {
        StringBuilder characters = new StringBuilder();

        XMLEvent event = eventReader.peek();
        while (event.isCharacters()) {
            characters.append(eventReader.nextEvent().asCharacters().getData());

            event = eventReader.peek();
        }
        return characters.toString();
    }

    /**
     * A null value writes an element with no text rather than leaving the element out.
     */
    private static void addString(XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, String paramValue) throws XMLStreamException {
        xmlWriter.writeStartElement(paramName);
        if (paramValue != null) {
            xmlWriter.writeCharacters(encode(charEncoder, paramValue));
        }
        xmlWriter.writeEndElement();
    }

    /**
     * Writes "true" or "false".
     */
    private static void addBoolean(XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, Boolean paramValue) throws XMLStreamException {
        xmlWriter.writeStartElement(paramName);
        xmlWriter.writeCharacters(Boolean.toString(paramValue));
        xmlWriter.writeEndElement();
    }

    /**
     * Repeats the element once per entry, all with the same name. For example, {"a","b"} named
     * attrs gives <attrs>a</attrs><attrs>b</attrs>. An empty array still writes one empty element,
     * and a null entry writes an empty element.
     */
    private static void addStringArray(XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, String[] paramValue) throws XMLStreamException {
        if (paramValue.length == 0) {
            xmlWriter.writeStartElement(paramName);
            xmlWriter.writeEndElement();
        } else {
            for (String string : paramValue) {
                xmlWriter.writeStartElement(paramName);
                if (string != null) {
                    xmlWriter.writeCharacters(encode(charEncoder, string));
                }
                xmlWriter.writeEndElement();
            }
        }
    }

    /**
     * Writes the value in decimal, for example -5 gives "-5".
     */
    private static void addInteger(XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, Integer paramValue) throws XMLStreamException {
        xmlWriter.writeStartElement(paramName);
        xmlWriter.writeCharacters(Integer.toString(paramValue));
        xmlWriter.writeEndElement();
    }

    /**
     * Each item becomes <name><key>k</key><value>v</value></name>. The key is written as is, while
     * the value is passed through encode after toString.
     */
    private static void addItemArray(XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, Item[] paramValue) throws XMLStreamException {
        if (paramValue.length == 0) {
            xmlWriter.writeStartElement(paramName);
            xmlWriter.writeEndElement();
        } else {
            for (Item item : paramValue) {
                xmlWriter.writeStartElement(paramName);
                xmlWriter.writeStartElement("key");
                if (item.getKey() != null) {
                    xmlWriter.writeCharacters(item.getKey());
                }
                xmlWriter.writeEndElement();
                xmlWriter.writeStartElement("value");
                if (item.getValue() != null) {
                    xmlWriter.writeCharacters(encode(charEncoder, item.getValue().toString()));
                }
                xmlWriter.writeEndElement();
                xmlWriter.writeEndElement();
            }
        }
    }

    /**
     * Unlike the other array writers, an empty array writes no element at all. Each object writes
     * abortRequest, methodName, parameters and urnName in that order.
     */
    private static void addRequestObjectArray(XMLStreamWriter xmlWriter, CharsetEncoder charEncoder, String paramName, RequestObject[] paramValue) throws XMLStreamException {
        for (RequestObject ro : paramValue) {
            xmlWriter.writeStartElement(paramName);
            xmlWriter.writeStartElement(ABORT_REQUEST);
            xmlWriter.writeCharacters(Boolean.toString(ro.getAbortRequest()));
            xmlWriter.writeEndElement();
            xmlWriter.writeStartElement(METHOD_NAME);
            xmlWriter.writeCharacters(ro.getMethodName());
            xmlWriter.writeEndElement();
            xmlWriter.writeStartElement(PARAMS);
            for (Object parameter : ro.getParameters()) {
                // Each nested value is written by the table writer for its runtime class, named
                // "parameters", inside the outer parameters element.
                paramWriters.get(parameter.getClass()).write(xmlWriter, charEncoder, PARAMS, parameter);
            }
            xmlWriter.writeEndElement();
            xmlWriter.writeStartElement(URN_NAME);
            xmlWriter.writeCharacters(ro.getUrnName());
            xmlWriter.writeEndElement();
            xmlWriter.writeEndElement();
        }
    }

    /**
     * Copies characters one UTF-16 unit at a time. A character outside ASCII, and "&", becomes
     * "&#x" + hex + ";", for example U+00E9 becomes "&#xe9;". A surrogate pair becomes one
     * reference to its code point.
     */
    private static String encode(CharsetEncoder encoder, String value) {
        StringBuilder result = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(value);
        for (char character = iterator.first(); character != CharacterIterator.DONE; character = iterator.next()) {
            if (encoder.canEncode(character) && character != '&') {
                result.append(character);
            } else {
                // For a high surrogate, codePointAt joins it with the following low surrogate, so
                // U+1F600 gives "&#x1f600;". A lone surrogate returns itself and is written as its
                // own reference.
                int codePoint = Character.codePointAt(value, iterator.getIndex());
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    // Skips the low surrogate so that it is not written a second time.
                    iterator.next();
                }
                result.append("&#x");
                // toHexString writes lowercase digits without leading zeros.
                result.append(Integer.toHexString(codePoint));
                result.append(";");
            }
        }
        return result.toString();
    }
}
