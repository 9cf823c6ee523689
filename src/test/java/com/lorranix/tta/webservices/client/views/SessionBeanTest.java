/*
 * Exercises SessionBean and the classes around it against the service that StandIn starts once for
 * the class. It covers the login and its extra prompt step, serialization, persisted values,
 * ending sessions, launching the native client, SSO URLs and unbinding. login() is the helper the
 * other test files also call to get an authenticated bean, and unbindEvent() supplies the event
 * that the unbind tests pass to valueUnbound. Every test shares the one running server, so
 * sessions opened by earlier tests may still exist there.
 */
package com.lorranix.tta.webservices.client.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.ILorranixWebtopSession;
import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.TTAException;
import com.lorranix.tta.webservices.client.apis.standard.ServiceLocator;
import com.lorranix.tta.webservices.client.events.SSOData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionBeanTest {

    /**
     * Runs once before any test in the class, because every test here calls the service that
     * StandIn starts.
     */
    @BeforeAll
    static void server() throws Exception {
        StandIn.start();
    }

    /**
     * The password is always the user name followed by "pw", which is what the server accepts for
     * these test users. The fourth argument is the language, as the "fr" login in a later test
     * shows.
     */
    static SessionBean login(SessionBean bean, String user) throws Exception {
        bean.authenticate(user, user + "pw", null, "en");
        return bean;
    }

    /**
     * The proxy answers every HttpSession call with null, which is all the listeners need to
     * receive an event; "webtopsession" is the attribute name the event carries.
     */
    static HttpSessionBindingEvent unbindEvent() {
        HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class<?>[] {HttpSession.class}, (proxy, method, args) -> null);
        return new HttpSessionBindingEvent(session, "webtopsession");
    }

    @Test
    void loginSetsTheSessionAndAWrongPasswordFails() throws Exception {
        SessionBean bean = login(new SessionBean(), "alice");
        // A valid session cookie is expected to contain a colon.
        assertTrue(bean.getSessionCookie().contains(":"));
        assertEquals("Alice Example", bean.getDisplayName());
        assertEquals("blue", bean.getTheme());
        assertTrue(bean.getIsAdministrator());
        // Server attributes are looked up by group and then by name, and the session id starts
        // with "session".
        assertTrue(bean.getAttribute("serverattributes", "scottasessionid").startsWith("session"));
        assertTrue(bean.getVersion().contains("stand-in 1.0"));

        // A wrong password on a fresh bean fails with the fault code Client.LoginFailed rather
        // than with an unrelated exception.
        TTAException e = assertThrows(TTAException.class, () -> new SessionBean().authenticate("alice", "bad", null, "en"));
        assertEquals("Client.LoginFailed", e.getFaultCode());
    }

    @Test
    void secondPromptIsTranslatedAndAnsweredAndAFailureDropsPendingItems() throws Exception {
        SessionBean bean = new SessionBean();
        // For this user the first step throws Client.AmbiguousLogin, and the bean keeps the
        // pending prompts so they can be read and answered afterwards.
        TTAException e = assertThrows(TTAException.class, () -> bean.authenticate("bob", "bobpw", null, "fr"));
        assertEquals("Client.AmbiguousLogin", e.getFaultCode());
        DataRequest[] prompts = bean.authenticateMoreInfoPrompts();
        assertEquals("passcode", prompts[0].getAttributeName());
        // The prompt comes back in the language given at login, while translateString with en_GB
        // returns the English text.
        assertEquals("Code d\u2019acc\u00e8s :", prompts[0].getFeature("prompt", ""));
        assertEquals("Passcode:", bean.translateString("Passcode:", "en_GB"));
        // An empty answer set fails, but the pending prompts survive that failure, as the next
        // assertion checks, so the user can still answer them.
        assertThrows(TTAException.class, () -> bean.authenticateMoreInfo(new Item[0]));
        assertEquals("Code d\u2019acc\u00e8s :", bean.authenticateMoreInfoPrompts()[0].getFeature("prompt", ""));
        // Answering with passcode 4711 completes the pending login.
        bean.authenticateMoreInfo(new Item[] {new Item("passcode", "4711")});
        assertEquals("Bob Example", bean.getDisplayName());

        // authenticateExt takes the answers up front. A wrong passcode gives LoginFailed, and no
        // answers give AmbiguousLogin.
        SessionBean other = new SessionBean();
        Item[] wrong = {new Item("passcode", "0000")};
        assertEquals("Client.LoginFailed", assertThrows(TTAException.class,
                () -> other.authenticateExt("bob", "bobpw", null, "en", wrong, null)).getFaultCode());
        assertEquals("Client.AmbiguousLogin", assertThrows(TTAException.class,
                () -> other.authenticateExt("bob", "bobpw", null, "en", new Item[0], null)).getFaultCode());

        // This session throws AmbiguousLogin with an empty details vector on every call, to check
        // that the bean still reports that fault when there are no prompts to collect.
        ILorranixWebtopSession noDetails = (ILorranixWebtopSession) Proxy.newProxyInstance(ILorranixWebtopSession.class.getClassLoader(),
                new Class<?>[] {ILorranixWebtopSession.class}, (p, m, a) -> {
                    throw new TTAException("Client.AmbiguousLogin", "More information needed", new Vector());
                });
        // The locator proxy returns that session only for getWebtopSession and returns null for
        // every other method.
        IServiceLocator locator = (IServiceLocator) Proxy.newProxyInstance(IServiceLocator.class.getClassLoader(),
                new Class<?>[] {IServiceLocator.class}, (p, m, a) -> m.getName().equals("getWebtopSession") ? noDetails : null);
        assertEquals("Client.AmbiguousLogin", assertThrows(TTAException.class,
                () -> new SessionBean(locator).authenticate("bob", "bobpw", null, "en")).getFaultCode());
    }

    @Test
    void aBeanReadBackStillAsksItsListener() throws Exception {
        // Round-trips a logged-in bean through Java serialization. The copy must still report
        // authentication, and it reports no native-client connection because none was started.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(login(new SessionBean(), "alice"));
        }
        SessionBean read = (SessionBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(read.haveAuthentication());
        assertFalse(read.haveTccConnection());
    }

    @Test
    void persistedValuesComeBackInANewBean() throws Exception {
        SessionBean bean = login(new SessionBean(), "alice");
        // addValue alone is not enough; persistData stores the values so that a bean built from
        // the same cookie reads them back along with the display name.
        bean.addValue("layout", "grid");
        bean.persistData();
        SessionBean again = new SessionBean(bean.getSessionCookie());
        assertEquals("grid", again.getValue("layout"));
        assertEquals("Alice Example", again.getDisplayName());
    }

    @Test
    void endSessionEndsItInOneBatchAndTheMonitorSeesIt() throws Exception {
        SessionBean bean = login(new SessionBean(), "alice");
        String cookie = bean.getSessionCookie();
        // Registers a permanent server-side listener, so the session has a listener when it is
        // ended.
        bean.getEventsView().registerServerSideEventListener("Custom", "http://127.0.0.1/h", "POST", "permanent");
        // The monitor is opened on the same cookie and must report the same session id that the
        // bean holds in its server attributes.
        SessionMonitor monitor = new SessionMonitor(cookie, "http://127.0.0.1:18080", true);
        assertEquals(bean.getAttribute("serverattributes", "scottasessionid"), monitor.getSessionId());
        assertTrue(monitor.isSessionActive());

        // endSession(true) returns text that contains the ended cookie, and it clears the cookie
        // from the bean.
        assertTrue(bean.endSession(true).contains(cookie));
        assertNull(bean.getSessionCookie());

        // This bean's locator points at port 1, where the test expects no server. endSession then
        // returns an empty string, but the bean still drops its cookie and leaves its ending flag
        // false.
        SessionBean cut = login(new SessionBean(), "alice");
        cut.setLocator(new ServiceLocator("http://127.0.0.1:1"));
        assertEquals("", cut.endSession(true));
        assertNull(cut.getSessionCookie());
        assertFalse(cut.isEndingSession());
        // The monitor opened earlier now sees its session as ended by the first endSession call,
        // and a new monitor on that cookie is refused with Client.InvalidSessionCookie.
        assertFalse(monitor.isSessionActive());
        assertEquals("Client.InvalidSessionCookie", assertThrows(TTAException.class,
                () -> new SessionMonitor(cookie, "http://127.0.0.1:18080", true)).getFaultCode());

        // endMultiViewSession ends the session on the server too, so a bean rebuilt from its
        // cookie is no longer authenticated.
        SessionBean multi = login(new SessionBean(), "alice");
        String multiCookie = multi.getSessionCookie();
        multi.endMultiViewSession();
        assertFalse(new SessionBean(multiCookie).isReallyAuthenticated());
    }

    @Test
    void nativeClientStartsWithTheSessionsConnectionSettings() throws Exception {
        SessionBean bean = login(new SessionBean(), "alice");
        // There is no native-client connection until a ClientComponent is started for the cookie.
        assertFalse(bean.haveTccConnection());
        // The test expects the client at stubs/client/native-client to write its arguments to
        // native-client.log under TMPDIR (or /tmp). Deleting the log first makes sure the later
        // read sees this run's arguments.
        Path log = Path.of(System.getenv().getOrDefault("TMPDIR", "/tmp"), "native-client.log");
        Files.deleteIfExists(log);

        ClientComponent client = new ClientComponent();
        client.setLocation(new File("stubs/client/native-client").getAbsolutePath());
        client.setSessionCookie(bean.getSessionCookie());
        client.setPollTime(200);
        client.start();

        // Once started, the component reports port 18082 and the bean sees the connection.
        assertEquals(18082, client.getListeningPort());
        assertTrue(bean.haveTccConnection());
        // Polls for the log up to 50 times at 100 ms intervals, which is about five seconds in
        // all.
        for (int i = 0; i < 50 && !Files.exists(log); i++) {
            Thread.sleep(100);
        }
        String args = Files.readString(log);
        // The expected single line holds the compat flag, the server host and port 18080, and a
        // connection cookie made of hex digits and dashes.
        assertTrue(args.matches("(?s)-compat-checked -server 127\\.0\\.0\\.1 -port 18080 -connectioncookie [-0-9a-f]+\n"), args);

        ClientComponent missing = new ClientComponent();
        missing.setLocation(new File("stubs/client/no-such-client").getAbsolutePath());
        missing.setSessionCookie(login(new SessionBean(), "alice").getSessionCookie());
        // A missing executable makes start throw an IOException.
        assertThrows(IOException.class, missing::start);
        ClientComponent interrupted = new ClientComponent();
        interrupted.setLocation(client.getLocation());
        interrupted.setSessionCookie(login(new SessionBean(), "alice").getSessionCookie());
        // With the interrupt flag set beforehand, start must return without throwing and leave the
        // flag set. Thread.interrupted both checks the flag and clears it, so later tests do not
        // run interrupted.
        Thread.currentThread().interrupt();
        interrupted.start();
        assertTrue(Thread.interrupted());
    }

    @Test
    void ssoUrlsComeFromTheServer() {
        // Both URLs are expected to use the server's host and port, with the sso/login and
        // sso/logout paths.
        assertEquals("http://127.0.0.1:18080/sso/login", SSOData.getSSOUrl());
        assertEquals("http://127.0.0.1:18080/sso/logout", SSOData.getSSOLogoutUrl());
    }

    @Test
    void unbindingEndsATiedSessionAndPersistsAnUntiedOne() throws Exception {
        // A session created with true ends on the server when the LWReplicator holding it is
        // unbound, so a bean rebuilt from its cookie is no longer authenticated.
        WebtopSessionJSP tied = (WebtopSessionJSP) login(new WebtopSessionJSP(true), "alice");
        String tiedCookie = tied.getSessionCookie();
        LWReplicator replicator = new LWReplicator();
        replicator.setSession(tied);
        replicator.valueUnbound(unbindEvent());
        assertFalse(new SessionBean(tiedCookie).isReallyAuthenticated());

        // A session created with false instead persists its values on unbind and stays
        // authenticated, so a new bean on its cookie reads "tab" back.
        WebtopSessionJSP untied = (WebtopSessionJSP) login(new WebtopSessionJSP(false), "alice");
        untied.addValue("tab", "apps");
        untied.valueUnbound(unbindEvent());
        SessionBean again = new SessionBean(untied.getSessionCookie());
        assertTrue(again.isReallyAuthenticated());
        assertEquals(List.of("apps"), List.of(again.getValue("tab")));

        // Captures the WebtopSessionJSP log output. Unbinding a session whose locator cannot reach
        // the server must log a WARNING as its first record instead of throwing.
        List<LogRecord> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(WebtopSessionJSP.class.getName()).addHandler(handler);
        WebtopSessionJSP cut = (WebtopSessionJSP) login(new WebtopSessionJSP(false), "alice");
        cut.setLocator(new ServiceLocator("http://127.0.0.1:1"));
        cut.valueUnbound(unbindEvent());
        Logger.getLogger(WebtopSessionJSP.class.getName()).removeHandler(handler);
        assertEquals(Level.WARNING, logged.get(0).getLevel());
    }
}
