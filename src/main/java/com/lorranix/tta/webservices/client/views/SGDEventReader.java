/*
 * Keeps one reader per port in sm_Readers. getInstance creates a reader, connects it to localhost
 * on that port, sends a SOAP helperInit message with its ID and starts a thread on run. run reads
 * Content-Length framed messages, pulls out the data element and splits it into name, action and
 * data entries. Each entry is delivered as an SGDEvent to the listeners. On end of stream or any
 * exception, the reader leaves the cache, closes its socket and sends one all-null event.
 * Listeners are guarded by this object's lock and are notified from a copy.
 */
package com.lorranix.tta.webservices.client.views;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Listen for client side events.
 * 
 */
public class SGDEventReader implements Serializable, Runnable
{
    private static final long serialVersionUID = 569493054965548656L;
    
    /**
     * Request line; register puts it, Content-Length and the blank line in front of the body.
     */
    private static final String HTTP_HEADER = "POST /lorranix/soap HTTP/1.1\r\n";
    private static final String CONT_LENGTH = "Content-Length: ";
    /**
     * Ends the Content-Length line and then the header block.
     */
    private static final String BLANK_LINE  = "\r\n\r\n";
    private static final String XMLV_HEADER = "<?xml version='1.0' encoding='UTF-8'?>\r\n";
    private static final String SOAP_ENV_HD = "<SOAP-ENV:Envelope xmlns:xsi='http://www.w3.org/1999/XMLSchema-instance' xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/1999/XMLSchema'>\r\n";
    private static final String SOAP_BDY_HD = "<SOAP-ENV:Body>\r\n";
    private static final String INIT_HEADER = "<ns1:helperInit SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\r\n";
    /**
     * The reader's ID is written between these tags.
     */
    private static final String HPID_START  = "<helperid xsi:type='xsd:string'>";
    private static final String HPID_END    = "</helperid>\r\n";
    private static final String INIT_TAIL   = "</ns1:helperInit>\r\n";
    private static final String SOAP_BDY_TL = "</SOAP-ENV:Body>\r\n";
    private static final String SOAP_ENV_TL = "</SOAP-ENV:Envelope>\r\n";

    /**
     * Never negative: setPort clamps it.
     */
    private int m_Port;

    private String m_Id;
    
    /**
     * Guarded by this object's lock; notifySGD iterates over a copy.
     */
    private ArrayList<SGDListener> m_Listeners = new ArrayList<SGDListener> ();

    /**
     * Connection state set by register and closed by close; transient, so it is not serialized.
     */
    private transient Socket m_Socket;
    private transient BufferedReader m_In;
    private transient BufferedOutputStream m_Out;
    private transient Thread m_Thread;
    
    /**
     * Shared across threads and guarded by the class lock, which getInstance takes by being static
     * synchronized and run takes explicitly.
     */
    private static HashMap<Integer, SGDEventReader> sm_Readers = new HashMap<Integer, SGDEventReader>();
    
    /*
     * Public API
     */
    
    public static synchronized SGDEventReader getInstance(int port) throws IOException {
        // A new reader connects and starts its thread before it is returned; one that cannot
        // connect throws and is not kept.
        SGDEventReader reader = sm_Readers.get(port);
        // Later calls for the same port return the cached reader without reconnecting.
        if (reader == null) {
            reader = new SGDEventReader(port);
            reader.register(); 
            sm_Readers.put(port, reader);
        }

        return reader;
    }
    
    private SGDEventReader(int port) {
        setPort(port);
        setID(null); 
    }
    
    public String getID() { return m_Id; }
    public void setID(String id) { 
        // Default ID is EVL plus the current time in milliseconds, for example EVL12345 at 12345
        // ms; two readers made in the same millisecond share an ID.
        m_Id = id != null ? id : "EVL" + Long.toString(System.currentTimeMillis());
    }
    
    public int getPort() { return m_Port; }
    public void setPort(int port) { 
        // For example, -1 becomes 0.
        m_Port = port < 0 ? 0 : port;
    }
    
