/*
 * Shared machinery for the SOAP service clients: a static initializer reads a resource bundle into
 * class-wide settings (truststore, timeout, per-service URLs and log level) and opens a file
 * logger. Subclasses build positional parameter lists with setRequestParameter and pass them to
 * callService or callBatchService. Both of those lead into callServiceWork, which resolves the
 * endpoint, sets the truststore properties, credentials, SOAP action and gateway cookies on an
 * SGDCall, invokes it and logs the timing. Instance state holds the endpoint and credentials from
 * setServer and the last recorded request XML; when the locator's gateway is enabled, cookies pass
 * from the locator into each call and back from its response.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import com.lorranix.tta.webservices.ResponseObject;
import com.lorranix.tta.webservices.TTAException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.namespace.QName;

public class BaseRequest implements Serializable {
    private static final long serialVersionUID = 6536856584071930327L;

    /**
     * Positional names for request parameters, indexed by how many parameters are already in the
     * list; a 21st non-null parameter would index past the end and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] PARAM_ID = { "in0", "in1", "in2", "in3", "in4", "in5", "in6", "in7", "in8", "in9",
            "in10", "in11", "in12", "in13", "in14", "in15", "in16", "in17", "in18", "in19" };
    private final ServiceLocator m_Locator;

    protected static final String MSG_NO_NULL_ARGS = "Null parameters are not permitted";

    /**
     * Endpoint set by setServer; when non-null it is used for every namespace, taking precedence
     * over the bundle-derived URLs in sm_urls.
     */
    private URL m_Url;
    private String webAuthUserName;
    private String webAuthPassword;
    /**
     * Holds the request XML of the last successful call made while recording was on, and keeps
     * this placeholder until such a call happens.
     */
    private String m_RequestXML = "<Not recorded>";
    private boolean m_RecordRequest;
    /**
     * Created lazily by getLogger with double-checked locking; volatile so that the unsynchronized
     * first check sees a fully assigned logger.
     */
    private static volatile Logger sm_Logger = null;

    private static final String BUNDLE = "com.lorranix.tta.webservices.client.apis.Resources";
    private static final String KEY_LOGDIR = "logdir";
    private static final String KEY_LOGGING = "logginglevel";
    private static final String KEY_KEYSTORE = "keystore";
    private static final String KEY_KEYSTORE_PASS = "keystorepass";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_WEBSERVER_URL = "webserverurl";

    protected static final ResourceBundle sm_Resources;
    protected static final String sm_Namespace = "http://sgd.sun.com/webservices/document/";

    /**
     * Service URLs keyed by bundle key, filled by the static initializer from every key that
     * matches no setting; getURL looks them up by namespace suffix, such as admin.
     */
    private static final HashMap<String, URL> sm_urls = new HashMap<String, URL>();
    private static String sm_keystore;
    private static String sm_keystore_pass;
    private static String sm_webserver_url;

    /**
     * Timeout handed to each SGDCall; stays 0 when the bundle has no timeout key.
     */
    private static int sm_timeout;

    /**
     * Gives each instance a distinct m_Id starting at 1, which tags every log line so that
     * interleaved calls can be told apart.
     */
    private static final AtomicInteger sm_Id = new AtomicInteger();
    private final int m_Id;

    static {
        ResourceBundle rb = null;
        try {
            rb = ResourceBundle.getBundle(BUNDLE);

            String logdir = null;
            try {
                logdir = rb.getString(KEY_LOGDIR);
            } catch (MissingResourceException mre) {
            }
            // The logger is created before the key loop so that a logginglevel key, which calls
            // sm_Logger.setLevel, finds it in place.
            getLogger(logdir);
            Enumeration<String> keys = rb.getKeys();
            // Keys are matched case-insensitively; any key that matches no setting is taken as a
            // service name mapped to its URL.
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.equalsIgnoreCase(KEY_KEYSTORE)) {
                    sm_keystore = rb.getString(key);
                } else if (key.equalsIgnoreCase(KEY_KEYSTORE_PASS)) {
                    sm_keystore_pass = rb.getString(key);
                } else if (key.equalsIgnoreCase(KEY_WEBSERVER_URL)) {
                    sm_webserver_url = rb.getString(key);
                } else if (key.equalsIgnoreCase(KEY_TIMEOUT)) {
                    // A non-numeric value throws NumberFormatException, which the outer catch
                    // logs; any keys not yet visited are then left unread.
                    sm_timeout = Integer.parseInt(rb.getString(key));
                } else if (key.equalsIgnoreCase(KEY_LOGGING)) {
                    String logLevel = rb.getString(key);
                    try {
                        // An unknown level name throws IllegalArgumentException and is ignored,
                        // which leaves the level that getLogger set.
                        Level l = Level.parse(logLevel);
                        sm_Logger.setLevel(l);
                    } catch (NullPointerException npe) {
                    } catch (IllegalArgumentException iae) {
                    }
                } else {
                    // The logdir key has no branch of its own, so its value also arrives here; a
                    // value without a URL protocol is dropped as malformed.
                    String value = rb.getString(key);
                    try {
                        sm_urls.put(key, new URL(value));
                    } catch (MalformedURLException e) {
                    }
                }
            }
        } catch (Exception x) {
            Logger l = getLogger(null);
            if ((l != null) && (l.isLoggable(Level.WARNING))) {
                l.warning("Error: x=" + x);
            }
        }
        sm_Resources = rb;
    }

    /**
     * Constructor <code>BaseRequest</code> creates <code>BaseRequest</code>
     * using <code>ServiceLocator</code>
     *
     * @param locator
     *            is <code>ServiceLocator</code>
     */
    public BaseRequest(ServiceLocator locator) {
        m_Locator = locator;
        m_Id = sm_Id.incrementAndGet();
    }

    /**
     * Appends the service type to sm_Namespace; for example, admin gives sm_Namespace followed by
     * admin. getURL strips the same prefix later to find the service URL.
     */
    public static String generateNamespace(String serviceType) {
        return sm_Namespace + serviceType;
    }

    public static String getWebserverUrl() {
        return sm_webserver_url;
    }

    public boolean getRecordRequest() {
        return m_RecordRequest;
    }

    public void setRecordRequest(boolean doit) {
        m_RecordRequest = doit;
    }

    /**
     * Has no effect.
     */
    public void setReqType(String type) {
    }

    public String getRequestXML() {
        return m_RequestXML;
    }

    /**
     * A null url keeps the endpoint that was already set, but the user name and password are
     * replaced even when null; setCredentials sends them only when both are non-null and the name
     * is non-empty.
     */
    public void setServer(URL url, String userName, String password) {
        if (url != null) {
            m_Url = url;
        }
        webAuthUserName = userName;
        webAuthPassword = password;
    }

    /**
     * Null arguments are skipped without using up an id, so later arguments shift down: adding a,
     * null, b gives in0=a and in1=b.
     */
    protected void setRequestParameter(Collection<WebserviceParam> params, Object obj) {
        if (obj != null) {
            String paramId = PARAM_ID[params.size()];
            params.add(new WebserviceParam(paramId, obj));
        }
    }

    /**
     * Returns the result as a ResponseObject array only when it is an array whose component type,
     * instantiated through its no-argument constructor, is a ResponseObject. Otherwise, and when
     * any exception other than a TTAException occurs, it returns null; SOAP faults are rethrown
     * through setFault.
     */
    protected ResponseObject[] callBatchService(String namespace, String method,
            Collection<WebserviceParam> params, boolean addCredentials) throws TTAException {
        ResponseObject[] resps = null;
        try {
            Object returnValue = callServiceWork(namespace, method, params, addCredentials);
            if ((returnValue.getClass().isArray())
                    && (returnValue.getClass().getComponentType().newInstance() instanceof ResponseObject)) {
                resps = (ResponseObject[]) returnValue;
            }
        } catch (SoapWebserviceException sx) {
            setFault(sx);
        } catch (TTAException e) {
            throw e;
        } catch (Exception x) {
        }
        return resps;
    }

    /**
     * Overload that passes false for addCredentials.
     */
    protected String callService(String namespace, String method, ArrayList<WebserviceParam> params)
            throws TTAException {
        return callService(namespace, method, params, false);
    }

    /**
     * Turns the raw result into text: any result that is not a String, including null from a
     * failed call, becomes the empty string. The total time is logged at FINEST.
     */
    protected String callService(String namespace, String method, Collection<WebserviceParam> params,
            boolean addCredentials) throws TTAException {
        long start = System.currentTimeMillis();
        String output = "";
        Object objOutput = callServiceWork(namespace, method, params, addCredentials);
        if (objOutput instanceof String) {
            output = objOutput.toString();
        }
        long finish = System.currentTimeMillis();
        if (sm_Logger.isLoggable(Level.FINEST)) {
            sm_Logger.finest("ID: " + m_Id + ", callService for " + namespace + "::" + method + " took "
                    + (finish - start) + "ms.");
        }
        return output;
    }

    /**
     * The endpoint is resolved first, and url.toString() throws NullPointerException when no URL
     * is known, so the call stops before the truststore properties are set. That exception, like
     * any other failure that is not a SOAP fault, is logged as a warning and null is returned.
     * SOAP faults are logged at FINE and rethrown through setFault. The finally block logs the
     * elapsed time on every path.
     */
    protected Object callServiceWork(String namespace, String method, Collection<WebserviceParam> wsps,
            boolean addCredentials) throws TTAException {
        long start = System.currentTimeMillis();
        Object output = null;
        URL url = null;
        try {
            url = getURL(namespace);
            url.toString();
            setKeystoreProperties();
            SGDCall call = new SGDCall(sm_timeout);

            call.setTargetEndpointAddress(url);
            setCredentials(call);
            try {
                call.setSOAPActionURI(getSOAPAction(namespace, method));
            } catch (IllegalArgumentException iae) {
            }
            call.setOperationName(new QName(namespace, method));
            long s = System.currentTimeMillis();
            // Cookies held by the locator are attached only when there are some; after the call,
            // storeResponseCookies writes the response cookies back, so the next request on the
            // same locator carries them.
            if (m_Locator.isGatewayEnabled()) {
                String[] cookies = m_Locator.getRequestCookies();
                if (cookies != null && cookies.length > 0) {
                    call.setRequestCookies(cookies);
                }
            }
            output = call.invoke(wsps);
            long f = System.currentTimeMillis();
            if (sm_Logger.isLoggable(Level.FINEST)) {
                sm_Logger.finest("ID: " + m_Id + ", Request on " + namespace + "::" + method + " to " + url.toString()
                        + " took " + (f - s) + "ms.");
            } else if (sm_Logger.isLoggable(Level.FINER)) {
                sm_Logger.finer("ID: " + m_Id + ", Request for " + namespace + "::" + method + " took " + (f - s) + "ms.");
            }
            // Recording and cookie storage run only after a successful invoke, so a failed call
            // keeps the previous request XML and the previous locator cookies.
            recordRequest(call);
            storeResponseCookies(call);
        } catch (SoapWebserviceException sx) {
            if (sm_Logger.isLoggable(Level.FINE)) {
                sm_Logger.fine("ID: " + m_Id + ", Fault code   : " + sx.getFaultCode());
                sm_Logger.fine("ID: " + m_Id + ", Fault string : " + sx.getFaultString());
            }
            setFault(sx);
        } catch (Exception x) {
            if (sm_Logger.isLoggable(Level.WARNING)) {
                sm_Logger.warning("ID: " + m_Id + ", Error: " + x);
            }
        } finally {
            long finish = System.currentTimeMillis();
            if (sm_Logger.isLoggable(Level.FINEST)) {
                sm_Logger.finest("ID: " + m_Id + ", callServiceWork on " + namespace + "::" + method + " to "
                        + (url != null ? url.toString() : "?") + " took " + (finish - start) + "ms.");
            } else if (sm_Logger.isLoggable(Level.FINER)) {
                sm_Logger.finer("ID: " + m_Id + ", callServiceWork for " + namespace + "::" + method + " took "
                        + (finish - start) + "ms.");
            }
        }
        return output;
    }

    /**
     * Rethrows a SOAP fault so that it reaches the caller as this method's failure; a null
     * argument is ignored.
     */
    private void setFault(SoapWebserviceException sx) throws TTAException {
        if (sx == null) {
            return;
        }
        throw sx;
    }

    private void setCredentials(SGDCall call) {
        if ((webAuthUserName != null) && (webAuthPassword != null)) {
            if (webAuthUserName.length() > 0) {
                call.setUsername(webAuthUserName);
                call.setPassword(webAuthPassword);
            }
        }
    }

    /**
     * Strips the sm_Namespace prefix, so a namespace built by generateNamespace("datastore") looks
     * up the key datastore. Returns null when neither setServer nor the bundle supplied a URL.
     */
    private URL getURL(String namespace) {
        URL url = null;
        if (m_Url != null) {
            url = m_Url;
        } else {
            String key = namespace.substring(sm_Namespace.length(), namespace.length());
            url = getPort(key);
        }
        return url;
    }

    protected static URL getPort(String key) {
        URL url = null;
        if (key != null) {
            url = sm_urls.get(key);
        }
        return url;
    }

    /**
     * Sets JVM-wide truststore system properties on every call, so they apply to all SSL
     * connections in the process and not only to this request.
     */
    private void setKeystoreProperties() {
        if (sm_keystore != null) {
            System.setProperty("javax.net.ssl.trustStore", sm_keystore);
        }
        if (sm_keystore_pass != null) {
            System.setProperty("javax.net.ssl.trustStorePassword", sm_keystore_pass);
        }
    }

    /**
     * Builds the SOAP action as namespace, slash, method; for example, the admin namespace with
     * runCommand ends in admin/runCommand.
     */
    private String getSOAPAction(String namespace, String method) {
        StringBuilder ret = new StringBuilder(namespace);
        ret.append("/");
        ret.append(method);

        return ret.toString();
    }

    private void recordRequest(SGDCall call) {
        if (m_RecordRequest) {
            if (call != null) {
                m_RequestXML = call.getRequestXml();
            }
        }
    }

    public String doRawRequest(String suffix, String operation, Vector args) throws RemoteException {
        return "Unsupported";
    }

    private void storeResponseCookies(SGDCall call) {
        if (m_Locator.isGatewayEnabled()) {
            m_Locator.setRequestCookies(call.getResponseCookies());
        }
    }

    /**
     * Double-checked lazy initialization: only the first caller's dir takes effect, and later
     * calls return the existing logger whatever their argument. The file SGDWebServiceCalls.log
     * goes into dir, with a separator appended if it is missing, or into the working directory
     * when dir is null or empty.
     */
    protected static Logger getLogger(String dir) {
        if (sm_Logger != null) {
            return sm_Logger;
        }
        synchronized (BaseRequest.class) {
            if (sm_Logger == null) {
                sm_Logger = Logger.getLogger(BaseRequest.class.getName());
                try {
                    StringBuilder sb = new StringBuilder();
                    if ((dir != null) && (dir.length() > 0)) {
                        sb.append(dir);
                        if (!dir.endsWith(File.separator)) {
                            sb.append(File.separator);
                        }
                    }
                    sb.append("SGDWebServiceCalls.log");
                    FileHandler file = new FileHandler(sb.toString());
                    SimpleFormatter f = new SimpleFormatter();
                    file.setFormatter(f);

                    sm_Logger.addHandler(file);
                    // INFO is set only after the file handler is added; if opening the file fails,
                    // the logger keeps its inherited level.
                    sm_Logger.setLevel(Level.INFO);
                } catch (IOException ex) {
                    // If there are any issues with creating the log file, do nothing
                }
            }
        }
        return sm_Logger;
    }
}
