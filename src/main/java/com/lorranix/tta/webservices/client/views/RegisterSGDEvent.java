package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.ILorranixEvent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers one named client-side event with the server, then hands matching events from the
 * shared reader to its own listeners on a worker thread.
 */
public class RegisterSGDEvent implements Serializable, Runnable, SGDListener {
    
    private static final long serialVersionUID = -1846412058807603204L;
    private String m_Name;
    private String m_SessionCookie;
    private String m_HandlerURL;
    private String m_Target;
    private String m_Id;
    private int m_Port;
    private IServiceLocator m_Locator;
    private SGDEventReader m_Reader;
    private transient Thread m_Thread;
    private ArrayList<SGDListener> m_Listeners = new ArrayList<SGDListener>();
    private ArrayList<SGDEvent> m_Events = new ArrayList<SGDEvent>();
    private boolean m_Registered;
    private boolean m_Running;
    
    
    public RegisterSGDEvent() {
        // Fills in default target and handler URL.
        setTarget(null);
        setURL(null);
    }
    
    public String getName() { return m_Name; }
    public void setName(String name) { m_Name = name; }
    
    public String getSessionCookie() { return m_SessionCookie; }
    public void setSessionCookie(String cookie) { m_SessionCookie = cookie; }
    
    public String getURL() { return m_HandlerURL; }
    public void setURL(String handlerURL) {
        m_HandlerURL = handlerURL != null ? handlerURL : "http://eventhandler.example";
    }
    
    public String getTarget() { return m_Target; }
    public void setTarget(String target) {
        m_Target = target != null ? target : "_blank";
    }

    public String getID() { return m_Id; }
    public void setID(String id) { m_Id = id; }

    public int getPort() { return m_Port; }
    public void setPort(int port) { m_Port = port; }
    
    public IServiceLocator getLocator() {
        return m_Locator;
    }
    
    public void setLocator(IServiceLocator locator) {
        m_Locator = locator;
    }

    public void run() {
        // Set before taking the lock, so a stop event that arrives early can still clear it.
        m_Running = true;
        
        synchronized(this) {
            try {
                while (m_Running) {
                    // Waits for onSGDEvent to queue events, unless some are queued already; the
                    // lock is released while waiting.
                    if (m_Events.isEmpty()) {
                        wait();
                    }
                    for (Iterator<SGDEvent> ii = m_Events.iterator(); ii.hasNext(); ii.remove()) {
                        SGDEvent event = ii.next();
                        // Each event is stamped with this registration's session, URL, target and
                        // ID before delivery.
                        event.setSessionCookie(m_SessionCookie);
                        event.setURL(m_HandlerURL);
                        event.setTarget(m_Target);
                        event.setID(m_Id);
                        // Listeners run while this object is locked, on a copy of the list, so a
                        // listener calling back into add or remove works, but any other thread
                        // blocks.
                        notifySGD(event);
                    }
                }
            } catch(InterruptedException e) {
                
            }
        }
    }
    
    public synchronized void addSGDListener(SGDListener listener) throws IOException {
        // Registration happens lazily on the first listener; if it fails, the listener is not
        // added and the error is thrown.
        if (!m_Registered) {
            register();
        }
        m_Listeners.add(listener);
    }
    
    public synchronized void removeSGDListener(SGDListener listener) {
        m_Listeners.remove(listener);
    }
    
    protected void notifySGD(SGDEvent event) {
        for (SGDListener listener : new ArrayList<SGDListener>(m_Listeners)) {
            listener.onSGDEvent(event);
        }
    }
    
    private synchronized void register() throws IOException {
        if (!m_Registered) {
            // Needs the locator, session cookie, name and port set beforehand; a null locator
            // throws here.
            ILorranixEvent eventService = m_Locator.getEvent();
            // The reader is fetched before the call because its ID is sent to the server; a
            // reader that cannot connect, or a failed call, throws to the caller.
            m_Reader = SGDEventReader.getInstance(m_Port);
            eventService.registerClientSideEventListener(
                                                   m_SessionCookie, m_Name, m_HandlerURL, m_Target, m_Reader.getID());
            // Returns the same cached reader for this port.
            m_Reader = SGDEventReader.getInstance(m_Port);
            m_Reader.addSGDListener(this);
            m_Registered = true;
            m_Thread = new Thread(this);
            m_Thread.start();
        }
    }
    
    public void onSGDEvent(SGDEvent event) {
        synchronized(this) {
            // Events whose name matches are queued and the worker is woken.
            if (m_Name != null && m_Name.equals(event.getName())) {
                m_Events.add(event);
                notifyAll();
            }
            else if (event.getName() == null && event.getAction() == null && event.getData() == null) {
                m_Running = false;
                if (m_Thread != null) {
                    m_Thread.interrupt();
                }
            }
        }
    }
}
