package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IServiceLocator;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * A ClientComponent represents an external client which is started in response
 * to a request made by a server component.
 */
public class ClientComponent implements Serializable {

    private static final long serialVersionUID = -5409032362991917285L;
    /* Reference to the service locator used to instantiate the session bean
     */
    private IServiceLocator m_Locator;
    /* Location of native client to be started
     */
    private String m_TCCLocation;
    /* Session cookie used to establish session bean connection
     */
    private String m_SessionCookie;
    /* URL to use to initialise native client
     */
    private String m_InitialURL;
    /* Initial target for native client
     */
    private String m_InitialTarget;
    /* Proxy server
     */
    private String m_ProxyServer;
    /* Proxy port
     */
    private int m_ProxyPort;
    /* Number of times to check whether the native client has started.
     */
    private int m_PollCount;
    /* Milliseconds to wait between polls.
     */
    private int m_PollTime;
    /* Local port on which the native client listens, as reported by the
     * session bean
     */
    private int m_ListeningPort;
    /* Identifier passed to the session bean when starting the native client.
     */
    private String m_Id;
    // Constants
    private static final String[] DES_ATTRS =
    {"connectionattributes:tccconnection", "connectionattributes:tccport"};

    /**
     * Create a ClientComponent with no properties set.
     */
    public ClientComponent() {
        // Null is normalised to "", so a freshly built component carries empty strings for the
        // initial URL, target and id, never null.
        setInitialURL(null);
        setInitialTarget(null);
        // Defaults allow up to 5 polls 2000 ms apart, so start() waits roughly 10 seconds at most
        // for the client to report it is listening.
        setPollCount(5);
        setPollTime(2000);
        setId(null);
    }

    /**
     * Determine the location of the TCC recognised.
     *
     * @return location of native client to launch.
     */
    public String getLocation() {
        return m_TCCLocation;
    }

    public void setLocation(String tccLocation) {
        m_TCCLocation = tccLocation;
    }

    public String getSessionCookie() {
        return m_SessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        m_SessionCookie = sessionCookie;
    }

    public String getInitialURL() {
        return m_InitialURL;
    }

    public void setInitialURL(String initialURL) {
        // A null URL is stored as "", so getInitialURL() never returns null once set.
        if (initialURL != null) {
            m_InitialURL = initialURL;
        } else {
            m_InitialURL = "";
        }
    }

    public String getInitialTarget() {
        return m_InitialTarget;
    }

    public void setInitialTarget(String initialTarget) {
        if (initialTarget != null) {
            m_InitialTarget = initialTarget;
        } else {
            m_InitialTarget = "";
        }
    }

    public String getProxyServer() {
        return m_ProxyServer;
    }

    public void setProxyServer(String proxyServer) {
        m_ProxyServer = proxyServer;
    }

    public int getProxyPort() {
        return m_ProxyPort;
    }

    public void setProxyPort(int port) {
        m_ProxyPort = port;
    }

    public int getPollCount() {
        return m_PollCount;
    }

    public void setPollCount(int count) {
        // Negative counts are clamped to 0; with 0 the poll loop in start() exits before its first
        // sleep.
        if (count < 0) {
            m_PollCount = 0;
        } else {
            m_PollCount = count;
        }
    }

    public int getPollTime() {
        return m_PollTime;
    }

    public void setPollTime(int milliseconds) {
        // Values below 200 ms are raised to 200, e.g. setPollTime(50) stores 200, keeping the poll
        // loop from spinning against the session bean.
        if (milliseconds < 200) {
            m_PollTime = 200;
        } else {
            m_PollTime = milliseconds;
        }
    }

    public String getID() {
        return m_Id;
    }

    public void setId(String id) {
        // A null id is stored as "", and that value is what startTCC receives.
        if (id != null) {
            m_Id = id;
        } else {
            m_Id = "";
        }
    }

    public int getListeningPort() {
        return m_ListeningPort;
    }

    public void setListeningPort(int port) {
        m_ListeningPort = port;
    }

    public IServiceLocator getLocator() {
        return m_Locator;
    }

    public void setLocator(IServiceLocator locator) {
        m_Locator = locator;
    }

