/*
 * Listens for HTTP session creation and keeps a single background thread connected to JServer,
 * which pushes events to it over a socket. The first session loads the settings and builds the
 * dispatch pool. Each session then tries to start the reader, but only one runs at a time. The
 * reader registers by writing a SOAP createManagedEventConnection packet, then reads header
 * blocks. A Content-Length line sets a size, and the blank line after it starts a timed read of
 * that many characters. Each body is handed to the pool, which forwards it to the
 * WSVEventController singleton. Errors cause a reconnect; a failed registration or reconnect
 * clears m_reading, ending the thread so a later session can start another.
 */
package com.lorranix.tta.webservices.client.events;

import com.jalnotor.cid.common.Base64;
import com.lorranix.tta.webservices.client.apis.standard.SoapMessage;
import com.lorranix.tta.webservices.client.apis.standard.WebserviceParam;
import com.lorranix.tta.webservices.client.views.SgdPasswd;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WSVEventControlListener implements HttpSessionListener {

    /**
     * Number of daemon threads in the dispatch pool that forward bodies to the controller.
     */
    private final static int THREADPOOLSIZE = 5;
    /**
     * Header prefix put before the Base64 credentials in the registration packet.
     */
    public static final String WEBSERVERAUTH    = "Webserver-Auth: ";

    /* The config file parameter names */
    public static final String ID               = "id";
    public static final String USERNAME         = "username";
    public static final String CREDENTIAL       = "credential";
    public static final String SGD_HOST         = "sgdhost";
    public static final String SGD_PORT         = "sgdport";
    public static final String SGD_WEBSERVER_ID = "sgdwebserverid";
    /**
     * Unlike the keys above, this one is read from the servlet context's init parameters, not from
     * sgd_webapp.properties.
     */
    public static final String SGD_READ_TIMEOUT = "eventReadTimeout";


    private String                      m_id; // as specified by the config file 
    private String                      m_host;
    private int                         m_port;

    private ExecutorService             m_dispatchPool;

    /**
     * True while a reader thread owns the connection. It is set only in startReaderThread and
     * cleared only by stopRead, which is what lets a later session start a new reader.
     */
    private boolean                     m_reading;
    private final Object                m_readerMonitor = new Object();
    private long                        readTimeout;    // The read timeout in secs
    /**
     * Holds the classpath properties; after a load failure it is left empty, so every lookup
     * returns null.
     */
    private Properties                  webappProps;

    public WSVEventControlListener(){
        m_reading = false;
        m_dispatchPool = null;
    }

    /**
     * Starts the listener when a session is created.
     */
    @Override
    public void sessionCreated(HttpSessionEvent hse) {
        // Must run first: the reader built in startReaderThread takes the host, port, pool and
        // timeout that this call sets.
        this.initListener(hse);
        startReaderThread();
    }

    /**
     * Nothing to do when a session is destroyed.
     */
    @Override
    public void sessionDestroyed(HttpSessionEvent hse) {
    }

    /**
     * This method determines if the Listener is already in the desired state
     * or if it has to be brought back to it.  This performs all the verifications
     * needed to bring this listener to life.
     *
     * Includes:
     * 
     * - Creating the dispatch pool
     * - Reading the Config File
     * 
     */
    private synchronized void initListener(HttpSessionEvent hse) {
        // Only the first call does any setup; later sessions skip everything, so the settings are
        // never read again, even after a reader stops.
        if (m_dispatchPool == null) {
            m_dispatchPool = Executors.newFixedThreadPool(THREADPOOLSIZE, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = Executors.defaultThreadFactory().newThread(r);
                    // Daemon threads so the pool does not keep the JVM alive at shutdown.
                    t.setDaemon(true);
                    return t;
                }
            });
            
            /* Read settings */
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("sgd_webapp.properties")) {
                webappProps = new Properties();
                // getResourceAsStream returns null for a missing resource; it is turned into an
                // IOException so both failures share one report.
                if (in == null) {
                    throw new IOException("sgd_webapp.properties not found");
                }
                webappProps.load(in);
            } catch (IOException e) {
                reportError("Cannot Load Webapp Properties - Listener cannot load.");
            }

            /* This is set in the web.xml file */
            ServletContext ctx = hse.getSession().getServletContext();

            m_host = webappProps.getProperty(SGD_HOST);
            m_id = webappProps.getProperty(SGD_WEBSERVER_ID);

            String port = webappProps.getProperty(SGD_PORT);

            try {
                // A missing init parameter reaches Long.valueOf as null, which also throws
                // NumberFormatException, so both a missing and a malformed value give the
                // 10-second default.
                readTimeout = Long.valueOf(ctx.getInitParameter(SGD_READ_TIMEOUT)).longValue();
            } catch (NumberFormatException e) {
                reportError("Invalid Read Timeout Specified - Setting default 10 Seconds.");
                readTimeout = 10;
            }

            // Only logged; setup goes on with whatever values were found.
            if ((m_id == null) || (m_host == null) || (port == null)) {
                reportError("Config Missing from Context");
            }

            try {
                // On a parse failure m_port keeps its field default of 0.
                m_port = Integer.parseInt(port);
            } catch (NumberFormatException nfe) {
                reportError("Cannot Parse SGD Port Config SGD_PORT= " + port);
            }
        }
    }

    private void startReaderThread() {
        // The test and set happen under the monitor, so two sessions created at once cannot both
        // start readers; the thread itself is created outside the lock.
        synchronized (m_readerMonitor) {
            if (m_reading) {
                return;
            }
            m_reading = true;
        }
        final Thread eventReaderThread = new Thread(new JServerReader(m_host, m_port, m_dispatchPool, readTimeout), "Jserver Client Event Reader.");
        eventReaderThread.setDaemon(true); // don't block shutdown 
        eventReaderThread.start();
    }

    private void reportError(String error) {
        Logger.getLogger(getClass().getName()).severe(error);
    }

    private void reportInfo(String info) {
        Logger.getLogger(getClass().getName()).info(info);
    }

    /**
     * Reads events from the JServer socket and dispatches them.
     */
    class JServerReader implements Runnable {
        /**
         * Matched case-sensitively as a line prefix, including the trailing space.
         */
        private final static String CONTENT_LENGTH = "Content-Length: ";

        private String host;
        private int port;
        /**
         * Replaced on every connect; a BodyReader keeps the instance that was current when it was
         * created.
         */
        private BufferedReader in;
        private Socket socket;
        private ExecutorService m_exe;
        /**
         * One thread per reader, so body reads run one at a time; it is shut down when run ends.
         */
        private ExecutorService timeoutExecutor;
        private long readTimeout;

        public JServerReader(String host, int port, ExecutorService exe, long timeout){
            this.host = host;
            this.port = port;
            this.m_exe = exe;
            this.readTimeout = timeout;
            timeoutExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = Executors.defaultThreadFactory().newThread(r);
                    t.setDaemon(true);
                    return t;
                }
            });
        }

        private void connect() throws IOException{
            reportInfo("Connecting JServer Event Reader to Host: " +
                    this.host + " on Port: " + this.port);
            // Opens the socket and wraps its input in an InputStreamReader using the platform
            // default charset, so lengths below count decoded characters.
            socket = new Socket(host, port);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }

        private void disconnect(){
            // Clears the flag first so the read loop stops after the socket closes.
            stopRead();
            try {
                if(socket != null){
                    socket.close();
                }
            } catch (IOException io) {
                reportError("Cannot Close Socket Error: " + io.getMessage());
            }
        }

        /**
         * Replaces the connection and registers again; the read loop goes on with it. The flag
         * stays set meanwhile, so no second reader starts.
         */
        private void reconnect(){
            // Runs on the reader thread from inside readData. On failure, disconnect clears
            // m_reading, the loop exits and run returns.
            try{
                socket.close();
                connect();
                if (registerWithJServer(getWebserverId()) == false) {
                    throw new IOException("Registration Failed");
                }
            } catch (IOException io) {
                disconnect();
                reportError("Unable to reconnect to Jserver, events will fail.");
            }

        }

        private void readData(){
            // Carried across header lines until the blank line that ends the block, and reset only
            // after a body is dispatched.
            int length = 0;
            String line;
            while(m_reading){
                try{
                    // Header lines are read with no time limit; only the body read below is
                    // bounded by readTimeout.
                    line = in.readLine();  // Throws IOException

                    // Assumption
                    // 1. Can't successfully reading data - There is no other way to detect another problem
                    //  without reconnecting to JServer
                    // 2. Code assumes a SOAP Header Block + length pair only

                    if(line == null){
                        throw new EOFException("EOF in Reader");
                    } else if(line.startsWith(CONTENT_LENGTH)){
                        // For example, "Content-Length: 512" gives 512. A non-numeric value
                        // throws, and the catch below reconnects.
                        length = Integer.parseInt(line.substring(CONTENT_LENGTH.length())); // possible numberFormatEx
                    } else if ((line.length() == 0) || (line.startsWith("\r\n") == true)) {
                        String event = null;

                        if (length > 0) {

                            // The body is read on the timeout executor so that get can give up
                            // after readTimeout seconds and raise a TimeoutException.
                            Future<String> result = this.timeoutExecutor.submit(new BodyReader(length));
                            event = result.get(this.readTimeout, TimeUnit.SECONDS);

                            if (event != null) {
                                sendToEventController(event);
                                // Reset so that another blank line without a new Content-Length is
                                // rejected below.
                                length = 0;
                            } else {
                                throw new Exception("Unexpected Error Reading from Jserver.");
                            }
                        } else {
                            // A blank line with no positive length before it counts as a protocol
                            // error, which the catch turns into a reconnect.
                            throw new Exception("Invalid Content-Length: [Value: " + length + "]");
                        }
                    }
                } catch (TimeoutException e){
                    reportError("Timeout while trying to read." + e.getMessage());
                    // After any failure the loop keeps going on the new connection while m_reading
                    // stays true. ExecutionException from a failed BodyReader arrives at the
                    // general catch below.
                    reconnect();
                } catch (Exception e) {
                    reportError("Error Reading: " + e.getMessage());
                    reconnect();
                }
            }
        }

        private void stopRead(){
            reportInfo("Stopping JServer Event Reader.");
            synchronized (m_readerMonitor) {
                m_reading = false;
            }
        }

        @Override
        public void run() {
            try{
                connect();
                // On failure, disconnect clears m_reading, so this thread ends and the next
                // session creation can start a new reader.
                if(registerWithJServer(getWebserverId()) == false){
                    reportError("Registration Failed");
                    disconnect();
                }else{
                    readData();
                }

            }catch(Exception e){
                reportError("Exception on SocketRead Thread: " + e.getMessage());
                disconnect();
            }finally{
                // Runs however run ends, so the reader's timeout thread does not outlive it.
                timeoutExecutor.shutdownNow();
            }
        }

        public String getWebserverId(){
            // The outer listener's id, read from the sgdwebserverid property.
            return (m_id);
        }

        /**
         * Send Creation Packet to JServer
         */
        private boolean registerWithJServer(String id){
            boolean isCreationSuccess = false;
            try {
                String namespaceURI = buildURL();
                StringBuilder sbSOAPAction = new StringBuilder(namespaceURI);

                sbSOAPAction.append("/");
                sbSOAPAction.append("createManagedEventConnection");
                SoapMessage xmlMessage = new SoapMessage(namespaceURI,
                        "createManagedEventConnection", sbSOAPAction.toString());
                List<WebserviceParam> paramList = new ArrayList<WebserviceParam>();
                // The registration carries a single parameter: the webserver id under the name
                // "id".
                WebserviceParam param = new WebserviceParam(ID, id);
                paramList.add(param);
                String xmlBody = xmlMessage.buildRequestXml(paramList);

                StringBuilder packet = new StringBuilder();
                packet.append("POST");
                packet.append("\n");

                /* Append SOAP Header First */
                packet.append("SOAPAction: ");
                packet.append(namespaceURI);
                packet.append("\n");
                // The length of the XML string in characters.
                String contentLength =
                        Integer.toString(xmlBody.length());

                /* Append Content Length */
                packet.append("Content-Length: ");
                packet.append(contentLength);
                packet.append("\n");

                /* Append Authorization Information */
                byte[] buf = (SgdPasswd.getProxyUser() + ":" + SgdPasswd.getProxyPass()).getBytes();
                String credentials = Base64.encode(buf);
                packet.append(WEBSERVERAUTH);
                packet.append(credentials);
                packet.append("\n");

                /* Extra CRLF */
                packet.append("\n");

                /* XML Body */
                if (xmlBody != null) {
                    packet.append(xmlBody);
                }

                // A blank line separates the headers from the body; these lines end in "\n" only.
                byte[] bytes = packet.toString().getBytes();
                if (socket.isConnected()) {
                    socket.getOutputStream().write(bytes, 0, bytes.length);
                    // Success means only that the bytes were written to the socket; no reply from
                    // the server is read here.
                    isCreationSuccess = true;
                }
            } catch(Exception e) {
                reportError("Cannot send creation packet : " + e.getMessage());
            }
            return(isCreationSuccess);

        }

        private String buildURL() {
            StringBuilder sbOp = new StringBuilder("http://sgd.example/webservices/");
            sbOp.append("document");
            sbOp.append("/");
            sbOp.append("event");
            return (sbOp.toString());
        }

        private void sendToEventController(String event){
            Logger.getLogger(getClass().getName()).log(Level.FINE, "Event Received: {0}", event);
            // Dispatch goes through the pool so that the controller's synchronized addNewEvent
            // cannot stall the socket read loop.
            this.m_exe.submit(new EventControllerSender(event));
        }

        private class BodyReader implements Callable<String>{
            /**
             * The most characters asked for in one read, and the largest buffer a body gets.
             */
            private static final int CHUNK_SIZE = 8192;
            private final char[] buffer;
            private final int length;
            // The reader of the connection this body came on; a reconnect replaces the field.
            private final BufferedReader reader = in;
            public BodyReader(int length){
                Logger.getLogger(getClass().getName()).log(Level.FINE, "Create new Reader for " + length + "bytes.");
                this.length = length;
                // Small bodies get a buffer of exactly their length; larger ones reuse one
                // 8192-char buffer.
                buffer = new char[Math.min(length, CHUNK_SIZE)];
            }

            @Override
            public String call() throws Exception {
                Logger.getLogger(getClass().getName()).log(Level.FINE, "Reading " + length + "bytes.");
                StringBuilder content = new StringBuilder(buffer.length);
                int total = 0;
                // Each read asks for at most the remaining count. For a length of 10000: first up
                // to 8192, then up to 1808, repeating until the total reaches 10000.
                while(total < length){
                    int read = reader.read(buffer, 0, Math.min(buffer.length, length - total));
                    if (read == -1){
                        // End of stream before the full length gives null, which readData treats
                        // as an error and reconnects.
                        return null;
                    }else{
                        content.append(buffer, 0, read);
                        total += read;
                        Logger.getLogger(getClass().getName()).log(Level.FINE, "Read " + total + "bytes.");
                    }

                }
                return content.toString();
            }
        }
    }

    /**
     * Static, so it holds no reference to the listener or the reader, only the raw event text.
     */
    static class EventControllerSender implements Runnable {
        private String      m_event;

        public EventControllerSender(String event) {
            m_event = event;
        }

        public void run() {
            Logger.getLogger(getClass().getName()).log(Level.FINEST, "Dispatching Event [{0}] to the pool.", m_event);
            // Passes the raw body to the controller singleton, which parses it and files it under
            // its helper id.
            WSVEventController.getInstance().addNewEvent(m_event);
            Logger.getLogger(getClass().getName()).log(Level.FINEST, "Dispatched Event [{0}] to the pool.", m_event);
        }

    }
}
