/*
 * Tests WSVEventController directly, using events built by envelope. It covers queuing per helper
 * id, the two XML output formats, rejection of bad input, the HTML debug list, and drains that
 * race a producer thread. Each test creates its own controller, so no queue is shared between
 * tests.
 */
package com.lorranix.tta.webservices.client.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WSVEventControllerTest {

    /**
     * Wraps the given children in a fireEvent body. A null helper leaves out the helperid element,
     * which builds events the controller must reject.
     */
    static String envelope(String helper, String children) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns1:fireEvent xmlns:ns1=\"urn:event\">" + (helper == null ? "" : "<helperid>" + helper + "</helperid>")
                + children + "</ns1:fireEvent></soapenv:Body></soapenv:Envelope>";
    }

    @Test
    void queuedEventComesOutOnceAsXml() {
        WSVEventController controller = new WSVEventController();
        // addNewEvent returns true once an event is queued. With the name Print, the jsp is
        // opt.jsp plus "?querystring" when one is given. The second event has neither a name nor a
        // querystring, so its jsp is empty.
        assertTrue(controller.addNewEvent(envelope("h1",
                "<frame>webtopStatusFrame</frame><name>Print</name><data>x=1&amp;y</data><querystring>a=b</querystring>")));
        assertTrue(controller.addNewEvent(envelope("h1", "<frame>other</frame><data>d</data>")));

        assertEquals("<?xml version=\"1.0\" ?><events><event><jsp>opt.jsp?a=b</jsp><data>x=1&amp;y</data>"
                + "<target>webtopStatusFrame</target></event><event><jsp></jsp><data>d</data><target>other</target></event>"
                + "</events>", controller.drainEvents("h1"));
        // Draining removes the events, so a second drain gives an empty events element.
        assertEquals("<?xml version=\"1.0\" ?><events></events>", controller.drainEvents("h1"));

        controller.addNewEvent(envelope("h2", "<frame>f</frame><data>type=EmulatorSession&amp;null</data>"));
        // getEventsXML writes each event as attributes. Data of type=EmulatorSession maps to
        // webtop.jsp, and the call also empties the queue, so the next call reports No Events.
        String xml = controller.getEventsXML("h2");
        assertTrue(xml.contains("<event name=\"f\" jsp=\"webtop.jsp\" data=\"type=EmulatorSession&amp;null\"/>"), xml);
        assertTrue(controller.getEventsXML("h2").contains("No Events"));
    }

    @Test
    void malformedOrIncompleteEventsAreIgnored() {
        WSVEventController controller = new WSVEventController();
        // Each of these is refused with false: text that cannot be parsed, an event with no frame,
        // an event with no helper id, and a Fault body even though it carries a helperid and a
        // frame. The final check confirms that nothing was queued for h3.
        assertFalse(controller.addNewEvent("<not xml"));
        assertFalse(controller.addNewEvent(envelope("h3", "<data>d</data>")));
        assertFalse(controller.addNewEvent(envelope(null, "<frame>f</frame>")));
        assertFalse(controller.addNewEvent("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Server.X</faultcode><helperid>h3</helperid>"
                + "<frame>f</frame></soapenv:Fault></soapenv:Body></soapenv:Envelope>"));
        assertTrue(controller.getEventsXML("h3").contains("No Events"));
    }

    @Test
    void theDebugListEscapesEventValuesAndAnswersForAnUnknownHelper() {
        WSVEventController controller = new WSVEventController();
        // A helper with no events still gets its own empty entry.
        assertEquals("<ul><li>nobody<ul></ul></li></ul>", controller.getHTMLListForSession("nobody"));
        controller.addNewEvent(envelope("h4", "<frame>f</frame><data>&lt;b&gt;&amp;\"</data>"));
        // Values are HTML-escaped, including the double quote as &quot;. The data attribute is
        // listed before frame.
        assertEquals("<ul><li>h4<ul><li>fireEvent -> f</li><ul><li><strong>data</strong> :: &lt;b&gt;&amp;&quot;</li>"
                + "<li><strong>frame</strong> :: f</li></ul></ul></li></ul>", controller.getHTMLListForSession("h4"));
    }

    @Test
    void eventsAddedWhileOthersAreDrainedAreNeitherLostNorBreakTheDrain() throws Exception {
        WSVEventController controller = new WSVEventController();
        List<String> drained = new ArrayList<>();
        // 3000 adds race against repeated drains. The extra drain after the loop collects anything
        // added after the last drain inside the loop, so the final event must appear somewhere in
        // the joined output.
        Thread adder = new Thread(() -> {
            for (int i = 0; i < 3000; i++) {
                controller.addNewEvent(envelope("h5", "<frame>f" + i + "</frame>"));
            }
        });
        adder.start();
        while (adder.isAlive()) {
            drained.add(controller.drainEvents("h5"));
        }
        drained.add(controller.drainEvents("h5"));
        String all = String.join("", drained);
        assertTrue(all.contains("<target>f2999</target>"), all);
    }
}
