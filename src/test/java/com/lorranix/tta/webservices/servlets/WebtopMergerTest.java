/*
 * Checks WebtopMerger against replies fetched from the StandIn server as a page would fetch them:
 * webtop items, stored group preferences and emulator sessions. The fetch method runs once before
 * the tests, logs in, stores preferences and starts a session, and every test reads the static
 * fields it fills. The tests check which groups, items and sessions reach the merged XML and in
 * what order, and that doPost writes that XML through proxied servlet objects.
 */
package com.lorranix.tta.webservices.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.ServiceLocatorHolder;
import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.client.views.WebtopGroup;
import com.lorranix.tta.webservices.client.views.WebtopGroupContainer;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebtopMergerTest {

    /**
     * Filled once by fetch and shared by every test. The second test stores new preferences on the
     * server but reads its own reply, so groups keeps its first value.
     */
    private static IServiceLocator locator;
    private static String cookie;
    private static String webtop;
    private static String groups;
    private static String sessions;

    /** The three replies a page hands the servlet, fetched from the server as a page would. */
    @BeforeAll
    static void fetch() throws Exception {
        StandIn.start();
        locator = ServiceLocatorHolder.getLocator();
        // The session cookie comes from the scottasessioncookie attribute of the parsed
        // authenticate reply, and every later call passes it.
        cookie = new ResponseParser().parse(locator.getWebtopSession().authenticate("alice", "alicepw", null, "en"))
                .getAttribute("scottasessioncookie")[0];
        webtop = locator.getWebtopContent().searchWebtopContent(cookie, "(objectclass=*)", new String[] {"cn"});
        // Office is built with both flags true and Hidden with both false. The first test expects
        // Hidden and its only member, Manual, to be absent from the merge.
        WebtopGroupContainer container = new WebtopGroupContainer();
        WebtopGroup office = new WebtopGroup("Office", true, true);
        office.addMember("o=apps/cn=Editor");
        container.addGroup(office);
        WebtopGroup hidden = new WebtopGroup("Hidden", false, false);
        hidden.addMember("o=apps/cn=Manual");
        container.addGroup(hidden);
        // Preferences are stored and then read back, so groups holds the server's reply rather
        // than the local dump.
        locator.getUser().modifyPrefs(cookie, container.dumpPreferences());
        groups = locator.getUser().lookupPrefs(cookie, container.getPreferences());
        // The search below then finds this Editor session for alice.
        locator.getEmulatorSession().startSession(cookie, "o=apps/cn=Editor", new Item[0]);
        sessions = locator.getEmulatorSession().search(cookie, "(scottasessionowner=alice)", null);
    }

    @Test
    void mergesGroupsItemsAndSessionsAndLeavesHiddenGroupsOut() throws Exception {
        // Whitespace between tags is removed so that the contains checks do not depend on how
        // mergeData lays out its output.
        String xml = WebtopMerger.mergeData(webtop, groups, sessions, null).replaceAll(">\\s+<", "><");
        assertTrue(xml.contains("<obj name=\"webtopgroup\" groupname=\"Office\" isopen=\"closed\"><obj name=\"webtopitem\" isopen=\"open\">"), xml);
        assertTrue(xml.contains("<attr name=\"cn\">Editor</attr>"), xml);
        assertTrue(xml.contains("<attr name=\"cn\">Calculator</attr>"), xml);
        assertFalse(xml.contains("Manual"), xml);
        assertFalse(xml.contains("Hidden"), xml);
        // Session data goes into the merge without the emulatorsession object name appearing in
        // the output.
        assertFalse(xml.contains("emulatorsession"), xml);
    }

    /** The merged reply cut down to groups, item names and sessions: "Office(Calculator session) Terminal". */
    private static String outline(String xml) {
        // The order of the steps matters, because each pattern expects the text the earlier ones
        // produced. First cn attributes become {name} and session ids become {session}, and every
        // other attribute is dropped. Then an item holding one braced name becomes " name", and a
        // group opening becomes " Office(". Finally every closing obj becomes ")" and the
        // remaining tags are stripped.
        return xml.replaceAll(">\\s+<", "><")
                .replaceAll("<attr name=\"cn\">([^<]*)</attr>", "{$1}")
                .replaceAll("<attr name=\"scottasessionid\">[^<]*</attr>", "{session}")
                .replaceAll("<attr [^>]*(/>|>[^<]*</attr>)", "")
                .replaceAll("<obj name=\"webtopitem\"[^>]*>\\{([^}]*)\\}</obj>", " $1")
                .replaceAll("<obj name=\"webtopgroup\" groupname=\"([^\"]*)\"[^>]*>", " $1(")
                .replace("</obj>", ")").replaceAll("<[^>]*>", "").replace("( ", "(").trim();
    }

    @Test
    void groupsFromPreferencesOrTheServerStaySiblingsAndUngroupedItemsStayOnTop() throws Exception {
        // A fresh session is started and its id is read from the reply's first child. This way
        // oneSession holds only this session, not the one fetch started.
        String started = locator.getEmulatorSession().startSession(cookie, "o=apps/cn=Editor", new Item[0]);
        String id = ((IResponse) new ResponseParser().parse(started).getChildren().nextElement()).getAttribute("scottasessionid")[0];
        String oneSession = locator.getEmulatorSession().search(cookie, "(scottasessionid=" + id + ")", null);
        WebtopGroupContainer container = new WebtopGroupContainer();
        WebtopGroup office = new WebtopGroup("Office");
        office.addMember("o=apps/cn=Calculator");
        office.addMember("o=apps/cn=Editor");
        container.addGroup(office);
        WebtopGroup tools = new WebtopGroup("Tools", true);
        tools.addMember("o=apps/cn=Manual");
        container.addGroup(tools);
        locator.getUser().modifyPrefs(cookie, container.dumpPreferences());
        String prefs = locator.getUser().lookupPrefs(cookie, container.getPreferences());
        // Items named in preference groups appear inside those groups in preference order.
        // Terminal, which is in no group, stays at top level after them.
        assertEquals("Office(Calculator Editor session) Tools(Manual) Terminal",
                outline(WebtopMerger.mergeData(webtop, prefs, oneSession, null)));

        // With null preferences, the groups come from the hierarchy reply, where Terminal sits
        // inside Tools.
        String hierarchy = locator.getWebtopContent().searchWebtopContentHierarchy(cookie, "(objectclass=*)",
                new String[] {"cn"}, new String[] {"Office", "Tools"});
        assertEquals("Office(Calculator Editor session) Tools(Manual Terminal)",
                outline(WebtopMerger.mergeData(hierarchy, null, oneSession, null)));
    }

    @Test
    void postWritesTheMergedReply() {
        Map<String, String> params = Map.of(WebtopMerger.WEBTOP, webtop, WebtopMerger.GROUPS, groups, WebtopMerger.SESSIONS, sessions);
        // The request proxy answers only getParameter, from params; every other method gives null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
        StringWriter body = new StringWriter();
        // This is a one-element array so the handler lambda can record the content type that
        // doPost sets.
        String[] type = new String[1];
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                    if (m.getName().equals("setContentType")) {
                        type[0] = (String) a[0];
                    }
                    // Each getWriter call wraps the same body writer, so whatever doPost writes
                    // lands in body.
                    return m.getName().equals("getWriter") ? new PrintWriter(body, true) : null;
                });
        new WebtopMerger().doPost(request, response);
        assertEquals("text/xml", type[0]);
        assertTrue(body.toString().startsWith("<?xml") && body.toString().contains("groupname=\"Office\""), body.toString());
    }
}
