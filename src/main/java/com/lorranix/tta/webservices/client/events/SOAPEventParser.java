package com.lorranix.tta.webservices.client.events;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Turns one event, sent as a SOAP envelope, into a WSVEvent. The first element of the Body names
 * the function; its child "helperid" is the helper id and every other child becomes an attribute.
 * Input that cannot be read, a fault or a body without a helper id gives an event with no helper
 * id and no attributes.
 */
public class SOAPEventParser {

    private static final Logger LOG = Logger.getLogger(SOAPEventParser.class.getName());
    private static final String HELPER_ID = "helperid";

    static WSVEvent parseMessage(String message) {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTD support and external entities are switched off, so a DTD or entity declared in
            // the message is never processed.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(message));

            // Skips forward to the Body start tag. With no Body the loop stops at the document
            // end, nextTag below then throws, and the catch returns an empty event.
            while (reader.hasNext() && !(reader.next() == XMLStreamReader.START_ELEMENT
                    && reader.getLocalName().equals("Body"))) {
            }
            // nextTag skips whitespace and comments. An empty Body yields END_ELEMENT, which gives
            // an empty event.
            if (reader.nextTag() != XMLStreamReader.START_ELEMENT) {
                return new WSVEvent(null, null);
            }
            String function = reader.getLocalName();
            String helperId = null;
            Map<String, String> attributes = new HashMap<String, String>();
            // getElementText throws if a child has nested elements, and the catch then gives an
            // empty event. The loop ends at the function element's end tag.
            while (reader.nextTag() == XMLStreamReader.START_ELEMENT) {
                String name = reader.getLocalName();
                String text = reader.getElementText();
                // For a repeated child name the last value wins, both for the helper id and for
                // attributes.
                if (name.equals(HELPER_ID)) {
                    helperId = text;
                } else {
                    attributes.put(name, text);
                }
            }
            // A Fault is dropped even when it carries a helperid.
            if (helperId == null || function.equals("Fault")) {
                return new WSVEvent(null, null);
            }
            return new WSVEvent(helperId, function, attributes);
        } catch (XMLStreamException | RuntimeException e) {
            // Logged at FINE only, so a rejected event stays silent under default logging.
            LOG.log(Level.FINE, "Unable to parse event: {0}", e);
            return new WSVEvent(null, null);
        }
    }
}
