package com.jalnotor.tta.server.soapcommands;

import com.jalnotor.tta.common.soap.SOAPCallException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Builds a SOAP reply as XML text in memory, with a 3000000-character cap checked after most
 * writes, and optional pretty printing on output.
 */
public class XMLReply implements Reply {

	public static final String NSNAME = "tta";
	public static final String NSPREFIX = NSNAME + ":";
	public static final String NSTYPE = "xmlns:" + NSNAME;
	/**
	 * Written into the stream in place of each markup piece, so the piece goes out unescaped;
	 * toString() swaps the pieces back in, in the order they were given.
	 */
	public static final String MARKUP_PLACEHOLDER = "##SGD_MARKUP_PLACEHOLDER##";
	
	public static final String NSRAWVALUE = "http://xml.vendor.example/2001/soapreply.xsd";
	
	// Quoted form of the namespace value
	public static final String NSVALUE = "\"http://xml.vendor.example/2001/soapreply.xsd\"";

	// Standard tags for all objects
	public static final String TAG_ATTRIBUTE = "attr";
	public static final String TAG_OBJECT = "obj";
	public static final String TAG_NAME = "name";
	
	private boolean m_useStandardTags;
	private StringWriter m_stringWriter = null;
	private XMLStreamWriter m_writer = null;
	private boolean m_prettyPrint;
	private ArrayList<String> m_markup = null;
	private boolean m_started;
	private boolean usingCData;
	private static final String RESPONSE = "response";

	/**
	 * Compared against the buffer length in chars, not encoded bytes, so multi-byte characters can
	 * push the UTF-8 output past this figure.
	 */
	private static final int MAX_BYTES_ALLOWED = 3000000;

	/**
	 * Static, so every instance shares one map and anything put into it is seen by all replies.
	 */
	private static final Map<String, Function<Object, String>> elementHandlers = new HashMap<String, Function<Object, String>>();

	public XMLReply() {
		this(true);
	}

	public XMLReply(boolean useStandardTags) {
		
		m_useStandardTags = useStandardTags;
		// Pretty printing starts on only when standard tags are used; setPrettyPrint() can change
		// this later.
		m_prettyPrint = m_useStandardTags;
		m_started = false;
		
		try {
			m_stringWriter = new StringWriter();
			XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
			m_writer = outputFactory.createXMLStreamWriter(m_stringWriter);
			m_writer.writeStartDocument("UTF-8", "1.0");
		} catch (XMLStreamException e) {
		}
	}

	/**
	 * Write a string to the output document.
	 *
	 * @param str The string to write out
	 */
	public void write(String str) throws SOAPCallException {
		try {
			m_writer.writeCharacters(str);
			m_started = true;
			checkTotalBytes();
		} catch (XMLStreamException e) {
		}
	}

	/**
	 * Write a string to the markup region of the output document.
	 *
	 * @param strMarkup The string to write out
	 */
	public void markup(String strMarkup) throws SOAPCallException {
		try {
			// Blank or whitespace-only markup is dropped and writes no placeholder, so the list
			// and the placeholders stay one-to-one; a null argument throws here.
			if (strMarkup.trim().length() == 0) {
				return;
			}
			if (m_markup == null) {
				m_markup = new ArrayList<String>();
			}
			m_markup.add(strMarkup);

			// The real markup would be escaped by writeCharacters, so a plain-text token is
			// written now and replaced later in toString().
			m_writer.writeCharacters(MARKUP_PLACEHOLDER);
			m_started = true;
			checkTotalBytes();
		} catch (XMLStreamException e) {
		}
	}

	/**
	 * Write an attribute to the output document.
	 *
	 * @param name The attribute name
	 * @param value The attribute value
	 */
	public void attribute(String name, String value) throws SOAPCallException {
		try {			
			// Only valid straight after a start element; the StAX writer rejects it anywhere else.
			m_writer.writeAttribute(name, value);
			checkTotalBytes();
		} catch (XMLStreamException e) {
		}
	}

	/**
	 *
	 * Start the response element and add the namespace to the output document.
	 */
	public void startResponse() {
		try {
			// Set before the write, so a reply counts as started even if the write fails.
			m_started = true;
			m_writer.writeStartElement(NSNAME, RESPONSE, NSRAWVALUE);
			m_writer.writeNamespace(NSNAME, NSRAWVALUE);
		} catch (XMLStreamException e) {
		}
	}

	/**
	 * Close all open elements and end the document.
	 */
	public void endResponse() {
		try {
			// Closes every element still open, so callers need not balance endElement calls before
			// this.
			m_writer.writeEndDocument();
		} catch (XMLStreamException e) {
		}
	}

