/*
 * Stand-in for the web-services server this library talks to. The real server launches
 * applications on other machines and is not rebuilt here: this is a small in-memory server on
 * 127.0.0.1 that answers the SOAP calls, the JServer event socket and the native client's local
 * event port in the shapes the library parses, from a little seed state (two users, one of them
 * asked for a second prompt; webtop items in two groups; print jobs), keeping what calls change.
 *
 * Run: java stubs/server/standin/StandInServer.java [httpPort [jserverPort [clientEventPort]]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {

    public static final int HTTP_PORT = 18080;
    public static final int JSERVER_PORT = 18081;
    public static final int CLIENT_EVENT_PORT = 18082;
    static final String TTA_NS = "http://xml.vendor.example/2001/soapreply.xsd";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String[] GROUPS = {"serverattributes", "applicationattributes", "clientattributes", "connectionattributes"};

    private final HttpServer http;
    private final ServerSocket jserver;
    private final ServerSocket clientPort;
    private final String proxyUser = "proxyuser";
    private final String proxyPass = "proxypass";
    private int counter;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> sessions = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, String>> webtopItems = new ArrayList<>();
    private final Map<String, Map<String, String>> emulatorSessions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> printJobs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> listeners = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> datastore = new LinkedHashMap<>();
    private final List<OutputStream> jserverClients = new ArrayList<>();
    private final Map<String, OutputStream> clientHelpers = new HashMap<>();

    static class User {
        String password, cn, theme, admin, promptAttr, promptAnswer;
        Map<String, String> prefs = new LinkedHashMap<>();
    }

    static class Fault extends RuntimeException {
        final String code;
        final String detail;

        Fault(String code, String text, String detail) {
            super(text);
            this.code = code;
            this.detail = detail;
        }
    }

    /** The parameters of one call: position i holds the elements named in{i}, or, in a batch, one nested element. */
    static class Req {
        final String service;
        final String op;
        final List<List<Element>> pos = new ArrayList<>();
        final boolean batch;

        Req(String service, String op, boolean batch) {
            this.service = service;
            this.op = op;
            this.batch = batch;
        }

        String s(int i) {
            return i < pos.size() ? pos.get(i).get(0).getTextContent() : null;
        }

        List<String> arr(int i) {
            List<String> out = new ArrayList<>();
            for (int p = i; p < pos.size() && (batch || p == i); p++) {
                for (Element e : pos.get(p)) {
                    if (!e.getTextContent().isEmpty()) {
                        out.add(e.getTextContent());
                    }
                }
            }
            return out;
        }

        Map<String, String> items() {
            Map<String, String> out = new LinkedHashMap<>();
            for (List<Element> l : pos) {
                for (Element e : l) {
                    Element k = child(e, "key");
                    if (k != null) {
                        Element v = child(e, "value");
                        out.put(k.getTextContent(), v == null ? "" : v.getTextContent());
                    }
                }
            }
            return out;
        }
    }

    public StandInServer(int port, int jserverPort, int clientEventPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        seed();
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        http.createContext("/soap/services/document/", this::handle);
        jserver = new ServerSocket(jserverPort, 50, lo);
        clientPort = new ServerSocket(clientEventPort, 50, lo);
        http.start();
        accept(jserver, this::jserverClient);
        accept(clientPort, this::clientHelper);
    }

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : HTTP_PORT;
        int j = args.length > 1 ? Integer.parseInt(args[1]) : JSERVER_PORT;
        int c = args.length > 2 ? Integer.parseInt(args[2]) : CLIENT_EVENT_PORT;
        new StandInServer(p, j, c);
        System.out.println("Stand-in server on http://127.0.0.1:" + p + "/soap/services/document/, JServer port " + j
                + ", client event port " + c);
    }

    public void stop() throws IOException {
        http.stop(0);
        jserver.close();
        clientPort.close();
    }

    private void seed() {
        user("alice", "alicepw", "Alice Example", "blue", "true", null, null);
        user("bob", "bobpw", "Bob Example", "green", "false", "passcode", "4711");
        item("o=apps/cn=Calculator", "Calculator", "scottaapplication", "newbrowser", "Office");
        item("o=apps/cn=Editor", "Editor", "scottaapplication", "newbrowser", "Office");
        item("o=apps/cn=Terminal", "Terminal", "scottacharacterapplication", "newbrowser", "Tools");
        item("o=apps/cn=Manual", "Manual", "scottahtmldocument", "mainbrowser", "Tools");
        job("alice", "report.txt");
        job("alice", "slides.pdf");
        job("bob", "notes.txt");
        job("bob", "plan.txt");
    }

    private void user(String name, String pw, String cn, String theme, String admin, String promptAttr, String answer) {
        User u = new User();
        u.password = pw;
        u.cn = cn;
        u.theme = theme;
        u.admin = admin;
        u.promptAttr = promptAttr;
        u.promptAnswer = answer;
        users.put(name, u);
    }

    private void item(String name, String cn, String objectclass, String placement, String group) {
        webtopItems.add(map("scottawebtopobjectname", name, "cn", cn, "objectclass", objectclass,
                "scottaapplicationplacement", placement, "scottawebtopobjectsources", group));
    }

    private void job(String owner, String doc) {
        String id = "job" + (++counter);
        printJobs.put(id, map("scottaprinttfnname", id, "scottaprintusername", owner, "scottaprintjobname", doc,
                "scottaprintstatus", "queued"));
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        String service = ex.getRequestURI().getPath().replaceAll(".*/", "");
        String reply;
        try {
            Document doc = parse(ex.getRequestBody().readAllBytes());
            Element call = firstChild(child(doc.getDocumentElement(), "Body"));
            Req req = new Req(service, call.getLocalName(), false);
            Map<String, List<Element>> byName = new LinkedHashMap<>();
            for (Element e : children(call)) {
                byName.computeIfAbsent(e.getLocalName(), k -> new ArrayList<>()).add(e);
            }
            req.pos.addAll(byName.values());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (req.op.equals("sendBatchRequest")) {
                    reply = envelope("<ns1:sendBatchResponse xmlns:ns1=\"urn:utility\" xmlns:xsi="
                            + "\"http://www.w3.org/2001/XMLSchema-instance\"><return xsi:type=\"ns1:ArrayOfResponseObject\">"
                            + batch(req) + "</return></ns1:sendBatchResponse>");
                } else {
                    reply = envelope("<ns1:" + req.op + "Response xmlns:ns1=\"urn:" + service + "\"><return>"
                            + esc(dispatch(req, auth)) + "</return></ns1:" + req.op + "Response>");
                }
            }
        } catch (Fault f) {
            reply = envelope("<soapenv:Fault><faultcode>soapenv:" + f.code + "</faultcode><faultstring>" + esc(f.getMessage())
                    + "</faultstring><detail><string>" + esc(f.detail == null ? f.getMessage() : f.detail)
                    + "</string></detail></soapenv:Fault>");
        } catch (Exception e) {
            reply = envelope("<soapenv:Fault><faultcode>soapenv:Server.BadRequest</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring><detail><string>" + esc(String.valueOf(e)) + "</string></detail></soapenv:Fault>");
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String batch(Req outer) {
        StringBuilder sb = new StringBuilder();
        for (Element ro : outer.pos.size() > 1 ? outer.pos.get(1) : List.<Element>of()) {
            String urn = child(ro, "urnName").getTextContent();
            Req req = new Req(urn.substring(urn.lastIndexOf('/') + 1), child(ro, "methodName").getTextContent(), true);
            for (Element p : children(child(ro, "parameters"))) {
                req.pos.add(List.of(p));
            }
            String xml;
            boolean fault = false;
            try {
                xml = dispatch(req, null);
            } catch (Fault f) {
                xml = f.code;
                fault = true;
            }
            sb.append("<return><XML>").append(esc(xml)).append("</XML><isFault>").append(fault).append("</isFault></return>");
        }
        return sb.toString();
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
                + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        return out;
    }

    static Element firstChild(Element e) {
        return children(e).get(0);
    }

    static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (name.equals(c.getLocalName())) {
                return c;
            }
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- reply trees ----

    static String resp(String body) {
        return "<tta:response xmlns:tta=\"" + TTA_NS + "\">" + body + "</tta:response>";
    }

    static String attr(String name, String value) {
        return "<attr name=\"" + esc(name) + "\">" + esc(value == null ? "" : value) + "</attr>";
    }

    static String attrs(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        m.forEach((k, v) -> sb.append(attr(k, v)));
        return sb.toString();
    }

    static String obj(String name, String body) {
        return "<obj name=\"" + esc(name) + "\">" + body + "</obj>";
    }

    static String objs(String name, Collection<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        list.forEach(m -> sb.append(obj(name, attrs(m))));
        return sb.toString();
    }

    // ---- LDAP-style filters: (&..) (|..) (!..) (attr=value) with * and \xx escapes ----

    static boolean matches(String filter, Map<String, String> o) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        String f = filter.trim();
        if (f.startsWith("(") && f.endsWith(")")) {
            f = f.substring(1, f.length() - 1);
        }
        char c = f.charAt(0);
        if (c == '&' || c == '|') {
            boolean any = false;
            boolean all = true;
            int depth = 0;
            int start = 1;
            for (int i = 1; i < f.length(); i++) {
                if (f.charAt(i) == '(' && depth++ == 0) {
                    start = i;
                } else if (f.charAt(i) == ')' && --depth == 0) {
                    boolean m = matches(f.substring(start, i + 1), o);
                    any |= m;
                    all &= m;
                }
            }
            return c == '&' ? all : any;
        }
        if (c == '!') {
            return !matches(f.substring(1), o);
        }
        int eq = f.indexOf('=');
        String have = o.get(f.substring(0, eq).trim());
        StringBuilder regex = new StringBuilder();
        for (String part : f.substring(eq + 1).split("\\*", -1)) {
            StringBuilder lit = new StringBuilder();
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) == '\\' && i + 2 < part.length()) {
                    lit.append((char) Integer.parseInt(part.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    lit.append(part.charAt(i));
                }
            }
            regex.append(Pattern.quote(lit.toString())).append(".*");
        }
        regex.setLength(regex.length() - 2);
        return have != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(have).matches();
    }

    // ---- services ----

    private String dispatch(Req r, String auth) {
        switch (r.service + "." + r.op) {
            case "webtopsession.authenticate":
            case "webtopsession.authenticateExt":
                return login(r.s(0), r.s(1), r.items());
            case "webtopsession.lookupSession":
                return resp(obj("webtopsession", groups(session(r.s(0)), r.arr(1))));
            case "webtopsession.modifySession":
                session(r.s(0)).get("applicationattributes").putAll(r.items());
                return resp(obj("webtopsession", groups(session(r.s(0)), List.of())));
            case "webtopsession.endSession":
            case "webtopsession.endMultiViewSession":
                endSession(r.s(0));
                return resp(attr("ended", r.s(0)));
            case "webtopsession.startTCC": {
                Map<String, String> conn = session(r.s(0)).get("connectionattributes");
                conn.putAll(map("server", "127.0.0.1", "port", Integer.toString(http.getAddress().getPort()),
                        "connectioncookie", UUID.randomUUID().toString(), "tccconnection", "true",
                        "tccport", Integer.toString(clientPort.getLocalPort())));
                return resp(attrs(conn) + attr("codefragment", "<!-- native client started -->"));
            }
            case "webtopsession.getSessionToken": {
                session(r.s(0));
                String token = "tok" + (++counter);
                tokens.put(token, r.s(0));
                return resp(attr("sessiontoken", token));
            }
            case "webtopsession.getSessionCookie":
                if (!tokens.containsKey(r.s(0))) {
                    throw new Fault("Client.InvalidSessionToken", "Unknown session token", null);
                }
                return resp(attr("scottasessioncookie", tokens.get(r.s(0))));
            case "webtopcontent.searchWebtopContent":
                return resp(objs("webtopitem", items(r.s(1), null)));
            case "webtopcontent.searchWebtopContentHierarchy":
                return hierarchy(r);
            case "webtopcontent.lookupWebtopItems": {
                List<Map<String, String>> found = new ArrayList<>();
                for (String name : r.arr(1)) {
                    found.addAll(items("(scottawebtopobjectname=" + name.replace("*", "\\2a") + ")", null));
                }
                return resp(objs("webtopitem", found));
            }
            case "emulatorsession.startSession":
            case "emulatorsession.startSessionInPlace":
                return startEmulatorSession(r);
            case "emulatorsession.search":
                return resp(objs("emulatorsession", select(emulatorSessions.values(), r.s(1))));
            case "emulatorsession.lookupSessions":
                return resp(objs("emulatorsession", pick(emulatorSessions, r.arr(1))));
            case "emulatorsession.suspendSession":
                return resp(objs("emulatorsession", List.of(emulator(r.s(1), "suspended"))));
            case "emulatorsession.resumeSession":
                return resp(objs("emulatorsession", List.of(emulator(r.s(1), "running"))));
            case "emulatorsession.resumeSessionInPlace":
                emulator(r.s(1), "running");
                return resp(attr("codefragment", "<!-- resumed " + r.s(1) + " -->"));
            case "emulatorsession.endSession":
                emulator(r.s(1), "ended");
                emulatorSessions.remove(r.s(1));
                return resp(attr("ended", r.s(1)));
            case "emulatorsession.endSessions":
                emulatorSessions.keySet().removeAll(r.arr(1));
                return resp(attr("ended", String.join(",", r.arr(1))));
            case "print.search":
                return resp(objs("printjob", select(printJobs.values(), r.s(1))));
            case "print.lookupJobs":
                return resp(objs("printjob", pick(printJobs, r.arr(1))));
            case "print.countJobs":
                return resp(attr("total", Integer.toString(ownJobs(r.s(0)).size())));
            case "print.cancelJobs":
            case "print.printJobs":
                printJobs.keySet().removeAll(r.arr(1));
                return resp(attr("done", String.join(",", r.arr(1))));
            case "print.cancelAllJobs":
            case "print.printAllJobs":
                printJobs.keySet().removeAll(ownJobs(r.s(0)));
                return resp(attr("done", "all"));
            case "event.registerClientSideEventListener":
                return register(r, "client", map("eventname", r.s(1), "handlerurl", r.s(2), "target", r.s(3), "listenerid", r.s(4)));
            case "event.registerServerSideEventListener":
                return register(r, "server", map("eventname", r.s(1), "handlerurl", r.s(2), "method", r.s(3), "connectiontype", r.s(4)));
            case "event.registerTCCEventListener":
                return register(r, "tcc", map("eventname", r.s(1)));
            case "event.registerWebsocketEventListener":
                return register(r, "websocket", map("eventname", r.s(1), "listenerid", r.s(2), "target", r.s(3)));
            case "event.registerManagedEventListener":
                return register(r, "managed", map("eventname", r.s(1), "target", r.s(3), "listenerid", r.s(4)));
            case "event.listEventListeners": {
                List<Map<String, String>> own = new ArrayList<>();
                listeners.forEach((id, l) -> {
                    if (l.get("session").equals(r.s(0))) {
                        Map<String, String> m = new LinkedHashMap<>(l);
                        m.remove("session");
                        m.put("eventlistenerid", id);
                        own.add(m);
                    }
                });
                return resp(objs("eventlistener", own));
            }
            case "event.deregisterEventListeners":
                return deregister(r, "id", r.arr(1));
            case "event.deregisterNamedEventListeners":
                return deregister(r, "eventname", r.arr(1));
            case "event.deregisterAllEventListeners":
                return deregister(r, null, null);
            case "event.startClientSideListener":
                return resp(attr("codefragment", "<!-- client-side listener " + r.s(1) + " -->"));
            case "event.fireEvent":
                return resp(attr("delivered", Integer.toString(fire(r.s(0), r.s(1), "fire", r.s(2), null))));
            case "event.sendClientSideMessage":
                return resp(attr("delivered", Integer.toString(fire(r.s(0), r.s(1), r.s(3), r.s(4), r.s(2)))));
            case "user.lookupUser": {
                User u = users.get(owner(r.s(0)));
                return resp(attr("cn", u.cn) + attr("scottatheme", u.theme));
            }
            case "user.lookupPrefs": {
                Map<String, String> prefs = new LinkedHashMap<>(users.get(owner(r.s(0))).prefs);
                List<String> wanted = r.arr(1);
                prefs.keySet().removeIf(k -> !wanted.isEmpty() && !wanted.contains(k));
                return resp(attrs(prefs));
            }
            case "user.modifyPrefs": {
                Map<String, String> prefs = users.get(owner(r.s(0))).prefs;
                prefs.putAll(r.items());
                return resp(attrs(prefs));
            }
            case "utility.initSSO": {
                String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/sso/";
                return resp(attr("SSO_URL", base + "login") + attr("SSO_LOGOUT_URL", base + "logout"));
            }
            case "datastore.create":
            case "datastore.modify":
            case "datastore.modifyReplace":
                datastore.computeIfAbsent(r.s(1), k -> map("name", k)).putAll(r.items());
                return resp(obj("object", attrs(datastore.get(r.s(1)))));
            case "datastore.lookup":
                return resp(objs("object", pick(datastore, List.of(r.s(1)))));
            case "datastore.search":
                return resp(objs("object", select(datastore.values(), r.s(3))));
            case "datastore.count":
                return resp(attr("total", Integer.toString(select(datastore.values(), r.s(2)).size())));
            case "datastore.rename": {
                Map<String, String> o = datastore.remove(r.s(1));
                if (o == null) {
                    throw new Fault("Client.NoSuchObject", "No object " + r.s(1), null);
                }
                o.put("name", r.s(2));
                datastore.put(r.s(2), o);
                return resp(obj("object", attrs(o)));
            }
            case "datastore.delete":
            case "datastore.deleteObjects":
                datastore.keySet().removeAll(r.arr(1));
                return resp(attr("deleted", String.join(",", r.arr(1))));
            case "admin.runCommand":
                if ("version".equals(r.s(1))) {
                    return resp(attr("version", "stand-in 1.0"));
                }
                throw new Fault("Client.UnknownCommand", "Unknown command " + r.s(1), null);
            case "externalauth.setSessionIdentity": {
                String expected = "Basic " + Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPass).getBytes(StandardCharsets.UTF_8));
                if (!expected.equals(auth) || !users.containsKey(r.s(0))) {
                    throw new Fault("Client.LoginFailed", "External identity refused", null);
                }
                return newSession(r.s(0));
            }
            default: {
                StringBuilder echo = new StringBuilder(attr("operation", r.op));
                for (int i = 0; i < r.pos.size(); i++) {
                    echo.append(attr("in" + i, String.join(",", r.arr(i))));
                }
                return resp(echo.toString());
            }
        }
    }

    private String login(String name, String password, Map<String, String> items) {
        User u = users.get(name);
        if (u == null || !u.password.equals(password)) {
            throw new Fault("Client.LoginFailed", "Login failed", null);
        }
        if (u.promptAttr != null && !u.promptAnswer.equals(items.get(u.promptAttr))) {
            if (items.containsKey(u.promptAttr)) {
                throw new Fault("Client.LoginFailed", "Login failed", null);
            }
            throw new Fault("Client.AmbiguousLogin", "More information needed", resp(
                    obj("additionalcreds", obj(u.promptAttr, attr("attrname", u.promptAttr) + attr("prompt", "Passcode:")))
                    + obj("logincontext", attr("logintoken", "lt" + (++counter)))));
        }
        return newSession(name);
    }

    private String newSession(String name) {
        User u = users.get(name);
        int n = ++counter;
        String cookie = "sc" + UUID.randomUUID().toString().replace("-", "") + ":view" + n;
        Map<String, Map<String, String>> s = new LinkedHashMap<>();
        s.put("serverattributes", map("scottasessionid", "session" + n, "scottasessionowner", name,
                "scottasessiontemplateowner", name));
        s.put("applicationattributes", map("cn", u.cn, "scottatheme", u.theme, "clientprintqueue", "running"));
        s.put("clientattributes", map("scottaclientlanguage", "en"));
        s.put("connectionattributes", map("tccconnection", "false"));
        sessions.put(cookie, s);
        return resp(attr("scottasessioncookie", cookie) + attr("cn", u.cn) + attr("isadministrator", u.admin)
                + obj("webtopsession", groups(s, List.of())));
    }

    private Map<String, Map<String, String>> session(String cookie) {
        Map<String, Map<String, String>> s = sessions.get(cookie);
        if (s == null) {
            throw new Fault("Client.InvalidSessionCookie", "Unknown session cookie", null);
        }
        return s;
    }

    private String owner(String cookie) {
        return session(cookie).get("serverattributes").get("scottasessionowner");
    }

    private void endSession(String cookie) {
        session(cookie);
        sessions.remove(cookie);
        listeners.values().removeIf(l -> l.get("session").equals(cookie));
    }

    /** Groups holding the asked attributes: "group:attr", a bare attribute name or a group name; none asked means all. */
    private static String groups(Map<String, Map<String, String>> s, List<String> asked) {
        StringBuilder sb = new StringBuilder();
        for (String g : GROUPS) {
            Map<String, String> m = new LinkedHashMap<>();
            s.get(g).forEach((k, v) -> {
                if (asked.isEmpty() || asked.contains(g) || asked.contains(g + ":" + k) || asked.contains(k)) {
                    m.put(k, v);
                }
            });
            if (!m.isEmpty() || asked.contains(g)) {
                sb.append(obj(g, attrs(m)));
            }
        }
        return sb.toString();
    }

    private List<Map<String, String>> items(String filter, String group) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> i : webtopItems) {
            if (matches(filter, i) && (group == null || group.equals(i.get("scottawebtopobjectsources")))) {
                out.add(i);
            }
        }
        return out;
    }

    private String hierarchy(Req r) {
        List<String> groupNames = new ArrayList<>();
        webtopItems.forEach(i -> {
            if (!groupNames.contains(i.get("scottawebtopobjectsources"))) {
                groupNames.add(i.get("scottawebtopobjectsources"));
            }
        });
        // The groups named at the top come first, holding their items; the others follow empty.
        List<String> top = r.pos.size() > 3 ? r.arr(3) : List.of();
        groupNames.sort((a, b) -> Boolean.compare(!top.contains(a), !top.contains(b)));
        StringBuilder sb = new StringBuilder();
        for (String g : groupNames) {
            sb.append(obj("webtopgroup", attr("groupname", g) + attr("isopen", top.contains(g) ? "open" : "closed")
                    + (top.contains(g) ? objs("webtopitem", items(r.s(1), g)) : "")));
        }
        return resp(sb.toString());
    }

    static List<Map<String, String>> select(Collection<Map<String, String>> all, String filter) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : all) {
            if (matches(filter, m)) {
                out.add(m);
            }
        }
        return out;
    }

    static List<Map<String, String>> pick(Map<String, Map<String, String>> all, List<String> keys) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String k : keys) {
            if (all.containsKey(k)) {
                out.add(all.get(k));
            }
        }
        return out;
    }

    private String startEmulatorSession(Req r) {
        String id = "es" + (++counter);
        emulatorSessions.put(id, map("scottasessionid", id, "scottasessionappname", r.s(1),
                "scottasessionlaunchtime", Integer.toString(1000 + counter), "scottasessionowner", owner(r.s(0)),
                "scottasessionresumable", "always", "scottasessionstatus", "running"));
        if (r.op.equals("startSessionInPlace")) {
            return resp(attr("codefragment", "<!-- started " + id + " -->"));
        }
        return resp(obj("emulatorsession", attrs(emulatorSessions.get(id))));
    }

    private Map<String, String> emulator(String id, String status) {
        Map<String, String> es = emulatorSessions.get(id);
        if (es == null) {
            throw new Fault("Client.NoSuchSession", "No emulator session " + id, null);
        }
        es.put("scottasessionstatus", status);
        return es;
    }

    private List<String> ownJobs(String cookie) {
        String owner = owner(cookie);
        List<String> out = new ArrayList<>();
        printJobs.forEach((id, j) -> {
            if (owner.equals(j.get("scottaprintusername"))) {
                out.add(id);
            }
        });
        return out;
    }

    private String register(Req r, String type, Map<String, String> l) {
        session(r.s(0));
        String id = "listener" + (++counter);
        l.values().removeIf(v -> v == null);
        l.put("connectiontype", l.getOrDefault("connectiontype", type));
        l.put("session", r.s(0));
        listeners.put(id, l);
        return resp(attr("eventlistenerid", id));
    }

    private String deregister(Req r, String key, List<String> values) {
        session(r.s(0));
        int before = listeners.size();
        listeners.entrySet().removeIf(e -> e.getValue().get("session").equals(r.s(0))
                && (key == null || values.contains(key.equals("id") ? e.getKey() : e.getValue().get(key))));
        return resp(attr("deregistered", Integer.toString(before - listeners.size())));
    }

    /** Pushes an event to the session's managed and client-side listeners for that name; gives how many got it. */
    private int fire(String cookie, String name, String action, String data, String clientId) {
        session(cookie);
        int n = 0;
        for (Map<String, String> l : listeners.values()) {
            if (!l.get("eventname").equals(name) || !l.get("session").equals(cookie)) {
                continue;
            }
            String helper = l.get("listenerid");
            if (l.get("connectiontype").equals("managed")) {
                String body = envelope("<ns1:fireEvent xmlns:ns1=\"urn:event\"><helperid>" + esc(helper) + "</helperid><frame>"
                        + esc(l.getOrDefault("target", "webtopStatusFrame")) + "</frame><name>" + esc(name) + "</name><data>"
                        + esc(data == null ? "" : data) + "</data></ns1:fireEvent>");
                for (Iterator<OutputStream> it = jserverClients.iterator(); it.hasNext();) {
                    n += send(it, it.next(), "Content-Length: " + body.length() + "\n\n" + body);
                }
            } else if (l.get("connectiontype").equals("client") && clientHelpers.containsKey(helper)
                    && (clientId == null || clientId.equals(helper))) {
                String payload = URLEncoder.encode("name=" + name + "&amp;action=" + action + "&amp;data="
                        + (data == null ? "" : data), StandardCharsets.UTF_8);
                String body = "<SOAP-ENV:Envelope><SOAP-ENV:Body><ns1:event><data xsi:type=\"xsd:string\">" + payload
                        + "</data></ns1:event></SOAP-ENV:Body></SOAP-ENV:Envelope>";
                n += send(null, clientHelpers.get(helper), "Content-Length: " + body.length() + "\r\n\r\n" + body);
            }
        }
        return n;
    }

    private static int send(Iterator<OutputStream> it, OutputStream out, String text) {
        try {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return 1;
        } catch (IOException e) {
            if (it != null) {
                it.remove();
            }
            return 0;
        }
    }

    // ---- the two event sockets ----

    interface Client {
        void serve(Socket s) throws IOException;
    }

    private static void accept(ServerSocket server, Client client) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> {
                        try {
                            client.serve(s);
                        } catch (IOException e) {
                            close(s);
                        }
                    });
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Reads header lines up to a blank line, then Content-Length characters of body; gives {headers, body}. */
    private static String[] readPacket(InputStream in) throws IOException {
        StringBuilder headers = new StringBuilder();
        StringBuilder line = new StringBuilder();
        int length = 0;
        for (int c; (c = in.read()) != -1;) {
            if (c == '\r') {
                continue;
            }
            if (c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() == 0) {
                return new String[] {headers.toString(), new String(in.readNBytes(length), StandardCharsets.UTF_8)};
            }
            if (line.toString().startsWith("Content-Length: ")) {
                length = Integer.parseInt(line.substring(16).trim());
            }
            headers.append(line).append('\n');
            line.setLength(0);
        }
        throw new IOException("closed");
    }

    private void jserverClient(Socket s) throws IOException {
        String headers = readPacket(s.getInputStream())[0];
        String expected = "Webserver-Auth: " + Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPass).getBytes(StandardCharsets.UTF_8));
        if (!headers.contains(expected + "\n")) {
            close(s);
            return;
        }
        synchronized (this) {
            jserverClients.add(s.getOutputStream());
        }
    }

    private void clientHelper(Socket s) throws IOException {
        String body = readPacket(s.getInputStream())[1];
        int start = body.indexOf('>', body.indexOf("<helperid")) + 1;
        String helper = body.substring(start, body.indexOf("</helperid>"));
        synchronized (this) {
            clientHelpers.put(helper, s.getOutputStream());
        }
    }
}
