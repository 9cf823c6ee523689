package com.lorranix.tta.webservices.client.apis.standard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.ResponseObject;
import com.lorranix.tta.webservices.ServiceLocatorHolder;
import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.TTAException;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceClientsTest {

    /**
     * The shared locator. Tests that need other settings build their own ServiceLocator instead.
     */
    private static final IServiceLocator LOCATOR = ServiceLocatorHolder.getLocator();
    /**
     * Set once by login and read by the tests that follow.
     */
    private static String cookie;

    @BeforeAll
    static void login() throws Exception {
        StandIn.start();
        IResponse r = parse(LOCATOR.getWebtopSession().authenticate("alice", "alicepw", null, "en"));
        cookie = r.getAttribute("scottasessioncookie")[0];
    }

    private static IResponse parse(String xml) {
        return new ResponseParser().parse(xml);
    }

    /**
     * Returns the first value of attr from each child of the parsed reply, in the order
     * getChildren yields them.
     */
    private static List<String> names(String xml, String attr) {
        List<String> out = new ArrayList<>();
        for (Object o : Collections.list(parse(xml).getChildren())) {
            out.add(((IResponse) o).getAttribute(attr)[0]);
        }
        return out;
    }

    @Test
    void webtopSessionLogsInLooksUpAndRefusesABadPassword() throws Exception {
        // The reply's first child is the session, and that session's first child is the
        // serverattributes element holding the owner.
        IResponse session = (IResponse) parse(LOCATOR.getWebtopSession().lookupSession(cookie,
                new String[] {"serverattributes:scottasessionowner"})).getChildren().nextElement();
        IResponse server = (IResponse) session.getChildren().nextElement();
        assertEquals("serverattributes", server.getElementName());
        assertEquals("alice", server.getAttribute("scottasessionowner")[0]);

        TTAException e = assertThrows(TTAException.class,
                () -> new ServiceLocator("http://127.0.0.1:18080/").getWebtopSession().authenticate("alice", "wrong", null, null));
        assertEquals("Client.LoginFailed", e.getFaultCode());
    }

    @Test
    void aGatewayCarriesTheServersCookiesAndRequestsDeclareTheirCharset() throws Exception {
        List<String> contentTypes = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port, which is read back below through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Records the Content-Type of each request, so the test can check both the charset and
            // how many requests arrived.
            contentTypes.add(ex.getRequestHeaders().getFirst("Content-Type"));
            // The body is encoded as UTF-8 and contains é, so the assertion on "café" checks that
            // the reply is decoded in that charset.
            byte[] reply = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns1:runCommandResponse xmlns:ns1=\"urn:admin\"><return>caf\u00e9</return></ns1:runCommandResponse>"
                    + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc");
            // The length is the byte count, not the char count, because é takes two bytes in
            // UTF-8.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            ServiceLocator gateway = new ServiceLocator("http://127.0.0.1:" + server.getAddress().getPort());
            // With gateway mode on, the Set-Cookie value from the reply is expected back from
            // getRequestCookies.
            gateway.setGatewayEnabled(true);
            assertEquals("caf\u00e9", gateway.getAdmin().runCommand("ck", "version", "", new String[0]));
            assertArrayEquals(new String[] {"JSESSIONID=abc"}, gateway.getRequestCookies());
            // A one-entry list also asserts that exactly one request reached the server.
            assertEquals(List.of("text/xml; charset=utf-8"), contentTypes);
        } finally {
            // In finally, so a failed assertion still stops the server. stop(0) does not wait for
            // exchanges to finish.
            server.stop(0);
        }
    }

    @Test
    void contentSessionsAndPrintJobs() throws Exception {
        assertEquals(4, names(LOCATOR.getWebtopContent().searchWebtopContent(cookie, "(objectclass=*)", new String[] {"cn"}), "cn").size());

        var es = LOCATOR.getEmulatorSession();
        // Starts an Editor session and reads its id. The owner search must then include that id,
        // and after endSession a search over all ids must not.
        String id = names(es.startSession(cookie, "o=apps/cn=Editor", new Item[0]), "scottasessionid").get(0);
        assertTrue(names(es.search(cookie, "(scottasessionowner=alice)", new String[] {"scottasessionid"}), "scottasessionid").contains(id));
        es.endSession(cookie, id);
        assertTrue(!names(es.search(cookie, "(scottasessionid=*)", null), "scottasessionid").contains(id));

        var print = LOCATOR.getPrint();
        List<String> jobs = names(print.search(cookie, "(scottaprintusername=alice)", null), "scottaprinttfnname");
        // The total from countJobs must equal the number of jobs found for alice, both before and
        // after one job is cancelled. jobs.get(0) needs at least one job to exist.
        assertEquals(Integer.toString(jobs.size()), parse(print.countJobs(cookie)).getAttribute("total")[0]);
        print.cancelJobs(cookie, new String[] {jobs.get(0)});
        assertEquals(Integer.toString(jobs.size() - 1), parse(print.countJobs(cookie)).getAttribute("total")[0]);
    }

    @Test
    void eventsUserPrefsAndBatch() throws Exception {
        var event = LOCATOR.getEvent();
        // Registering returns the new listener id, which must appear in listEventListeners until
        // it is deregistered.
        String id = parse(event.registerTCCEventListener(cookie, "Tcc")).getAttribute("eventlistenerid")[0];
        assertTrue(names(event.listEventListeners(cookie), "eventlistenerid").contains(id));
        event.deregisterEventListeners(cookie, new String[] {id});
        assertTrue(!names(event.listEventListeners(cookie), "eventlistenerid").contains(id));

        // Stores a non-ASCII preference and reads it back, checking that é survives the round
        // trip.
        LOCATOR.getUser().modifyPrefs(cookie, new Item[] {new Item("layout", "caf\u00e9")});
        assertEquals("caf\u00e9", parse(LOCATOR.getUser().lookupPrefs(cookie, new String[] {"layout"})).getAttribute("layout")[0]);

        // Builds a two-request batch by hand: a valid lookupUser, and a lookupSession with an
        // unknown cookie. The batch returns one ResponseObject per request, and the failing one is
        // marked as a fault instead of failing the whole call.
        RequestObject lookup = new RequestObject();
        lookup.setUrnName(BaseRequest.generateNamespace("user"));
        lookup.setMethodName("lookupUser");
        lookup.setParameters(new Object[] {cookie, new String[] {"cn"}});
        RequestObject bad = new RequestObject();
        bad.setUrnName(BaseRequest.generateNamespace("webtopsession"));
        bad.setMethodName("lookupSession");
        bad.setParameters(new Object[] {"no-such-cookie", new String[0]});
        ResponseObject[] out = LOCATOR.getUtility().sendBatchRequest(cookie, new RequestObject[] {lookup, bad});
        assertEquals(2, out.length);
        assertEquals("Alice Example", parse(out[0].getXML()).getAttribute("cn")[0]);
        assertTrue(out[1].getIsFault());
        // Only the loopback prefix of SSO_URL is checked.
        assertTrue(parse(LOCATOR.getUtility().initSSO()).getAttribute("SSO_URL")[0].startsWith("http://127.0.0.1:"));
    }

    @Test
    void datastoreAdminExternalAuthAndGateway() throws Exception {
        var ds = LOCATOR.getDatastore();
        // Creates lp1 under o=printers, finds it through a wildcard filter on location, and
        // deletes it. After that, no entry with a location is left.
        ds.create(cookie, "o=printers/cn=lp1", new Item[] {new Item("location", "hall")});
        assertEquals(List.of("hall"), names(ds.search(cookie, "o=printers", new String[] {"location"}, "(location=ha*)", "cn"), "location"));
        ds.delete(cookie, "o=printers/cn=lp1", false);
        assertEquals("0", parse(ds.count(cookie, "o=printers", "(location=*)", "cn")).getAttribute("total")[0]);

        assertEquals("stand-in 1.0", parse(LOCATOR.getAdmin().runCommand(cookie, "version", "", new String[0])).getAttribute("version")[0]);

        // A separate locator carries credentials stored under the ILorranixExternalAuth interface
        // name. setSessionIdentity succeeds with it, while the shared locator, which has no such
        // credentials, gets Client.LoginFailed.
        ServiceLocator withIdentity = new ServiceLocator();
        withIdentity.setUsername(com.lorranix.tta.webservices.ILorranixExternalAuth.class.getName(), "proxyuser");
        withIdentity.setPassword(com.lorranix.tta.webservices.ILorranixExternalAuth.class.getName(), "proxypass");
        assertTrue(parse(withIdentity.getExternalAuth().setSessionIdentity("alice", "basic", "default"))
                .getAttribute("scottasessioncookie")[0].contains(":"));
        TTAException refused = assertThrows(TTAException.class, () -> LOCATOR.getExternalAuth().setSessionIdentity("alice", "basic", "default"));
        assertEquals("Client.LoginFailed", refused.getFaultCode());

        assertEquals("deploy", parse(LOCATOR.getGateway().deploy(cookie, "/app", "http", "127.0.0.1")).getAttribute("operation")[0]);
    }

    @Test
    void recordedRequestAndServerDown() throws Exception {
        // A new UserRequest records nothing by default, so getRequestXML returns "<Not recorded>"
        // until setRecordRequest(true) is called.
        UserRequest user = new UserRequest(new ServiceLocator());
        assertEquals("<Not recorded>", user.getRequestXML());
        user.setRecordRequest(true);
        user.lookupUser(cookie, new String[] {"cn"});
        // The recorded XML doubles as the assertion message, so a failure shows what was sent.
        assertTrue(user.getRequestXML().contains("<ns1:lookupUser"), user.getRequestXML());

        // The test relies on nothing listening on loopback port 1. The failed connection surfaces
        // as a TTAException with fault code Server.Failed.
        TTAException down = assertThrows(TTAException.class,
                () -> new ServiceLocator("http://127.0.0.1:1").getAdmin().runCommand(cookie, "version", "", new String[0]));
        assertEquals("Server.Failed", down.getFaultCode());
    }
}
