/*
 * Session object that lives as an HTTP session attribute and reacts to being bound and unbound.
 * When bound, it copies the HTTP session's server-side handler attribute into its own values
 * through addValue. When unbound and tied to the JSP session, it ends itself. Otherwise it calls
 * persistData if haveAuthentication is true and isEndingSession is false, and in the remaining
 * case removes its stored session id from ssListener.
 */
package com.lorranix.tta.webservices.client.views;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import com.lorranix.tta.webservices.impl.ImplConstants;

public class WebtopSessionJSP extends SessionBean implements HttpSessionBindingListener {
    private static final long serialVersionUID = -4914125031344960649L;
    /**
     * Set only by the constructors; true makes valueUnbound end this session instead of persisting
     * it or removing its id.
     */
    private boolean m_TiedToJSPSessionLifetime = false;
    
    public WebtopSessionJSP(boolean tiedToJSPSessionLifetime) {
        m_TiedToJSPSessionLifetime = tiedToJSPSessionLifetime;
    }
    
    public WebtopSessionJSP(String sessionId, boolean tiedToJSPSessionLifetime) {
        super(sessionId);
        m_TiedToJSPSessionLifetime = tiedToJSPSessionLifetime;
    }
    
    public void valueBound(HttpSessionBindingEvent sbevent) {
        
        /*Keep the server-side handler of the HTTP session with this session*/
        Object handler = sbevent.getSession().getAttribute(ImplConstants.SERVERSIDE_HANDLER);
        // With no handler attribute present, nothing is added.
        if ((handler != null)) {
            addValue(ImplConstants.SERVERSIDE_HANDLER, handler);
        }
    }

    public void valueUnbound(HttpSessionBindingEvent sbevent) {
        try {
            String sessionId = getAttribute("serverattributes", "scottasessionid");
            
            if (m_TiedToJSPSessionLifetime) {
                /*This session ends together with the JSP session*/
                endSession(true);
            } else {
                if (haveAuthentication() && !isEndingSession()) {
                    persistData();
                } else {
                    if ((sessionId != null)) {
                        ssListener.remove(sessionId);
                    }
                }
            }
        } catch(RemoteException e) {
            // The container gives this callback no way to fail, so the failure is logged.
            Logger.getLogger(WebtopSessionJSP.class.getName()).log(Level.WARNING, "Could not end or persist the session on unbind", e);
        }
    }
}
