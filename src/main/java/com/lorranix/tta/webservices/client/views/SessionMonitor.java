/*
 * Resolves a session ID from a session cookie when the object is built. It does this with a
 * SessionBean lookup of the scottasessionid attribute. isSessionActive makes a further lookup, but
 * only when server lookups were allowed at construction; otherwise it reports false without
 * contacting the server.
 */
package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IConstants;
import com.lorranix.tta.webservices.IFaultCodes;
import com.lorranix.tta.webservices.TTAException;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;

public class SessionMonitor implements IConstants, IFaultCodes, Serializable
{
    private static final long serialVersionUID = 3916447799392577903L;
    
    private static final String[] SESSID_ATTR = { "serverattributes:scottasessionid" };
    private static final String[] EQUIV_ATTR  = { "serverattributes:scottasessiontemplateowner" };
    
    private static final String SS_SUFFIX  = "/soap/services/serverside";
    private static final String SS_METHOD  = "status";
    private static final String SS_CONNTYPE= "permanent";

    private static final String[] nonCriticalFaultCodes = { "Server.AlreadyRegistered" };
    
    private String m_sessionCookie;
    private String m_serverSideUrl;
    private String m_sessionId;
    private SessionBean m_sessionBean;
    private boolean m_bAllowServerLookup;
    
    public SessionMonitor( String sessionCookie, String url, boolean allowServerLookup )
	throws TTAException
    {
        m_sessionCookie = sessionCookie;
        // For example, a url ending in /tta becomes /tta/soap/services/serverside.
        m_serverSideUrl = url + SS_SUFFIX;
        // Must precede the next line, which uses m_sessionBean for its lookup.
        m_sessionBean  = new SessionBean(sessionCookie);
        m_sessionId    = getSessionIdFromCookie(m_sessionCookie);
        m_bAllowServerLookup = allowServerLookup;
    }
    
    public String getSessionCookie() { return m_sessionCookie; }
    public String getSessionId() { return m_sessionId; }
    
    protected String getSessionIdFromCookie(String sessionCookie) throws TTAException
    {
        try {
            String resp = m_sessionBean.lookupSession(SESSID_ATTR);
            IResponse root = new ResponseParser().parse(resp);

            // The ID sits on the first child of the first child. If either level is empty, the
            // field is not set and the current value, null during construction, is returned.
            Enumeration e = root.getChildren();
            if (e.hasMoreElements()) {

                IResponse model = (IResponse)e.nextElement();
                Enumeration e2 = model.getChildren();

                if (e2.hasMoreElements()) {
                    model = (IResponse)e2.nextElement();
                    String[] values = model.getAttribute("scottasessionid");
                    // Only the first value is used.
                    m_sessionId = values[0];
                }
            }
        }
        catch (RemoteException e) {
            // A remote failure becomes a TTAException with code Client.InvalidSessionCookie, which
            // also makes the constructor fail.
            throw new TTAException(
                "Client.InvalidSessionCookie", 
                "Could not get session ID from cookie", 
                null);
        }
        return m_sessionId;
    }
    
    public boolean isSessionActive() {
        // Without permission for server lookups, the session is reported inactive.
        if (m_bAllowServerLookup) {
            try {
                // The reply is ignored; any answer counts as active, and a RemoteException counts
                // as inactive.
                m_sessionBean.lookupSession(EQUIV_ATTR);
                return true;
            }
            catch (RemoteException e) {}
        }

        return false;
    }
    
    protected void registerSession() throws TTAException {
    }
}
