/*
 * Runs one client session end to end: it authenticates, lists the webtop objects, starts an
 * emulator session and lists the sessions, then ends the session. Both views come from the
 * SessionBean after authenticate has run. Each view's generateView call runs before its results
 * are read.
 */
import com.lorranix.tta.webservices.client.views.EmulatorSessionsView;
import com.lorranix.tta.webservices.client.views.SessionBean;
import com.lorranix.tta.webservices.client.views.WSObject;
import com.lorranix.tta.webservices.client.views.WebtopViewBean;
import com.lorranix.tta.webservices.parser.IResponse;

import java.util.Enumeration;

/**
 * Logs in, prints the webtop and the emulator sessions, and ends the session. The server's address
 * comes from the library's Resources.properties bundle.
 *
 * Run with the stand-in server started: java -cp target/classes examples/Webtop.java [user password]
 */
public class Webtop {

    public static void main(String[] args) throws Exception {
        SessionBean session = new SessionBean();
        // When arguments are missing, the alice/alicepw account is used. A single argument
        // replaces only the user name.
        session.authenticate(args.length > 0 ? args[0] : "alice", args.length > 1 ? args[1] : "alicepw", null, "en");
        System.out.println("Logged in as " + session.getDisplayName());

        WebtopViewBean webtop = session.getWebtopView("webtop");
        // Requests cn, objectclass and scottawebtopobjectname, which include the two attributes
        // printed below.
        webtop.generateView(null, new String[] {"cn", "objectclass", "scottawebtopobjectname"}, true, null);
        for (WSObject item : webtop.getSortedWebtopObjects()) {
            System.out.println("item    " + item.getAttributes().get("cn") + " (" + item.getAttributes().get("scottawebtopobjectname") + ")");
        }

        EmulatorSessionsView sessions = session.getEmulatorSessionsView("sessions");
        // The session is started before generateView, so the listing that follows can include it.
        sessions.startSession("o=apps/cn=Editor", null);
        sessions.generateView(null, new String[] {"scottasessionid", "scottasessionappname"}, true);
        for (Enumeration e = sessions.getEmulatorSessionsEnumeration(); e.hasMoreElements();) {
            IResponse s = (IResponse) e.nextElement();
            // Only entries whose first scottasessionid value is non-null are printed.
            if (s.getAttribute("scottasessionid")[0] != null) {
                System.out.println("session " + s.getAttribute("scottasessionid")[0] + " of " + s.getAttribute("scottasessionappname")[0]);
            }
        }

        // Ends the session only after both views have been read.
        session.endSession(true);
        System.out.println("Session ended");
    }
}
