package com.lorranix.tta.webservices.client.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.client.apis.standard.BaseRequest;
import com.lorranix.tta.webservices.client.apis.standard.ServiceLocator;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventsViewTest {

    @BeforeAll
    static void server() throws Exception {
        StandIn.start();
    }

    static Set<String> cached(EventsView view) {
        // Copies the cached listener ids into a sorted set, so the result compares equal to
        // listed's set whatever order the cache enumerates them in.
        return new TreeSet<>(Collections.list((java.util.Enumeration<String>) view.getRegisteredEventListeners()));
    }

    static Set<String> listed(EventsView view) throws Exception {
        Set<String> ids = new TreeSet<>();
        for (Object o : Collections.list(new ResponseParser().parse(view.listEventListeners()).getChildren())) {
            ids.add(((IResponse) o).getAttribute("eventlistenerid")[0]);
        }
        return ids;
    }

    static String id(String reply) {
        return new ResponseParser().parse(reply).getAttribute("eventlistenerid")[0];
    }

    @Test
    void registersListsAndDeregistersListeners() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        EventsView view = bean.getEventsView();
        // Five listeners of different kinds are registered. Before listing, the size reported is
        // four. After listEventListeners, the cache matches the five ids the server reports.
        String client = id(view.registerClientSideEventListener("Alert", "http://127.0.0.1/h", "main", "helper1"));
        id(view.registerServerSideEventListener("Audit", "http://127.0.0.1/a", "POST", "permanent"));
        String tcc = id(view.registerTCCEventListener("Tcc"));
        id(view.registerManagedEventListener("Print", new String[] {"data"}, "webtopStatusFrame", "helper2", ""));
        assertNotNull(id(view.registerWebsocketEventListener("Socket", "client1", "main", "d")));
        assertEquals(4, view.getRegisteredEventListenersSize());
        // Starting the client-side listener returns text that contains its id, and that id becomes
        // the only started listener.
        assertTrue(view.startClientSideListener(client).contains(client));
        assertEquals(List.of(client), Collections.list(view.getStartedEventListenerIds()));

        Set<String> fromServer = listed(view);
        assertEquals(5, fromServer.size());
        assertEquals(fromServer, cached(view));
        // The cached entry keeps the helper id given at registration, under listenerid.
        assertEquals("helper1", view.getRegisteredEventListener(client).getAttribute("listenerid")[0]);

        // Deregistering by id and by name removes three of the five listeners, and the cache and
        // the server still agree afterwards.
        view.deregisterEventListeners(new String[] {tcc});
        view.deregisterNamedEventListeners(new String[] {"Alert", "Socket"});
        assertEquals(2, listed(view).size());
        assertEquals(listed(view), cached(view));
        view.deregisterAllEventListeners();
        assertEquals(0, view.getRegisteredEventListenersSize());
        assertEquals(0, listed(view).size());
    }

    @Test
    void batchRegisterRecordsTheListenersTheBatchCreated() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        EventsView view = bean.getEventsView();
        RequestObject[] batch = new RequestObject[2];
        for (int i = 0; i < 2; i++) {
            batch[i] = new RequestObject();
            batch[i].setUrnName(BaseRequest.generateNamespace("event"));
            batch[i].setMethodName("registerClientSideEventListener");
            // Each request registers one client-side listener, named Batch0 or Batch1. After
            // batchRegister, the cache must hold exactly the ids the server lists, under those
            // event names.
            batch[i].setParameters(new Object[] {null, "Batch" + i, "http://127.0.0.1/b", "main", "helper" + i});
        }
        view.batchRegister(batch);
        assertEquals(listed(view), cached(view));
        Set<String> names = new TreeSet<>();
        for (String key : cached(view)) {
            names.add(view.getRegisteredEventListener(key).getAttribute("eventname")[0]);
        }
        assertEquals(Set.of("Batch0", "Batch1"), names);
    }

    @Test
    void aClientSideListenerGetsItsOwnEventsOnly() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        List<SGDEvent> alerts = Collections.synchronizedList(new ArrayList<>());
        List<SGDEvent> others = Collections.synchronizedList(new ArrayList<>());
        // Two registrations for the same session with different names. Only the Alert listener may
        // receive the fired Alert event.
        RegisterSGDEvent alert = register(bean, "Alert");
        alert.addSGDListener(alerts::add);
        RegisterSGDEvent other = register(bean, "Other");
        other.addSGDListener(others::add);

        // Fires again on each poll, up to 50 times, until an Alert event arrives.
        for (int i = 0; i < 50 && alerts.isEmpty(); i++) {
            bean.getEventsView().fireEvent("Alert", "hello");
            Thread.sleep(100);
        }
        SGDEvent event = alerts.get(0);
        assertEquals("Alert", event.getName());
        assertEquals("hello", event.getData());
        // The event carries the session's cookie, together with the URL and target given at
        // registration.
        assertEquals(bean.getSessionCookie(), event.getSessionCookie());
        assertEquals("http://127.0.0.1/handler", event.getURL());
        assertEquals("statusFrame", event.getTarget());
        assertTrue(others.isEmpty());
    }

    static RegisterSGDEvent register(SessionBean bean, String name) {
        // Binds the registration to the bean's locator and cookie, with a fixed URL, target and
        // port. A caller can change fields, such as the cookie, before adding a listener.
        RegisterSGDEvent r = new RegisterSGDEvent();
        r.setLocator(bean.getLocator());
        r.setSessionCookie(bean.getSessionCookie());
        r.setName(name);
        r.setURL("http://127.0.0.1/handler");
        r.setTarget("statusFrame");
        r.setPort(18082);
        return r;
    }

    /**
     * Polls up to 50 times, 100 ms apart. It returns without failing when time runs out, so the
     * assertion that follows reports the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void aWebsocketListenerIsForgottenOnlyOnceTheServerHasDroppedIt() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        EventsView view = bean.getEventsView();
        ServiceLocator down = new ServiceLocator("http://127.0.0.1:1");
        view.registerWebsocketEventListener("Socket", "client1", "main", "d");
        // With the locator aimed at port 1, deregistering throws RemoteException. Once the locator
        // is restored, the same name deregisters and the server lists nothing, so the failed call
        // left the listener recorded locally.
        view.setLocator(down);
        assertThrows(RemoteException.class, () -> view.deregisterWebsocketEventListener("Socket"));
        view.setLocator(bean.getLocator());
        view.deregisterWebsocketEventListener("Socket");
        assertEquals(0, listed(view).size());

        // Each listener is dropped by a different route: all at once, by name, or by id.
        // Afterwards, deregisterWebsocketEventListener must not throw even while the server is
        // unreachable.
        view.registerWebsocketEventListener("Socket", "client1", "main", "d");
        view.deregisterAllEventListeners();
        view.registerWebsocketEventListener("ByName", "client1", "main", "d");
        view.deregisterNamedEventListeners(new String[] {"ByName"});
        view.deregisterEventListeners(new String[] {id(view.registerWebsocketEventListener("ById", "client1", "main", "d"))});
        view.setLocator(down);
        for (String name : new String[] {"Socket", "ByName", "ById"}) {
            view.deregisterWebsocketEventListener(name);
        }
    }

    @Test
    void registrationFailuresReachTheCallerAndTheWorkerDeliversEveryQueuedEvent() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        RegisterSGDEvent stale = register(bean, "Alert");
        stale.setSessionCookie("no-such-cookie");
        // With a cookie the server does not know, adding the first listener throws
        // RemoteException.
        assertThrows(RemoteException.class, () -> stale.addSGDListener(e -> { }));

        RegisterSGDEvent r = register(bean, "Queued");
        SGDEvent queued = new SGDEvent(r);
        queued.setName("Queued");
        List<SGDEvent> first = Collections.synchronizedList(new ArrayList<>());
        List<SGDEvent> last = Collections.synchronizedList(new ArrayList<>());
        // An event delivered before any listener exists is held and handed to the first listener
        // that is added.
        r.onSGDEvent(queued);
        r.addSGDListener(first::add);
        await(() -> !first.isEmpty());
        assertEquals(List.of(queued), first);

        // A listener that removes itself during delivery must not keep the listener added after it
        // from getting the event.
        r.addSGDListener(new SGDListener() {
            public void onSGDEvent(SGDEvent event) {
                r.removeSGDListener(this);
            }
        });
        r.addSGDListener(last::add);
        r.onSGDEvent(queued);
        await(() -> !last.isEmpty());
        assertEquals(List.of(queued), last);
    }

    /**
     * Builds one framed message: a Content-Length header counted in UTF-8 bytes, a blank CRLF
     * line, then a body whose data element holds a URL-encoded name, action and data string. Each
     * é in the padding comment takes two bytes, so the byte count is larger than the char count.
     */
    static String message(String name, String data, int padding) {
        String body = "<SOAP-ENV:Envelope><!--" + "\u00e9".repeat(padding) + "--><data xsi:type=\"xsd:string\">"
                + URLEncoder.encode("name=" + name + "&amp;action=a&amp;data=" + data, StandardCharsets.UTF_8) + "</data></SOAP-ENV:Envelope>";
        return "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    @Test
    void theClientEventReaderReadsWholeMessagesAndIsReplacedOnceItEnds() throws Exception {
        int port;
        // Finds a free port by binding a socket and closing it again. getInstance then fails with
        // IOException while nothing listens, and succeeds once the helper socket is bound.
        try (ServerSocket unused = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            port = unused.getLocalPort();
        }
        assertThrows(IOException.class, () -> SGDEventReader.getInstance(port));

        try (ServerSocket helper = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            helper.setSoTimeout(5000);
            SGDEventReader reader = SGDEventReader.getInstance(port);
            List<SGDEvent> got = Collections.synchronizedList(new ArrayList<>());
            reader.addSGDListener(got::add);
            try (OutputStream out = helper.accept().getOutputStream()) {
                // Two messages go out in a single write. The first body is over 6000 bytes, so the
                // reader must read by byte length and find the second message's header right after
                // it.
                out.write((message("Long", "\u00e9t\u00e9", 3000) + message("Next", "x", 1)).getBytes(StandardCharsets.UTF_8));
                out.flush();
                await(() -> got.size() == 2);
            }
            // Closing the stream leads to a third event with a null name. After that, getInstance
            // returns a new reader in place of the one that ended.
            await(() -> got.size() == 3);
            assertEquals("Long \u00e9t\u00e9 Next x", got.get(0).getName() + " " + got.get(0).getData() + " "
                    + got.get(1).getName() + " " + got.get(1).getData());
            assertNull(got.get(2).getName());
            assertNotSame(reader, SGDEventReader.getInstance(port));
            // Accepts the connection from the replacement reader and closes it.
            helper.accept().close();
        }
    }
}