	/**
	 * Write a element (name/value pair) to the output document.
	 *
	 * @param name The element tag name
	 * @param value The element value
	 */
	public void element(String name, Object value) throws SOAPCallException {
		try {
			// In standard-tag mode the element is written as attr with a name attribute, otherwise
			// the tag is the name itself.
			startElement(name, TAG_ATTRIBUTE);
			checkTotalBytes();
			// A null value throws here, after the start element has been written.
			m_writer.writeCharacters(value.toString());
			m_writer.writeEndElement();
		} catch (XMLStreamException e) {
		}
	}

	public void startElement(String name, String standardTag)
			throws SOAPCallException {
		try {
			if (m_useStandardTags) {
				m_writer.writeStartElement(standardTag);
				m_writer.writeAttribute(TAG_NAME, name);
			} else {
				m_writer.writeStartElement(name);
			}
			m_started = true;
			checkTotalBytes();
		} catch (XMLStreamException e) {
		}
	}
	
	public void startElement(String name) throws SOAPCallException {
		startElement(name, TAG_OBJECT);
	}

	public void endElement(String name) {
		try {
			m_writer.writeEndElement();
		} catch (XMLStreamException e) {
		}
	}

	/**
	 * Return the XML reply string.
	 *
	 * @return The XML reply string.
	 */
	public String toString() {
		try {			
			// Nothing was written, so an empty string is returned rather than a bare XML
			// declaration.
			if (!m_started) {
				return "";
			}
			// The stream writer may hold output back until it is flushed.
			m_writer.flush();
			if (m_markup != null) {
				//Replace the placeholders in the underlying buffer in place
				StringBuffer sb = m_stringWriter.getBuffer();
				// The buffer is edited in place, so a second call finds no placeholders left and
				// the markup list stays untouched.
				int idx = sb.indexOf(MARKUP_PLACEHOLDER);
				
				while(idx >= 0) {
					//Get the next piece of markup
					//And get ready to remove it from
					//future searches
					String nextMarkup = m_markup.remove(0);
	
					// Example: a 25-char placeholder at index 40 replaced by 10 chars of markup
					// shifts all later text left by 15.
					sb.replace(idx, idx+MARKUP_PLACEHOLDER.length(), nextMarkup);
					//Note our new starting point
					idx = sb.indexOf(MARKUP_PLACEHOLDER, idx+1);
				}
			}
			
			if (m_prettyPrint) {
				return prettyPrint(m_stringWriter.toString());
			} else {
				return m_stringWriter.toString(); 
			}
		} catch(Exception e) {
			// Any failure, such as the transformer rejecting the document, yields an empty reply
			// instead of an exception.
			return "";
		}
	}

	@Override
	public void cdata(String str) throws SOAPCallException {
		try {
			// Noted so prettyPrint() knows to remove the whitespace the indenter adds around CDATA
			// sections.
			usingCData = true;
			m_writer.writeCData(str);
			m_started = true;
			checkTotalBytes();
		} catch (XMLStreamException e) {
		}

	}

	@Override
	public void cdataElement(String name, String text) throws SOAPCallException {
		// Leaves the element open; the caller must close it with endElement().
		startElement(name, TAG_ATTRIBUTE);
		cdata(text);
	}
	
	private void checkTotalBytes() throws SOAPCallException {
		// Throwing stops the caller mid-reply; the partial document stays in the buffer.
		if (m_stringWriter.getBuffer().length() > MAX_BYTES_ALLOWED) {
			throw new SOAPCallException("Server.ResponseTooLarge");
		}
	}

	/**
	 * Returns a String with correct indentation and spacing.
	 * @param xmlReply
	 *            Non-indented XML
	 * @return String which is indented and spaced
	 */
	private String prettyPrint(String xmlReply) throws TransformerException {		
		//Format text as XML
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Property specific to the Xalan-derived transformer; other transformers may ignore it,
		// leaving the default indent.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StreamSource source = new StreamSource(new StringReader(xmlReply));
		StreamResult result = new StreamResult(new StringWriter());
		transformer.transform(source, result);
		String indentedString = result.getWriter().toString();

		if (!usingCData) {
			return indentedString;
		} else {//We must clean up empty lines surrounding CDATA text
			// Example: ">\n  <![CDATA[x]]>\n</" becomes "><![CDATA[x]]></", so the CDATA text is
			// not padded with extra lines.
			return indentedString.replaceAll(">\\s*(<\\!\\[CDATA\\[.*?]]>)\\s*</", ">$1</");
		}
	}
	
	public void setPrettyPrint(boolean prettyPrint) {
		m_prettyPrint = prettyPrint;
	}
	
	public boolean getPrettyPrint() {
		return m_prettyPrint;
	}

	@Override
	public Map<String, Function<Object, String>> getElementHandlers() {
		return elementHandlers;
	}

}
