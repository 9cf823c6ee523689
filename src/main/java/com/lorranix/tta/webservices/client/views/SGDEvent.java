/*
 * Carries one client-side event. SGDEventReader fills in the name, action and data, and
 * RegisterSGDEvent sets the session cookie, handler URL, target and ID before passing the event
 * on. An event whose name, action and data are all null tells listeners that the reader stopped.
 */
package com.lorranix.tta.webservices.client.views;

import java.util.EventObject;

public class SGDEvent extends EventObject {

    private static final long serialVersionUID = -4520991740784539553L;
    
    private String m_Name;

    private String m_SessionCookie; 

    private String m_HandlerURL; 

    private String m_Target; 

    private String m_Id; 
    
    private String m_Action;

    private String m_Data;

    /**
     * In the shown code the source is always the SGDEventReader that parsed the message.
     */
    public SGDEvent(Object source) {
        super(source);
    }

    public String getName() { return m_Name; }
    public void setName(String name) { m_Name = name; }
    
    public String getSessionCookie() { return m_SessionCookie; }
    public void setSessionCookie(String cookie) { m_SessionCookie = cookie; }
    
    public String getURL() { return m_HandlerURL; }
    public void setURL(String handlerURL) { m_HandlerURL = handlerURL; }
    
    public String getTarget() { return m_Target; }
    public void setTarget(String target) { m_Target = target; }
    
    public String getID() { return m_Id; }
    public void setID(String id) { m_Id = id; }

    public String getAction() { return m_Action; }
    public void setAction( String action ) { m_Action = action; }    

    public String getData() { return m_Data; }
    public void setData( String data ) { m_Data = data; }    


}
