package com.lorranix.tta.webservices.client.events;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This is the Event Controller responsible for filtering all incoming events and matching them to
 * their corresponding sessions.
 */
public class WSVEventController {
    /* Constants denoting the parameter names found in SGD Event XML */
    private static final String PARAM_QUERYSTRING = "querystring";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_FRAME = "frame";
    private static final String PARAM_NAME = "name";

    /**
     * Singleton instance
     */
    private static WSVEventController   sm_Instance = null;
    /**
     * The timeout in seconds
     */
    private static final int            TIMEOUT_SEC = 20;
    /**
     * The size of the event queue
     */
    private static final int            MAX_QUEUE = 8;
    /**
     * Map of special events and corresponding jsps, used when writing the event XML
     */
    private static final Map<String, String> JSP_MAP = new ConcurrentHashMap<String, String>() {
        {
            // Keys match exactly and case-sensitively. getEventsXML looks up the value parsed from
            // data, then the frame, then the name attribute. drainEvents tries the name before the
            // frame.
            put("EmulatorSession", "webtop.jsp");
            put("Print", "opt.jsp");
            put("Logout", "logged-out.jsp");
            put("SessionGrabbed", "session-grabbed.jsp");
            put("Restart", "restart.jsp");
            put("WebtopContentChanged", "webtop.jsp");
            put("WebtopFrame", "webtop.jsp");
        }
    };
    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(WSVEventController.class.getName());
    /**
     * Map between session ID and the list of events
     */
    private Map<String, List<WSVEvent>> m_eventStore;
    /**
     * Thread pool for scheduling future jobs
     */
    private ScheduledExecutorService    m_scheduler;

