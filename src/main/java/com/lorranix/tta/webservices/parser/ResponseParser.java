/*
 * Turns an XML response string into an IResponse tree using a StAX event reader. A stack holds
 * IResponse nodes for the container and object tags and plain String names for every other
 * element, while character data collects in m_chars. When an object element ends, it becomes a
 * child of the node beneath it. When any other element ends, its text is added as a value of the
 * attribute named after it on the node beneath. parse returns the stack top once all events are
 * read, or null after a caught failure, and because the stack and buffer are instance fields, one
 * parser handles one message at a time.
 */
package com.lorranix.tta.webservices.parser;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class ResponseParser implements Serializable {

    private static final long serialVersionUID = 3589321963264076065L;
    /**
     * src elements are skipped at start and end, but their text still goes into m_chars and joins
     * the enclosing element's value.
     */
    private static final String SRC = "src";
    /**
     * Compared against the prefix and local name joined by a colon, so only the literal prefix tta
     * matches, whatever namespace it is bound to.
     */
    private static final String CONTAINER_TAG = "tta:response";
    private static final String[] OBJECT_TAGS = {"obj"};
    private static final Logger LOG = Logger.getLogger(ResponseParser.class.getName());
    private Stack m_Stack;
    private StringBuilder m_chars = new StringBuilder();
    private IResponseFactory m_Factory;

    public ResponseParser() {
        this(DefaultResponseFactory.newInstance());
    }

    public ResponseParser(IResponseFactory factory) {
        m_Factory = factory;
    }

    public IResponse parse(String msg) {

        IResponse retVal = null;

        try {
            m_Stack = new Stack();

            ByteArrayInputStream msgBuf = new ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8));

            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            /* Security for Processing of External Entities*/
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            XMLEventReader reader = xmlInputFactory.createXMLEventReader(msgBuf);

            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                if (event.isStartElement()) {
                    StartElement element = event.asStartElement();
                    startElement(element);
                } else if (event.isEndElement()) {
                    EndElement element = event.asEndElement();
                    endElement(element);
                } else if (event.isCharacters()) {
                    characters(event.asCharacters().getData());
                }
            }

            // For a well-formed response every object and field element has been popped, leaving
            // the container node on top; an empty stack throws EmptyStackException, caught below,
            // so null is returned.
            retVal = (IResponse) m_Stack.pop();

            if (!m_Stack.empty()) {
                LOG.log(Level.WARNING, "Parse stack NOT empty");
            }

        } catch (IllegalArgumentException | EmptyStackException | XMLStreamException e) {
            if (msg != null) {
                LOG.log(Level.WARNING, "Unable to parse XML: {0}\nInput XML: {1}", new Object[]{e, msg});
            }
        }
        return retVal;
    }

    private HashMap<String, String[]> loadAttributes(StartElement element) {
        return loadAttributes(element, false);
    }

    /**
     * Attributes are keyed by local name only, so of two attributes sharing a local name in
     * different namespaces only one value survives; each value is wrapped in a one-element array.
     */
    private HashMap<String, String[]> loadAttributes(StartElement element, boolean ignoreName) {
        HashMap<String, String[]> retVal;
        if (element != null) {
            retVal = new HashMap<>();

            element.getAttributes().forEachRemaining(a -> {
                Attribute attr = (Attribute) a;
                QName aName = attr.getName();
                String localPart = aName.getLocalPart();

                // If we have to ignore "name" attribute, skip this attribute
                if (ignoreName && localPart.equalsIgnoreCase("name")) {
                    return;
                }
                String aValue = attr.getValue();
                String[] valArr = {aValue};

                retVal.put(localPart, valArr);
            });
        } else {
            // A null element yields an empty map, used for the synthesized root.
            retVal = new HashMap<>(2);
        }
        return retVal;
    }

    private String getName(StartElement element, String defaultName) {
        Attribute nameAttribute = element.getAttributeByName(new QName("", "name"));
        return nameAttribute == null ? defaultName : nameAttribute.getValue();
    }

    private void startElement(StartElement e) {
        QName q = e.getName();
        String qn = q.getLocalPart();
        if (!q.getPrefix().isEmpty()) {
            qn = q.getPrefix() + ":" + q.getLocalPart();
        }

        LOG.log(Level.FINEST, "StartElement: {0}", qn);
        if (qn.equals(SRC)) {
            // Not interested in this one
            return;
        }

        if (qn.equals(CONTAINER_TAG)) {
            IResponse current = m_Factory.newResponseObject2(CONTAINER_TAG, loadAttributes(e));

            //We need this guy on the root
            m_Stack.push(current);

        } else if (Arrays.asList(OBJECT_TAGS).stream().anyMatch(qn::equals)) {

            // if stack is empty, we've received malformed data: the element has been created and stored
            // but parsing didn't detect the start of response. Start the parsing
            // adding the <tta:response> root element to the stack
            if (m_Stack.isEmpty()) {
                IResponse current = m_Factory.newResponseObject2(CONTAINER_TAG, loadAttributes(null));

                //We need this guy on the root
                m_Stack.push(current);
            }

            //Use the value of the "name" attribute as element name, if present
            qn = getName(e, qn);

            // For example, <obj name="user" id="3"> becomes a node named user with attribute id =
            // {"3"}, the name attribute being left out.
            IResponse current = m_Factory.newResponseObject2(qn, loadAttributes(e, true));

            m_Stack.push(current);

        } else {
            // The field's name goes on the stack as a String and the buffer is cleared, so text
            // read before this start tag is dropped.
            m_Stack.push(getName(e, qn));
            m_chars = new StringBuilder();
        }
    }

    private void endElement(EndElement e) throws EmptyStackException {
        QName q = e.getName();
        String qn = q.getLocalPart();
        if (!q.getPrefix().isEmpty()) {
            qn = q.getPrefix() + ":" + q.getLocalPart();
        }

        LOG.log(Level.FINEST, "EndElement: {0}", qn);
        // src and the container end tag leave the stack untouched, so the root remains for parse
        // to pop.
        if (qn.equals(SRC)) {
            // Not interested in this one
            return;
        } else if (qn.equals(CONTAINER_TAG)) {
            // Do nothing
        } else if (Arrays.asList(OBJECT_TAGS).stream().anyMatch(qn::equals)) {

            // The finished object node is attached to whatever IResponse lies beneath it, either
            // another object or the root.
            IResponse completed = (IResponse) m_Stack.pop();
            IResponse parent = (IResponse) m_Stack.peek();

            parent.addChild(completed);
        } else {

            try {
                String data;

                // The top is the field name pushed by startElement; the node beneath receives the
                // text.
                String namePeek = (String) m_Stack.pop();

                IResponse parent = (IResponse) m_Stack.peek();

                data = m_chars.toString();

                // Append new data to old data previously discovered.
                String[] oldAtt = parent.getAttribute(namePeek);
                String[] newAtt;
                // A missing attribute comes back as {null}, so the first <x>a</x> stores {"a"} and
                // a second <x>b</x> gives {"a", "b"}; a stored empty first value is overwritten,
                // so <x></x><x>b</x> gives {"b"}.
                if (oldAtt[0] == null || oldAtt[0].isEmpty()) {
                    // Here the stored array itself is written, and setAttribute then puts the same
                    // array back.
                    newAtt = oldAtt;
                    newAtt[0] = data;
                } else {
                    newAtt = new String[oldAtt.length + 1];
                    System.arraycopy(oldAtt, 0, newAtt, 0, oldAtt.length);
                    newAtt[oldAtt.length] = data;
                }
                parent.setAttribute(namePeek, newAtt);
                m_chars = new StringBuilder();
            /*
                 * Received empty response, if stack is empty.
             */
            } catch (EmptyStackException ex) {
                // A document whose outermost element is a plain field reaches here: the name pops,
                // peek fails, and parse then finds an empty stack and returns null.
                LOG.log(Level.FINEST, "Stack was empty when setting attrs");
            }
        }
    }

    private void characters(String data) {
        // A field's text can arrive in several character events, which are joined here.
        m_chars.append(data);
    }
}