    /**
     * Attempt to start an external client to service a request originating from
     * a server component.
     */
    public void start() throws IOException {
        int pollAttempts;
        String tccPort;
        String tccString;
        List<String> command;
        SessionBean bean;
        boolean listenSuccessful;

        // Connect to session bean
        bean = new SessionBean(m_Locator, m_SessionCookie);
        // The native client is launched only when associateTCC() returns false; otherwise start()
        // does nothing further.
        if (!bean.associateTCC()) {
            // TCC not recognised.

            try {

                // Create command line in list and string form
                command = new ArrayList<String>();
                StringBuilder sb = new StringBuilder();
                sb.append(m_TCCLocation);

                command.add(m_TCCLocation);

                //
                // API user-agent, client path, version and encoding
                //
                String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; .NET CLR 1.0.3705)";
                String apiVersion = "5.00.907";
                String clientPath = "/client";
                String encode = "java";
                // The configuration must be sent before startTCC, since it describes the client
                // being started.
                bean.setTCCConfiguration(userAgent, clientPath, apiVersion, encode);

                //
                //  Start the TCC
                //
                bean.startTCC(m_Id, m_InitialURL, m_InitialTarget);

                //
                // Add arguments
                //
                addArg(sb, command, "compat-checked");

                // The attributes read below are the ones the session bean holds after startTCC, so
                // this step must follow it.
                if ("SSL".equalsIgnoreCase(bean.getAttribute("connectionattributes", "security"))) {
                    // secure argument
                    addArg(sb, command, "secure");
                }

                // Server and port
                String server = bean.getAttribute("connectionattributes", "server");
                // When the server, port or connection cookie attribute is null, the matching
                // name/value pair is left off the command line entirely.
                addArg(sb, command, "server", server);
                String port = bean.getAttribute("connectionattributes", "port");
                addArg(sb, command, "port", port);
                String connCookie =
                        bean.getAttribute("connectionattributes", "connectioncookie");
                addArg(sb, command, "connectioncookie", connCookie);

                // base route
                String baseRoute = bean.getAttribute("connectionattributes", "baseroute");
                if ((baseRoute != null) && (baseRoute.length() > 0)) {
                    addArg(sb, command, "baseroute", baseRoute);
                }

                // firewalltraversal
                String firewalltraversal = bean.getAttribute("connectionattributes", "firewalltraversal");
                if ((firewalltraversal != null) && (firewalltraversal.equalsIgnoreCase("true"))) {
                    addArg(sb, command, "firewalltraversal");
                }

                // Start TCC
                Runtime.getRuntime().exec(command.toArray(new String[command.size()]));


                // Poll to determine when TCC is listening 
                listenSuccessful = true;
                pollAttempts = 0;
                // The loop ends when "tccconnection" reads "true" (case-insensitive) or after
                // m_PollCount sleeps; with the defaults that is at most 5 lookups.
                do {
                    if (!listenSuccessful) {
                        break;
                    }
                    // The post-increment makes the check 0 >= count on the first pass, so a count
                    // of 0 stops before any sleep or lookup.
                    if (pollAttempts++ >= m_PollCount) {
                        break;
                    }
                    Thread.sleep(m_PollTime);
                    bean.lookupSession(DES_ATTRS);
                    tccPort = bean.getAttribute("connectionattributes",
                            "tccport");
                    try {
                        // A missing or non-numeric "tccport" leaves m_ListeningPort at its
                        // previous value, and polling continues.
                        m_ListeningPort = Integer.parseInt(tccPort);
                    } catch (Exception exc) {
                    }
                    tccString = bean.getAttribute("connectionattributes",
                            "tccconnection");
                } while (tccString == null || !tccString.equalsIgnoreCase("true"));
            } catch (InterruptedException exc) {
                // Polling stops; the caller still sees that it was interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    /*
     * Utility version of addArg( sb, command, name ) accepting an additional
     * argument value parameter. Nothing is added if the value is null.
     */
    private void addArg(StringBuilder sb, List<String> command, String name, String value) {
        // A null value drops the flag as well as the value, so no bare "-name" reaches the command
        // line.
        if (value != null) {
            addArg(sb, command, name);
            sb.append(" \"");
            sb.append(value);
            sb.append('\"');
            command.add(value);
        }
    }
    /*
     * Utility version of addArg( sb, command, name ) accepting an additional
     * int argument value parameter.
     */

    private void addArg(StringBuilder sb, List<String> command, String name, int value) {
        addArg(sb, command, name);
        sb.append(" \"");
        sb.append(value);
        sb.append('\"');
        command.add(Integer.toString(value));
    }
    /*
     * Utility version of addArg( sb, command, name ) accepting an additional
     * Object argument value parameter.
     */

    private void addArg(StringBuilder sb, List<String> command, String name, Object value) {
        // Null stays null, so this overload also adds nothing for a null value.
        addArg(sb, command, name, value == null ? null : value.toString());
    }
    /*
     * Utility method to add a single argument, name, to the StringBuilder
     * containing the command line and to the list containing the command line
     * (split on arguments).
     * 
     * @param sb stringbuilder to append
     * @param command list containing the command line
     * @param name of argument.
     */

    private void addArg(StringBuilder sb, List<String> command, String name) {
        // Each name gets a single leading dash, e.g. "server" becomes "-server".
        String arg = new StringBuilder().append('-').append(name).toString();
        sb.append(' ').append(arg);
        command.add(arg);
    }
}