    /**
     * Package-private, so callers go through getInstance. The event lists are plain LinkedLists,
     * so every access to them stays under this object's lock even though the map is concurrent.
     */
    WSVEventController(){
        m_eventStore = new ConcurrentHashMap<String, List<WSVEvent>>();
        // These daemon threads only run delayed entry removals and do not hold the JVM open.
        m_scheduler = Executors.newScheduledThreadPool(5, new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Synchronized so dispatch threads calling at once share one instance.
     */
    public static synchronized WSVEventController getInstance(){
        if(sm_Instance == null){
            sm_Instance = new WSVEventController();
        }
        return sm_Instance;
    }

    /**
     * Ensure that the map has an entry for this session
     * if it already exists - do nothing
     * if not then create the entry
     */
    private void createEntry(String helperID){
        // Check and put are not atomic. This holds only because the one caller, addNewEvent, is
        // synchronized.
        if(!m_eventStore.containsKey(helperID)){
            m_eventStore.put(helperID, new LinkedList<WSVEvent>());
        }
    }
    
    /**
     * Used to add an event to the session event list
     * When a logout or restart event is found the whole 
     * session is set in a timer to be removed
     */
    public synchronized boolean addNewEvent(String event){
        WSVEvent wsve = SOAPEventParser.parseMessage(event);
        // Events without a frame are dropped before an entry is created, so every stored event has
        // a frame.
        if(wsve.getFrame() == null){
            LOG.log(Level.FINE, "Ignoring WSV event with missing frame: {0}", event);
            return false;
        }else{
            createEntry(wsve.getHelperId());
            String eventName = wsve.getAttr().get(PARAM_NAME);
            if (eventName != null){
                // Matched case-insensitively. Each such event schedules its own removal of the
                // whole entry TIMEOUT_SEC later, taking along any events added meanwhile.
                if(eventName.equalsIgnoreCase("Logout") || eventName.equalsIgnoreCase("Restart")){
                    EventEntryCleaner cleaner = new EventEntryCleaner(m_eventStore, wsve.getHelperId());
                    // We remove the event entry after TIMEOUT_SEC seconds
                    m_scheduler.schedule(cleaner, TIMEOUT_SEC, TimeUnit.SECONDS);
                }
            }
            // Remove the first element to keep the list from growing
            List<WSVEvent> eventList = m_eventStore.get(wsve.getHelperId());
            // Keeps at most MAX_QUEUE events: with 8 queued, a ninth drops the oldest so the list
            // stays at 8.
            if (eventList.size() >= MAX_QUEUE) {
                eventList.remove(0);
            }
            // LinkedList.add always returns true, so false comes only from a missing frame.
            return (m_eventStore.get(wsve.getHelperId()).add(wsve));
        }
    }

    /**
     * Get the set of events for a particular helper session
     *
     * @param helperId The ID of the session to get events for
     */
    public String getEventsXML(String helperId) {
        // Returns the document even after an XMLStreamException, holding only what was written
        // before it.
        StringWriter sw = new StringWriter();
        XMLStreamWriter writer = null;
        try {
            writer = XMLOutputFactory.newFactory().createXMLStreamWriter(sw);
            writer.writeStartDocument();

            // Only store access is locked; the writer is created outside the lock.
            synchronized(this){
                if (helperId == null) {
                    LOG.log(Level.FINER, "Helper ID is null.");
                    writer.writeStartElement("error");
                    writer.writeCharacters("No ID");
                    writer.writeEndElement();
                } else {
                    List<WSVEvent> eventList = m_eventStore.get(helperId);
                    if (eventList == null){
                        LOG.log(Level.FINER, "No event list for {0}", helperId);
                        writer.writeStartElement("error");
                        writer.writeCharacters("No Events");
                        writer.writeEndElement();
                    } else {
                        boolean atLeastOne = false;
                        for (WSVEvent e : eventList){

                            String frame = e.getFrame();
                            if (frame != null) {
                                LOG.log(Level.FINER, "Writing event: {0}", e);
                                // Attributes attach to the empty element only until the next
                                // element starts, so jsp and data are written right after it.
                                // Events with empty or missing data get only a name attribute.
                                writer.writeEmptyElement("event");
                                writer.writeAttribute("name", frame);
                                atLeastOne = true;

                                Map<String, String> attributes = e.getAttr();
                                if (attributes != null) {
                                    if (attributes.get(PARAM_DATA) != null && !attributes.get(PARAM_DATA).isEmpty()) {
                                        String data = attributes.get(PARAM_DATA);
                                        LOG.log(Level.FINER, "Got data: {0}", data);
                                        String jsp = null;

                                        // Check for 'special' data events to display a specific page
                                        // Data events are of the form data="PARAM=VALUE&null". Parse the 'data' of the event and look for a 'special' JSP
                                        try {
                                            // Takes the text between the first '=' and the first
                                            // '&': "PARAM=Logout&null" gives "Logout", which maps
                                            // to "logged-out.jsp". With no '&', or a '&' before
                                            // the '=', substring throws and the frame lookup below
                                            // runs instead.
                                            jsp = data.substring(data.indexOf("=") + 1, data.indexOf("&"));
                                            jsp = JSP_MAP.get(jsp);
                                            LOG.log(Level.FINER, "Got JSP name {0} from map using data name.", jsp);
                                        } catch (IndexOutOfBoundsException ex) {
                                            LOG.log(Level.FINER, "Couldn't get JSP name using data name");
                                        }

                                        // See if the frame has a corresponding JSP to avoid checking the event name
                                        if(jsp == null) {
                                            jsp = JSP_MAP.get(frame);
                                            LOG.log(Level.FINER, "Got JSP name {0} from map using frame name.", jsp);
                                        }


                                        // Check for 'special' events to display specific page
                                        if (jsp == null) {
                                            String name = attributes.get(PARAM_NAME);
                                            if(name != null) {
                                                jsp = JSP_MAP.get(name);
                                                LOG.log(Level.FINER, "Got JSP name {0} from map using event attributes.", jsp);
                                            }
                                        }

                                        // Default to unknown name in case there is no 'special' JSP
                                        if (jsp == null) {
                                            // The placeholder gets no querystring appended.
                                            jsp = "unknown";
                                            LOG.log(Level.FINER, "Could not determine JSP name.");
                                        } else {

                                            // Set the querystring of the 'event' if it exists
                                            String querystring = e.getAttr().get(PARAM_QUERYSTRING);
                                            if (querystring != null && !querystring.isEmpty()) {
                                                jsp = jsp + "?" + querystring;
                                            }
                                        }
                                        writer.writeAttribute("jsp", jsp);
                                        LOG.log(Level.FINER, "Added jsp attribute with value: {0}", jsp);

                                        // Write the data of the event if it exists
                                        writer.writeAttribute("data", data);
                                        LOG.log(Level.FINER, "Added data attribute with value: {0}", data);
                                    }
                                }
                            }
                        }
                        // Also written when the stored list is empty.
                        if (!atLeastOne) {
                            LOG.log(Level.FINER, "No events were written.");
                            writer.writeStartElement("error");
                            writer.writeCharacters("No Events");
                            writer.writeEndElement();
                        }
                        // Events written here are removed, so each one is returned by one call
                        // only. A Logout among them drops the whole entry.
                        this.cleanup(eventList, helperId);
                    }
                }
            }

            writer.writeEndDocument();
            writer.flush();
        } catch (XMLStreamException ex) {
            LOG.log(Level.FINE, "Error generating event XML!", ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (XMLStreamException e) {
                    LOG.log(Level.FINE, "Error closing the XML writer!", e);
                }
            }
        }
        return sw.toString();
    }

    /**
     * Get the status of the events associated with the given helper session id as an xml document
     * <events>
     *      <event>
     *          <target>webtopStatusFrame</target>
     *          <jsp>webtop.jsp</jsp>
     *          <data></data>
     *      </event>
     * </events>
     * @param helperId The ID of the session to drain events for
     */
    public synchronized String drainEvents(String helperId) {

        StringWriter sw = new StringWriter();
        XMLOutputFactory outputFactory = XMLOutputFactory.newFactory();
        XMLStreamWriter xmlWriter = null;

        try {
            xmlWriter = outputFactory.createXMLStreamWriter(sw);
            xmlWriter.writeStartDocument();
            xmlWriter.writeStartElement("events");

            // A null or unknown ID yields an empty events element.
            List<WSVEvent> eventList = (helperId != null) ? m_eventStore.get(helperId) : null;
            if (eventList != null) {
                try {
                    for (WSVEvent event : eventList) {

                        Map<String, String> attributes = event.getAttr();

                        String jsp = "";
                        String data;
                        String name = attributes.get(PARAM_NAME);
                        String frame = attributes.get(PARAM_FRAME);
                        String querystring = attributes.get(PARAM_QUERYSTRING);

                        // Check for 'special' events to display specific page
                        if (name != null && JSP_MAP.containsKey(name)) {
                            jsp = JSP_MAP.get(name);
                        } else if (JSP_MAP.containsKey(frame)) {
                            jsp = JSP_MAP.get(frame);
                        }

                        // Set the querystring of the 'event' if it exists
                        if (!jsp.isEmpty() && querystring != null && !querystring.isEmpty()) {
                            jsp = jsp + "?" + querystring;
                        }

                        // Use the event's data if present, otherwise an empty string
                        if (attributes.containsKey(PARAM_DATA)) {
                            data = attributes.get(PARAM_DATA);
                        } else {
                            data = "";
                        }

                        // Start writing the data of the event
                        xmlWriter.writeStartElement("event");
                        xmlWriter.writeStartElement("jsp");
                        xmlWriter.writeCharacters(jsp);
                        // Close jsp element tag
                        xmlWriter.writeEndElement();
                        xmlWriter.writeStartElement("data");
                        xmlWriter.writeCharacters(data);
                        xmlWriter.writeEndElement();
                        xmlWriter.writeStartElement("target");
                        xmlWriter.writeCharacters(frame);
                        xmlWriter.writeEndElement();
                        xmlWriter.writeEndElement();
                    }
                } finally {
                    // In finally so the read events are removed even when writing stops partway.
                    this.cleanup(eventList, helperId);
                }
            }

            // Close the document
            xmlWriter.writeEndElement();
            xmlWriter.writeEndDocument();
            xmlWriter.flush();
        } catch (XMLStreamException ex) {
            LOG.log(Level.FINE, "Failed to drain events for helper {0} : {1}", new Object[]{helperId, ex});
        } finally {
            if (xmlWriter != null){
                try {
                    xmlWriter.close();
                } catch (XMLStreamException ex) {
                    LOG.log(Level.FINE, "Failed to close XML writer", ex);
                }
            }
        }
        return sw.toString();
    }

    /**
     * Removes the given events from the session's event list,
     * or the whole entry from the global map if a logout event is among them.
     */
    private void cleanup(List<WSVEvent> eventList, String helperId) {
        // A Logout anywhere in the list removes the whole entry. Otherwise only the listed events
        // leave it, and the empty entry stays.
        boolean removeEntry = false;
        for (WSVEvent e : eventList){
            String name = e.getAttr().get(PARAM_NAME);
            if (name != null && name.equalsIgnoreCase("Logout")){
                removeEntry = true;
            }
        }
        try{
            if(removeEntry){
                    m_eventStore.remove(helperId);
            }else{
                    // In both callers eventList is the stored list itself, so this empties it. If
                    // the entry is missing, get returns null and the exception is swallowed, so
                    // cleanup never fails its caller.
                    m_eventStore.get(helperId).removeAll(eventList);
            }
        }catch(Exception e){
            // ignored
        }
    }

    /**
     * Builds an HTML list of the events stored for a session.
     */
    public synchronized String getHTMLListForSession(String helperId){
        StringBuilder sb = new StringBuilder();
        sb.append("<ul>");
        sb.append("<li>").append(escapeHTML(helperId));
        // getOrDefault does not insert, so an unknown ID adds no entry and renders an empty inner
        // list.
        List<WSVEvent> eventList = m_eventStore.getOrDefault(helperId, new LinkedList<WSVEvent>());
        sb.append("<ul>");
        for (WSVEvent e : eventList){
            sb.append("<li>").append(escapeHTML(e.getFunction()))
              .append(" -> ").append(escapeHTML(e.getFrame())).append("</li>");

            sb.append("<ul>");
            for(Map.Entry<String,String> entry : e.getAttr().entrySet()){
                sb.append("<li>")
                    .append("<strong>").append(escapeHTML(entry.getKey())).append("</strong>")
                    .append(" :: ").append(escapeHTML(entry.getValue())).append("</li>");
            }
            sb.append("</ul>");

        }

        sb.append("</ul>").append("</li>");
        sb.append("</ul>");
        return (sb.toString());
    }

    /**
     * Escapes a value for HTML text; null stays "null", as append wrote it.
     */
    private static String escapeHTML(String value){
        // '&' is replaced first so the entities added by later replacements are not escaped again:
        // "<a&b>" becomes "&lt;a&amp;b&gt;".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
