package com.lorranix.tta.webservices.client.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.client.apis.standard.BaseRequest;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventsViewTest {

    @BeforeAll
    static void server() throws Exception {
        StandIn.start();
    }

    static Set<String> cached(EventsView view) {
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
        String client = id(view.registerClientSideEventListener("Alert", "http://127.0.0.1/h", "main", "helper1"));
        id(view.registerServerSideEventListener("Audit", "http://127.0.0.1/a", "POST", "permanent"));
        String tcc = id(view.registerTCCEventListener("Tcc"));
        id(view.registerManagedEventListener("Print", new String[] {"data"}, "webtopStatusFrame", "helper2", ""));
        assertNotNull(id(view.registerWebsocketEventListener("Socket", "client1", "main", "d")));
        assertEquals(4, view.getRegisteredEventListenersSize());
        assertTrue(view.startClientSideListener(client).contains(client));
        assertEquals(List.of(client), Collections.list(view.getStartedEventListenerIds()));

        Set<String> fromServer = listed(view);
        assertEquals(5, fromServer.size());
        assertEquals(fromServer, cached(view));
        assertEquals("helper1", view.getRegisteredEventListener(client).getAttribute("listenerid")[0]);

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
        RegisterSGDEvent alert = register(bean, "Alert");
        alert.addSGDListener(alerts::add);
        RegisterSGDEvent other = register(bean, "Other");
        other.addSGDListener(others::add);

        for (int i = 0; i < 50 && alerts.isEmpty(); i++) {
            bean.getEventsView().fireEvent("Alert", "hello");
            Thread.sleep(100);
        }
        SGDEvent event = alerts.get(0);
        assertEquals("Alert", event.getName());
        assertEquals("hello", event.getData());
        assertEquals(bean.getSessionCookie(), event.getSessionCookie());
        assertEquals("http://127.0.0.1/handler", event.getURL());
        assertEquals("statusFrame", event.getTarget());
        assertTrue(others.isEmpty());
    }

    static RegisterSGDEvent register(SessionBean bean, String name) {
        RegisterSGDEvent r = new RegisterSGDEvent();
        r.setLocator(bean.getLocator());
        r.setSessionCookie(bean.getSessionCookie());
        r.setName(name);
        r.setURL("http://127.0.0.1/handler");
        r.setTarget("statusFrame");
        r.setPort(18082);
        return r;
    }
}
