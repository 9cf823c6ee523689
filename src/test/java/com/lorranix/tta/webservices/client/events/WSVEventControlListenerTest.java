package com.lorranix.tta.webservices.client.events;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.client.views.EventsView;
import com.lorranix.tta.webservices.client.views.SessionBean;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.Test;

class WSVEventControlListenerTest {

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
        new WSVEventControlListener().sessionCreated(sessionEvent());

        SessionBean bean = new SessionBean();
        bean.authenticate("alice", "alicepw", null, "en");
        EventsView events = bean.getEventsView();
        events.registerManagedEventListener("Print", new String[] {"data"}, "webtopStatusFrame", "helper-managed", "");
        String drained = "";
        for (int i = 0; i < 50 && !drained.contains("<event>"); i++) {
            events.fireEvent("Print", "type=Print&null");
            Thread.sleep(100);
            drained = EventsView.drainEvents("helper-managed");
        }
        assertTrue(drained.contains("<event><jsp>opt.jsp</jsp><data>type=Print&amp;null</data><target>webtopStatusFrame</target></event>"), drained);
    }
}