    /**
     * Reads HTTP-like messages: it remembers Content-Length, then, at the blank line, reads chars
     * until they make up that many UTF-8 bytes as the body.
     */
    public void run() {
        // These are reused across messages; index serves first as a byte counter and then as a
        // search position.
        int end = 0;
        int index = 0;
        int size = 0;
        // flag is cleared only in the catch, and the try always ends in an exception, so the body
        // runs once.
        for (boolean flag = true; flag;)
            try {
                String s;
                while ((s = m_In.readLine()) != null) {
                    // For example, Content-Length: 42 sets size to 42; a non-numeric value throws
                    // and ends the reader through the catch.
                    if (s.startsWith(CONT_LENGTH)) {
                        size = Integer.parseInt(s.substring(CONT_LENGTH.length()));
                        continue;
                    }
                    // readLine strips line endings, so the blank line that ends the headers
                    // arrives empty; other header lines are skipped.
                    if (s.length() != 0 && !s.startsWith("\r\n")) {
                        continue;
                    }
                    StringBuilder body = new StringBuilder();
                    // Example: a body of a then é has size 3; a counts 1 and é (below 0x800)
                    // counts 2, so two chars are read.
                    for (index = 0; index < size; ) {
                        int c = m_In.read();
                        if (c == -1) {
                            throw new EOFException("EOF in reader thread");
                        }
                        body.append((char) c);
                        // A surrogate is half of a 4-byte character.
                        index += c < 0x80 ? 1 : (c < 0x800 || Character.isSurrogate((char) c)) ? 2 : 3;
                    }
                    s = body.toString();
                    // index now becomes a char position in the body; -1 means the message carries
                    // no data element and is ignored.
                    index = s.indexOf("<data xsi:type=\"xsd:string\">");
          
                    if (index > -1) {
                        // parse data
                        end = s.indexOf("</data>", index);
                        // The data payload is URL-decoded as UTF-8 into a string of the form
                        // name=..&amp;action=..&amp;data=.. and may be repeated.
                        s = URLDecoder.decode(s.substring(index + "<data xsi:type=\"xsd:string\">".length(), end), "UTF-8");

                        // The first entry starts at name=; with none, no event is made.
                        index = s.indexOf("name=");
                        
                        ArrayList<String> eventNames = null;
                        ArrayList<String> actions = null;
                        ArrayList<String> datas = null;
                        
                        // The lists exist only when a name was found; they are filled in step.
                        if (index > -1) {
                            eventNames = new ArrayList<String>();
                            actions = new ArrayList<String>();
                            datas = new ArrayList<String>();
                        }
                        
                        // Example: for name=a&amp;action=b&amp;data=c, actionIndex is 6 and
                        // dataIndex is 19. The name is substring(5, 6), a; the action is
                        // substring(18, 19), b; the data is substring(29), c. The next name search
                        // gives -1 and ends the loop.
                        while (index > -1) {
                            // end remembers where this entry starts; 0 marks the first entry.
                            end = index;
                            index = s.indexOf("&amp;action=", index);
                            if (index > -1) {
                                int actionIndex = index;
                                index = s.indexOf("&amp;data=", index);
                                if (index > -1) {
                                    int dataIndex = index;
                                    index = s.indexOf("&amp;name=", index);
                                    // The offset 5 skips "name=" for the first entry and 10 skips
                                    // "&amp;name=" for later ones; 12 and 10 skip the action and
                                    // data prefixes.
                                    eventNames.add(s.substring(end == 0 ? 5 : end + 10, actionIndex));
                                    actions.add(s.substring(actionIndex + 12, dataIndex));
                                    // The last entry's data runs to the end of the string.
                                    if (index == -1) {
                                        datas.add(s.substring(dataIndex + 10));
                                    }
                                    else {
                                        datas.add(s.substring(dataIndex + 10, index));
                                    }
                                }
                            }
                        }
                        
                        if (eventNames != null) {
                            // Each loop pass added exactly one name, action and data, so the three
                            // iterators stay aligned.
                            int count = eventNames.size();
                            Iterator<String> nameIterator = eventNames.iterator();
                            Iterator<String> actionIterator = actions.iterator();
                            Iterator<String> dataIterator = datas.iterator();
                            for (int i = 0; i < count; i++) {
                                SGDEvent event = new SGDEvent(this);
                                event.setName(nameIterator.next());
                                event.setAction(actionIterator.next());
                                event.setData(dataIterator.next());
                                notifySGD(event);
                            }
                        }
                    }
                    // Reset so a following message without its own Content-Length reads an empty
                    // body.
                    size = 0;
                }
                // End of stream is handled like any error: one all-null event tells listeners to
                // stop, and the thread exits, closing the socket and leaving the cache.
                throw new EOFException("EOF in reader thread");
            } catch(Exception e) {
                flag = false;
                synchronized (SGDEventReader.class) {
                    // Removes the entry only if it still maps to this reader, so a newer reader on
                    // the same port stays cached.
                    sm_Readers.remove(m_Port, this);
                }
                close();
                // RegisterSGDEvent treats this all-null event as its stop signal.
                SGDEvent event = new SGDEvent(this);
                event.setName(null);
                event.setAction(null);
                event.setData(null);
                notifySGD(event);
            }
    }
    
