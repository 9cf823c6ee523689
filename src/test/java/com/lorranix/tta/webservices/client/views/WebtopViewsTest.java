/*
 * Exercises the webtop views (flat, grouped, hierarchical, combined, emulator session and print
 * job) against the service that StandIn starts. Each test gets an authenticated bean from
 * SessionBeanTest.login, takes a view from it by name, and fills the view with generateView before
 * querying it or feeding it events. cns flattens view objects into strings so that one expected
 * list checks both order and grouping. officeGroup builds the two-group preference set that the
 * grouped view uses.
 */
package com.lorranix.tta.webservices.client.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.StandIn;
import com.lorranix.tta.webservices.client.apis.standard.ServiceLocator;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class WebtopViewsTest {

    /**
     * These attributes are requested by every webtop query here: the common name, the object
     * class, the object name and the sources.
     */
    static final String[] ATTRS = {"cn", "objectclass", "scottawebtopobjectname", "scottawebtopobjectsources"};

    @BeforeAll
    static void server() throws Exception {
        StandIn.start();
    }

    /**
     * A group is shown as "[groupname]" and any other object by its cn, so a single list shows
     * both the sort order and where each group header falls.
     */
    static List<String> cns(List<WSObject> objects) {
        List<String> out = new ArrayList<>();
        for (WSObject o : objects) {
            out.add(o.isGroup() ? "[" + o.getAttributes().get("groupname") + "]" : o.getAttributes().get("cn"));
        }
        return out;
    }

    /**
     * Office lists Editor before Calculator, an order the group editor keeps; Manual is the only
     * member of Reference, and Terminal is in neither group.
     */
    static WebtopGroupContainer officeGroup() {
        WebtopGroupContainer groups = new WebtopGroupContainer();
        WebtopGroup office = new WebtopGroup("Office");
        office.addMember("o=apps/cn=Editor");
        office.addMember("o=apps/cn=Calculator");
        groups.addGroup(office);
        WebtopGroup reference = new WebtopGroup("Reference", false);
        reference.addMember("o=apps/cn=Manual");
        groups.addGroup(reference);
        return groups;
    }

    @Test
    void aGroupKeepsAMemberItCannotMoveAndReadsBackEmptyFields() {
        // An empty group name and an empty member must survive dump and load. Moving a member to
        // position 5, past the two members, returns false and leaves the order unchanged.
        WebtopGroup group = new WebtopGroup("");
        group.addMember("");
        group.addMember("o=apps/cn=Editor");
        assertFalse(group.moveMember("", 5));
        assertEquals(List.of("", "o=apps/cn=Editor"), List.of(group.getMembers()));
        StringBuffer dumped = new StringBuffer();
        group.dump(dumped);
        WebtopGroup loaded = new WebtopGroup("Other", false);
        // Loading replaces the target's own name and collapsed state with the dumped ones.
        assertTrue(loaded.load(dumped.toString()));
        assertEquals("", loaded.getName());
        assertTrue(loaded.isCollapsed());
        assertEquals(List.of("", "o=apps/cn=Editor"), List.of(loaded.getMembers()));
    }

    @Test
    void flatViewIsSortedAndFollowsEvents() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        WebtopViewBean view = bean.getWebtopView("main");
        // This filter matches only the two applications, and they come back sorted by name.
        view.generateView("(objectclass=scottaapplication)", ATTRS, true, null);
        assertEquals(List.of("Calculator", "Editor"), cns(view.getSortedWebtopObjects()));

        // WebtopContentChanged events change the view in place: "created" adds Terminal,
        // "disabled" keeps Editor but marks it not enabled, and "deleted" removes Calculator. Any
        // other event type returns false.
        assertTrue(view.processEvent("WebtopContentChanged", "created", "o=apps/cn=Terminal"));
        assertEquals(3, view.getApplicationCount());
        assertTrue(view.processEvent("WebtopContentChanged", "disabled", "o=apps/cn=Editor"));
        assertFalse(view.isEnabled(view.getWebtopApp("o=apps/cn=Editor")));
        assertTrue(view.processEvent("WebtopContentChanged", "deleted", "o=apps/cn=Calculator"));
        assertEquals(List.of("Editor", "Terminal"), cns(view.getSortedWebtopObjects()));
        assertFalse(view.processEvent("OtherEvent", "created", "o=apps/cn=Manual"));
    }

    @Test
    void deletingAnItemRecountsTheApplications() throws Exception {
        WebtopViewBean view = SessionBeanTest.login(new SessionBean(), "alice").getWebtopView("count");
        // The wildcard filter returns four applications, and deleting one brings the count to
        // three.
        view.generateView("(objectclass=*)", ATTRS, true, null);
        assertEquals(4, view.getApplicationCount());
        assertTrue(view.processEvent("WebtopContentChanged", "deleted", "o=apps/cn=Calculator"));
        assertEquals(3, view.getApplicationCount());
    }

    @Test
    void groupedViewAppliesSavedPreferences() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        WebtopGroupContainer saved = officeGroup();
        // The preferences are saved through modifyPrefs. A fresh container then asks for its keys
        // with getPreferences and loads the values that lookupPrefs returns.
        bean.modifyPrefs(saved.dumpPreferences());
        WebtopGroupContainer loaded = bean.getWebtopGroupContainer("groups");
        loaded.loadPreferences(bean.lookupPrefs(loaded.getPreferences()));
        assertTrue(Integer.parseInt(saved.dumpPreferences()[1].getValue().toString()) > 0); // deflated and Base64-encoded
        // The loaded container has both groups, and Office keeps its member order.
        assertEquals(2, loaded.getGroupCount());
        assertEquals(List.of("o=apps/cn=Editor", "o=apps/cn=Calculator"), List.of(loaded.getGroup(0).getMembers()));

        WebtopViewBean view = bean.getWebtopView("grouped");
        // Passing the container groups the view. Each group header is followed by its members
        // sorted by name, and whatever no group holds comes last under "Ungrouped Content".
        view.generateView("(objectclass=*)", ATTRS, true, loaded);
        assertEquals(List.of("[Office]", "Calculator", "Editor", "[Reference]", "Manual", "[Ungrouped Content]", "Terminal"),
                cns(view.getSortedWebtopObjects()));

        // The editor lists Office in its stored order (Editor, Calculator), unlike the sorted
        // view, and lists Terminal as the only ungrouped object.
        WebtopGroupEditor editor = new WebtopGroupEditor();
        editor.setView(view);
        editor.setContainer(loaded);
        assertEquals(List.of("Editor", "Calculator"), cns(editor.getGroupObjects().get("Office")));
        assertEquals(List.of("Terminal"), cns(editor.getUngroupedObjects()));
    }

    @Test
    void hierarchicalViewOpensAGroupOnToggle() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        WebtopViewBean view = bean.getWebtopView("tree");
        // Only Office is open at first. Toggling Tools opens it and makes Manual visible, and
        // toggling it again hides Manual.
        view.generateViewHierarchy("(objectclass=*)", ATTRS, new String[] {"Office"}, true, null);
        assertTrue(view.processEvent("WebtopStateChanged", "togglegroup", "Tools"));
        assertEquals(List.of("[Office]", "Calculator", "Editor", "[Tools]", "Manual", "Terminal"), cns(view.getSortedWebtopObjects()));
        assertTrue(view.isVisible(view.getWebtopApp("o=apps/cn=Manual")));

        assertTrue(view.processEvent("WebtopStateChanged", "togglegroup", "Tools"));
        assertFalse(view.isVisible(view.getWebtopApp("o=apps/cn=Manual")));
        // A refresh rebuilds the list, after which the closed Tools group shows no members.
        assertTrue(view.processEvent("WebtopContentChanged", "refresh", "Office"));
        assertEquals(List.of("[Office]", "Calculator", "Editor", "[Tools]"), cns(view.getSortedWebtopObjects()));
    }

    @Test
    void aClosedGroupToggledAfterTheViewWasReadIsFetched() throws Exception {
        WebtopViewBean view = SessionBeanTest.login(new SessionBean(), "alice").getWebtopView("read");
        // Tools is closed when the view is read, so its members appear only after the toggle
        // fetches them.
        view.generateViewHierarchy("(objectclass=*)", ATTRS, new String[] {"Office"}, true, null);
        assertEquals(List.of("[Office]", "Calculator", "Editor", "[Tools]"), cns(view.getSortedWebtopObjects()));
        assertTrue(view.processEvent("WebtopStateChanged", "togglegroup", "Tools"));
        assertEquals(List.of("[Office]", "Calculator", "Editor", "[Tools]", "Manual", "Terminal"), cns(view.getSortedWebtopObjects()));
    }

    @Test
    void emulatorSessionsWithoutLaunchTimesAllStayInTheCombinedView() throws Exception {
        // Merges a single-application search with two hand-built emulator sessions for Editor that
        // have no launch time attribute. Both sessions must stay, listed after Editor.
        String webtop = SessionBeanTest.login(new SessionBean(), "alice").getWebtopView("one").searchWebtopContent("(cn=Editor)", ATTRS);
        String session = "<obj name=\"emulatorsession\"><attr name=\"scottasessionid\">%s</attr>"
                + "<attr name=\"scottasessionappname\">o=apps/cn=Editor</attr></obj>";
        String sessions = "<tta:response xmlns:tta=\"urn:r\">" + session.formatted("s1") + session.formatted("s2") + "</tta:response>";
        List<String> merged = new ArrayList<>();
        // Each element is an IResponse. An entry without a cn is a session and is named by its
        // session id.
        for (Enumeration e = new CombinedView().getCombinedView(webtop, sessions, new WebtopGroupContainer()); e.hasMoreElements();) {
            IResponse item = (IResponse) e.nextElement();
            merged.add(item.getAttribute("cn")[0] != null ? item.getAttribute("cn")[0] : item.getAttribute("scottasessionid")[0]);
        }
        assertEquals(List.of("Editor", "s1", "s2"), merged);
    }

    @Test
    void emulatorSessionsAndTheCombinedView() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        EmulatorSessionsView sessions = bean.getEmulatorSessionsView("sessions");
        String[] attrs = {"scottasessionid", "scottasessionappname", "scottasessionstatus"};
        sessions.generateView(null, attrs, true);
        // Counts relative to the starting number, because earlier tests may have left sessions on
        // the shared server.
        int before = sessions.getEmulatorSessionsCount();
        sessions.startSession("o=apps/cn=Editor", new Item[0]);
        sessions.generateView(null, attrs, true);
        assertEquals(before + 1, sessions.getEmulatorSessionsCount());

        // startSession returns response text, and the first child of the parsed response carries
        // the new session's id.
        IResponse started = (IResponse) new ResponseParser().parse(
                sessions.startSession("o=apps/cn=Terminal", new Item[0])).getChildren().nextElement();
        String second = started.getAttribute("scottasessionid")[0];
        sessions.suspendSession(second);
        // An "added" event carries the session id and the application name joined by "&amp;", and
        // it adds the suspended session without regenerating the view.
        assertTrue(sessions.processEvent("EmulatorSession", "added", second + "&amp;o=apps/cn=Terminal"));
        assertEquals(before + 2, sessions.getEmulatorSessionsCount());
        assertEquals("suspended", sessions.getEmulatorSessionsItem(second).getAttribute("scottasessionstatus")[0]);
        sessions.resumeSession(second);

        CombinedView combined = bean.getCombinedView("combined");
        // The combined view needs both the webtop query and the session query; each session is
        // then placed directly after its application.
        combined.generateView("(objectclass=*)", ATTRS, true, null);
        combined.generateSessionView(null, attrs, true);
        List<String> merged = new ArrayList<>();
        for (WSObject o : combined.getSortedWebtopObjects()) {
            merged.add(o.isEmulatorSession() ? "+" + o.getAttributes().get("scottasessionappname") : o.getAttributes().get("cn"));
        }
        assertEquals(merged.indexOf("Editor") + 1, merged.indexOf("+o=apps/cn=Editor"), merged.toString());
        assertEquals(merged.indexOf("Terminal") + 1, merged.indexOf("+o=apps/cn=Terminal"), merged.toString());

        sessions.endSession(second);
        // "removed" drops the ended session from the view. "endall" returns false, and a fresh
        // query afterwards finds no sessions left.
        assertTrue(sessions.processEvent("EmulatorSession", "removed", second));
        assertEquals(before + 1, sessions.getEmulatorSessionsCount());
        assertFalse(sessions.processEvent("EmulatorSession", "endall", ""));
        sessions.generateView(null, attrs, true);
        assertEquals(0, sessions.getEmulatorSessionsCount());
    }

    @Test
    void aUserNameIsEscapedInTheSessionAndPrintFilters() throws Exception {
        SessionBean bean = SessionBeanTest.login(new SessionBean(), "alice");
        bean.getEmulatorSessionsView("own").startSession("o=apps/cn=Editor", new Item[0]);
        // A view built with the user name "ali*" must find none of the logged-in user's sessions
        // or print jobs, because the name is escaped in the filter, so the asterisk does not act
        // as a wildcard.
        EmulatorSessionsView sessions = new EmulatorSessionsView(bean.getSessionCookie(), "wild", "ali*");
        sessions.generateView(null, new String[] {"scottasessionid"}, true);
        assertEquals(0, sessions.getEmulatorSessionsCount());
        PrintJobsView jobs = new PrintJobsView(bean.getSessionCookie(), "wild", "ali*");
        jobs.generateView(new String[] {"scottaprinttfnname"}, true);
        assertEquals(0, jobs.getPrintJobCount());
    }

    @Test
    void printJobsAreListedCountedCancelledAndPrinted() throws Exception {
        SessionBean bean = new SessionBean();
        // The passcode is given up front, so this login completes in one call; this user's view
        // lists two jobs, and countJobs must agree with the view.
        bean.authenticateExt("bob", "bobpw", null, "en", new Item[] {new Item("passcode", "4711")}, null);
        PrintJobsView jobs = bean.getPrintJobsView("jobs");
        jobs.generateView(new String[] {"scottaprinttfnname", "scottaprintjobname"}, true);
        int count = jobs.getPrintJobCount();
        assertEquals(2, count);
        assertEquals(count, jobs.countJobs());
        String first = jobs.getPrintJobs().get(1).getAttributes().get("scottaprinttfnname"); // 0 is the root
        // Cancelling one job lowers the count by one. printAllJobs then empties the queue, while
        // the queue status stays "running".
        jobs.cancelJobs(new String[] {first});
        assertEquals(count - 1, jobs.countJobs());
        jobs.printAllJobs();
        assertEquals(0, jobs.countJobs());
        assertEquals("running", jobs.getPrintQueueStatus());
    }

    @Test
    void aPrintJobAddedAfterTheViewWasReadIsIndexed() throws Exception {
        StandInServer fresh = new StandInServer(18090, 18091, 18092); // seeded anew: alice's job1 and job2, bob's job3
        try {
            // The bean is bound to the fresh server's locator, so the job list starts from that
            // server's seeded state.
            SessionBean bean = SessionBeanTest.login(new SessionBean(new ServiceLocator("http://127.0.0.1:18090")), "alice");
            PrintJobsView jobs = bean.getPrintJobsView("added");
            String[] attrs = {"scottaprinttfnname"};
            jobs.generateView(attrs, true);
            assertNotNull(jobs.getPrintJob("job1"));
            // A job added after generateView is indexed, so both the count and getPrintJob include
            // it.
            jobs.addPrintJob("job3", attrs);
            assertEquals(3, jobs.getPrintJobCount());
            assertNotNull(jobs.getPrintJob("job3"));
        } finally {
            fresh.stop();
        }
    }
}
