package com.lorranix.tta.webservices.client.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.client.views.EventsView;
import com.lorranix.tta.webservices.client.views.SessionBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.Test;

class WSVEventControlListenerTest {

    /**
     * Builds a session event from two dynamic proxies. The context answers "10" to every
     * getInitParameter call and null to everything else, and the session returns that context from
     * getServletContext.
     */
    static HttpSessionEvent sessionEvent() {
        ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] {ServletContext.class}, (p, m, a) -> m.getName().equals("getInitParameter") ? "10" : null);
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class<?>[] {HttpSession.class}, (p, m, a) -> m.getName().equals("getServletContext") ? context : null);
        return new HttpSessionEvent(session);
    }

    @Test
    void aManagedEventReachesThePageThroughTheJServerSocket() throws Exception {
        StandIn.start();
        // The listener is set up through sessionCreated before any event is fired.
        new WSVEventControlListener().sessionCreated(sessionEvent());

        SessionBean bean = new SessionBean();
        bean.authenticate("alice", "alicepw", null, "en");
        EventsView events = bean.getEventsView();
        events.registerManagedEventListener("Print", new String[] {"data"}, "webtopStatusFrame", "helper-managed", "");
        String drained = "";
        // Fires and drains repeatedly, up to 50 times with 100 ms between tries, because
        // registration and delivery are asynchronous and early polls may find nothing.
        for (int i = 0; i < 50 && !drained.contains("<event>"); i++) {
            events.fireEvent("Print", "type=Print&null");
            Thread.sleep(100);
            drained = EventsView.drainEvents("helper-managed");
        }
        // The & in the data comes out XML-escaped, and the frame given at registration becomes the
        // target.
        assertTrue(drained.contains("<event><jsp>opt.jsp</jsp><data>type=Print&amp;null</data><target>webtopStatusFrame</target></event>"), drained);
    }

    /** Reads one registration from the JServer side of a connection: headers, then Content-Length bytes. */
    static String registration(Socket s) throws Exception {
        // The five-second timeout keeps a missing registration from hanging the test.
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int length = 0;
        // Reads one byte at a time. A '\n' after text completes one header, and a '\n' on an empty
        // buffer ends the headers. Without a Content-Length header, length stays 0 and the body
        // read returns an empty string.
        for (int c; (c = in.read()) != '\n' || line.size() > 0;) {
            if (c == '\n') {
                String header = line.toString(StandardCharsets.UTF_8);
                // For example, "Content-Length: 123" gives substring(16) = "123", since 16 is the
                // length of the prefix.
                length = header.startsWith("Content-Length: ") ? Integer.parseInt(header.substring(16)) : length;
                line.reset();
            } else {
                line.write(c);
            }
        }
        return new String(in.readNBytes(length), StandardCharsets.UTF_8);
    }

    @Test
    void theReaderRegistersAgainAfterATimeoutOrALostConnection() throws Exception {
        WSVEventControlListener listener = new WSVEventControlListener();
        // Sets the private m_reading flag to true by reflection, because this test starts the
        // JServerReader directly instead of through sessionCreated.
        Field reading = WSVEventControlListener.class.getDeclaredField("m_reading");
        reading.setAccessible(true);
        reading.set(listener, true);
        // Port 0 picks a free loopback port. The 10-second accept timeout bounds each wait for the
        // reader to connect again.
        try (ServerSocket jserver = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            jserver.setSoTimeout(10000);
            // getWebserverId is fixed to "webserver1" so the registration text can be checked for
            // it.
            new Thread(listener.new JServerReader("127.0.0.1", jserver.getLocalPort(), Executors.newSingleThreadExecutor(), 1) {
                @Override
                public String getWebserverId() {
                    return "webserver1";
                }
            }).start();
            Socket first = jserver.accept();
            String sent = registration(first);
            assertTrue(sent.contains(">webserver1<"), sent);
            // Announces 40 bytes but sends only 13, and keeps the socket open. The test then
            // expects a new connection that sends the same registration.
            first.getOutputStream().write("Content-Length: 40\n\nnot all of it".getBytes(StandardCharsets.US_ASCII));

            Socket second = jserver.accept();
            assertEquals(sent, registration(second));
            // Closing this socket acts as a lost connection, after which a third registration is
            // expected.
            second.close();

            Socket third = jserver.accept();
            assertEquals(sent, registration(third));
            // Framed like a real event: a Content-Length header, a blank line, then the envelope.
            // body.length() equals the byte count because the envelope is ASCII.
            String body = WSVEventControllerTest.envelope("helper-reconnect", "<frame>f</frame><data>d</data>");
            third.getOutputStream().write(("Content-Length: " + body.length() + "\n\n" + body).getBytes(StandardCharsets.US_ASCII));
            String drained = "";
            for (int i = 0; i < 50 && !drained.contains("<event>"); i++) {
                Thread.sleep(100);
                drained = WSVEventController.getInstance().drainEvents("helper-reconnect");
            }
            assertTrue(drained.contains("<data>d</data><target>f</target>"), drained);
            // The first socket is closed only now, so it stayed open throughout the timeout case.
            first.close();
            third.close();
        }
    }
}
