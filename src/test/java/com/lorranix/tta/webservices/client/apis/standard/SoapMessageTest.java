/*
 * Checks SoapMessage on its own, with no server involved. It covers what buildRequestXml writes
 * for each parameter type, and what storeAndParseResponse does with plain, typed, non-SOAP and
 * fault replies. ENV and END wrap a body in a SOAP envelope that also declares the xsi prefix used
 * by the typed reply.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.ResponseObject;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class SoapMessageTest {

    private static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>";
    private static final String END = "</soapenv:Body></soapenv:Envelope>";

    @Test
    void requestWritesEachParameterType() {
        RequestObject ro = new RequestObject();
        ro.setMethodName("lookupUser");
        ro.setUrnName("user");
        ro.setParameters(new Object[] {"cn=a", new String[] {"x", "y"}});
        // Each value type has its own writer. A string is escaped, with non-ASCII written as a
        // character reference, and a boolean or Integer is written as plain text. A String array
        // becomes one repeated element per entry, with null written empty, and an Item becomes key
        // and value children. A RequestObject is written with its fields in alphabetical order,
        // and its parameters are flattened, including the entries of a nested array.
        String xml = new SoapMessage("urn:user", "op", "act").buildRequestXml(List.of(
                new WebserviceParam("in0", "caf\u00e9 <b>"), new WebserviceParam("in1", true),
                new WebserviceParam("in2", 7), new WebserviceParam("in3", new String[] {"a", null}),
                new WebserviceParam("in4", new Item[] {new Item("k", "v\u00e9")}),
                new WebserviceParam("in5", new RequestObject[] {ro})));
        assertTrue(xml.contains("<ns1:op soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"urn:user\">"
                + "<in0>caf&#xe9; &lt;b&gt;</in0><in1>true</in1><in2>7</in2><in3>a</in3><in3></in3>"
                + "<in4><key>k</key><value>v&#xe9;</value></in4>"
                + "<in5><abortRequest>false</abortRequest><methodName>lookupUser</methodName>"
                + "<parameters><parameters>cn=a</parameters><parameters>x</parameters><parameters>y</parameters></parameters>"
                + "<urnName>user</urnName></in5></ns1:op></soapenv:Body></soapenv:Envelope>"), xml);
    }

    @Test
    void aStringReachesTheReceiverAsWritten() throws Exception {
        // A surrogate pair, plus text that looks like entities. Parsing the built XML with a DOM
        // parser must give back the exact string, so nothing may be double-escaped or left raw.
        String value = "\ud83d\ude00 &#x41; &amp; amp;#x42";
        String xml = new SoapMessage("urn:user", "op", "act").buildRequestXml(List.of(new WebserviceParam("in0", value)));
        assertEquals(value, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getElementsByTagName("in0").item(0).getTextContent());
    }

    @Test
    void plainReplyGivesTheReturnText() throws Exception {
        SoapMessage msg = new SoapMessage("urn:user", "op", "act");
        // A normal reply returns true, and getResponse gives the return element's text with its
        // entities decoded.
        assertTrue(msg.storeAndParseResponse(ENV + "<ns1:opResponse xmlns:ns1=\"urn:user\"><return>&lt;a/&gt;</return></ns1:opResponse>" + END));
        assertEquals("<a/>", msg.getResponse());
        // An ISO-8859-1 declaration and indentation between elements must not change the text that
        // is returned.
        assertTrue(msg.storeAndParseResponse("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + ENV
                + "\n  <ns1:opResponse xmlns:ns1=\"urn:user\">\n    <return>caf\u00e9</return>\n  </ns1:opResponse>\n" + END));
        assertEquals("caf\u00e9", msg.getResponse());
        // XML that is not a SOAP envelope gives false rather than an exception.
        assertFalse(msg.storeAndParseResponse("<a><b/></a>"));
    }

    @Test
    void typedReplyGivesResponseObjects() throws Exception {
        SoapMessage msg = new SoapMessage("urn:utility", "sendBatchRequest", "act");
        // For this sendBatchRequest message, a typed return that holds nested return elements is
        // read as a ResponseObject array. Each child becomes one entry, with XML and isFault read
        // from that child.
        msg.storeAndParseResponse(ENV + "<ns1:r xmlns:ns1=\"urn:u\"><return xsi:type=\"ns1:ArrayOf\">"
                + "<return><XML>&lt;x/&gt;</XML><isFault>false</isFault></return>"
                + "<return><XML>f</XML><isFault>true</isFault></return></return></ns1:r>" + END);
        ResponseObject[] r = (ResponseObject[]) msg.getResponse();
        assertEquals(2, r.length);
        assertEquals("<x/>", r[0].getXML());
        assertFalse(r[0].getIsFault());
        assertTrue(r[1].getIsFault());
    }

    @Test
    void faultKeepsTheFullCodeAndDetailStrings() {
        SoapMessage msg = new SoapMessage("urn:user", "op", "act");
        // A Fault throws SoapWebserviceException and marks the message as a fault. The fault code
        // loses its soapenv prefix, and the detail strings are kept in order.
        SoapWebserviceException e = assertThrows(SoapWebserviceException.class, () -> msg.storeAndParseResponse(ENV
                + "<soapenv:Fault><faultcode>soapenv:Client.LoginFailed</faultcode><faultstring>bad</faultstring>"
                + "<detail><string>one</string><string>two</string></detail></soapenv:Fault>" + END));
        assertTrue(msg.isFault());
        assertEquals("Client.LoginFailed", e.getFaultCode());
        assertEquals("bad", e.getFaultString());
        assertArrayEquals(new Object[] {"one", "two"}, e.getFaultDetails().toArray());
    }
}