    public synchronized void addSGDListener(SGDListener listener) {
        m_Listeners.add(listener);
    }
    
    public synchronized void removeSGDListener(SGDListener listener) {
        m_Listeners.remove(listener);
    }
    
    protected void notifySGD(SGDEvent event) {
        ArrayList<SGDListener> listeners;
        synchronized (this) {
            // Only the copy is made under the lock; callbacks run outside it, so a listener may
            // add or remove listeners during delivery.
            listeners = new ArrayList<SGDListener>(m_Listeners);
        }
        for (SGDListener listener : listeners) {
            listener.onSGDEvent(event);
        }
    }
    
    private synchronized void register() throws IOException {
        try {
            // Connects to the local machine only, on the reader's port.
            m_Socket = new Socket("localhost", m_Port);
            m_In = new BufferedReader(new InputStreamReader(m_Socket.getInputStream(), "UTF-8"));
            m_Out = new BufferedOutputStream(m_Socket.getOutputStream());

            StringBuilder buffer = new StringBuilder();            
            buffer.append(XMLV_HEADER);
            buffer.append(SOAP_ENV_HD);
            buffer.append(SOAP_BDY_HD);
            buffer.append(INIT_HEADER);
            buffer.append(HPID_START);
            buffer.append(m_Id);
            buffer.append(HPID_END);
            buffer.append(INIT_TAIL);
            buffer.append(SOAP_BDY_TL);
            buffer.append(SOAP_ENV_TL);

            // Content-Length counts UTF-8 bytes of the body alone, measured before any header is
            // inserted.
            int byteSize = buffer.toString().getBytes("UTF-8").length;
            // Each insert goes to position 0, so inserting in reverse order gives request line,
            // Content-Length, size, blank line, body.
            buffer.insert(0, BLANK_LINE);
            buffer.insert(0, Integer.toString(byteSize));
            buffer.insert(0, CONT_LENGTH);
            buffer.insert(0, HTTP_HEADER);

            m_Out.write(buffer.toString().getBytes("UTF-8"));
            m_Out.flush();
            // The thread starts only after the init message has been flushed.
            m_Thread = new Thread(this);
            m_Thread.start();
        } catch(IOException e) {
            // Closes a half-opened socket before rethrowing, so getInstance caches nothing.
            close();
            throw e;
        }
    }

    /**
     * Closing the socket also closes its streams, which ends a readLine blocked in run; errors on
     * close are ignored.
     */
    private void close() {
        try {
            if (m_Socket != null) {
                m_Socket.close();
            }
        } catch(IOException e) {
        }
    }
}
