/*
 * Holds one user's client-side state for a remote webtop session and routes every session call
 * through an IServiceLocator, keyed by the session cookie. Each reply XML goes through
 * handleResponse, which parses it and spreads its attributes over four attribute maps, the
 * per-view TCC flags and a few top-level fields. Multi-step logins keep credentials and pending
 * config items in transient fields between authenticateExt, handleAuthenticationFault and
 * authenticateMoreInfo. endSession and endMultiViewSession send one batch and then call
 * initialise, which empties all session state. A static cache maps English resource strings back
 * to their keys so that translateString can reformat them for another locale.
 */
package com.lorranix.tta.webservices.client.views;

import com.lorranix.tta.webservices.IServiceLocator;
import com.lorranix.tta.webservices.ILorranixExternalAuth;
import com.lorranix.tta.webservices.ILorranixUtility;
import com.lorranix.tta.webservices.ILorranixWebtopSession;
import com.lorranix.tta.webservices.Item;
import com.lorranix.tta.webservices.RequestObject;
import com.lorranix.tta.webservices.ResponseObject;
import com.lorranix.tta.webservices.ServiceLocatorHolder;
import com.lorranix.tta.webservices.TTAException;
import com.lorranix.tta.webservices.impl.DynamicApplicationServerDetails;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.PreOrderEnumeration;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This class is used to represent session information. The object represents the data in a User's
 * session. It holds values that refer to the user's current session, for example the user's theme.
 */
public class SessionBean implements Serializable {

    private static final long serialVersionUID = -98419209206246551L;

    /**
     * Prefix put on local value names when persistData writes them as session attributes;
     * loadPersistedData strips it when it reads them back, so "pd::foo" becomes the local value
     * "foo".
     */
    private static final String            PERSIST_PREFIX      = "pd::";     // persistent data
                                                                           // prefix
    private static final String            ARRAY_SUFFIX        = ":array";
    private static final String            RESOURCE_LOCATION   = "com.lorranix.tta.resources.strings.JSPResources";
    private static final String            DEFAULT_LANG        = "en";
    private static final String            DEFAULT_EVENTSVIEW_NAME = "DefaultEventsView";
    /**
     * getInternalId sends this in place of a null or empty cookie, so calls made before login
     * still carry a non-empty id.
     */
    private static final String            UNDEFINED_SESSION_COOKIE = "Undefined";
    /**
     * Replaced by handleResponse whenever a reply carries scottasessioncookie. endSession splits
     * it at its last colon to build the ids of the views it ends.
     */
    private String                         sessionCookie;
    private String                         tccStartHelperId;
    private boolean                        isAdministrator;
    private boolean                        authenticated;
    private ViewManager                    viewManager;

    /**
     * The four attribute groups filled by storeGroupedAttributes. getAttributeObject reads them by
     * group name, or in this order when the group is unknown.
     */
    private HashMap<String, Object>        applicationAttributes;
    private HashMap<String, Object>        clientAttributes;
    private HashMap<String, Object>        connectionAttributes;
    private HashMap<String, Object>        serverAttributes;
    /**
     * Free-form per-session values. handleResponse also stores the pwdpolicy and challenge reply
     * attributes here, and persistData writes every non-null entry back to the server.
     */
    private HashMap<String, Object>        localValues;
    /**
     * Maps a view id to whether that view reports a TCC connection; filled by storeViewAttributes
     * and read by associateTCC and endSession.
     */
    private HashMap<String, Boolean>       views;
    /**
     * All three caches below are cleared, not replaced, by initialise, so references handed out by
     * the getters see the clearing.
     */
    private Map<String, Map<String, List<DynamicApplicationServerDetails>>> dynamicAppServerDetailsCache;
	private Map<String, String>           appDomainCache;											// maps application names to application domains
    private HashMap<String, String>        dynamicAppPasscacheOverrides;
    /**
     * Set true by storeViewAttributes when any view is known; associateTCC always sets it back to
     * false.
     */
    private boolean                        tccAssociationAvail;
    private boolean						   isOAM = false;
    /**
     * Set once loadPersistedData has moved a prefixed value into localValues; from then on
     * getValue and removeValue also try the lowercased name.
     */
    private boolean                        persistedLocalValues;

    /**
     * Login inputs kept only while a login needs more information; being transient, they are null
     * after deserialisation, so a pending multi-step login does not survive it.
     */
    private transient String                      username;
    private transient String                      password;
    private transient Item[]                      additionalItems;
    private transient DataRequest[]               promptRequests;
    /**
     * Config items gathered over successive authenticateExt and authenticateMoreInfo calls, sent
     * together each round and dropped after success or a Client.LoginFailed fault.
     */
    private transient ArrayList<Item>             pendingItems;
    private transient String                      domain;
    private transient String                      language;
    /**
     * Set just before an end-session batch is sent and cleared by initialise; it is still true if
     * the batch throws.
     */
    private boolean                        isEndingSession;
	// Cache for resource bundles
    private static final Map<String,ResourceBundle> bundles;
    // Cache for English values -- used to find particular keys
    private static final Map<String,String> valueMap;
    // Initialise the map
    static {
    	// Fills the shared caches once per class load. If the English bundle is missing, valueMap
    	// stays empty and the "en" entry in bundles holds null.
    	bundles = new HashMap<String,ResourceBundle> ();
    	valueMap = new HashMap<String,String> ();
    	
    	ResourceBundle resourceBundle = null;
    	try {
    		resourceBundle = ResourceBundle.getBundle(RESOURCE_LOCATION);
    	}
    	catch (MissingResourceException e) { ; }
    	// Each entry is stored reversed (value to key) so that getLocalizedString can look up the
    	// key from English text. When two keys share a value, the one enumerated last wins.
    	if (resourceBundle != null) {
    		Enumeration keys = resourceBundle.getKeys();
    		while (keys.hasMoreElements()) {
        		String key = (String)keys.nextElement();
        		String value = (String)resourceBundle.getObject(key);
        		valueMap.put(value, key);
        		// Some keys are interesting only because there are multiple values associated
        		//  with that which include interspersed strings -- lets add this base String in there too
        		if (key.startsWith("I1_Supp") || (key.startsWith("I2_Supp"))) {
    				// For a value such as "Code expires in {0} minutes", the prefix "Code expires
    				// in " also maps to the key. The test is greater than zero, so a value that
    				// starts with "{0" adds no prefix.
    				int index = value.indexOf("{0");
    				if (index > 0) {
        				String newValue = value.substring(0, index);
    					valueMap.put (newValue, key);
    				}
        		}
    		}
    	}

    	// English is cached under "en", which getBundle then returns without loading it again.
    	bundles.put(DEFAULT_LANG, resourceBundle);
    }    

    /**
     * The locator is not set here, so initialise falls back to the holder's shared locator.
     */
    public SessionBean() {

        initialise();

    }

    /**
     * Restores a session from an existing cookie. initialise runs first because it nulls
     * sessionCookie, and a failed lookup is swallowed, leaving the bean with the cookie but no
     * loaded attributes.
     */
    public SessionBean(String sessionCookie) {

        initialise();
        this.sessionCookie = sessionCookie;
        try {
        loadPersistedData();
        }
        catch (RemoteException e) { ; }

    }

    /**
     * Attribute list for the lookup in haveTccConnection.
     */
    private static final String[] TCC_ATTRS = {"connectionattributes:tccconnection"};

    private IServiceLocator locator;

    /**
     * The locator is assigned before initialise, so the holder's locator is not fetched.
     */
    public SessionBean(IServiceLocator locator) {

        this.locator = locator;
        initialise();

    }

    /**
     * Same as the cookie constructor but with a given locator; any RemoteException from loading
     * persisted data is swallowed.
     */
    public SessionBean(IServiceLocator locator, String sessionCookie) {

        this.locator = locator;
        initialise();
        this.sessionCookie = sessionCookie;
        try {
        loadPersistedData();
        }
        catch (RemoteException e) { ; }

    }

    public IServiceLocator getLocator() {

        return locator;

    }

    public void setLocator(IServiceLocator locator) {

        this.locator = locator;

    }

    /**
     * Plain login: on success any leftover multi-step state is cleared before the reply is parsed.
     * On failure the fault is analysed for follow-up prompts and then rethrown to the caller.
     */
    public String authenticate(String username, String password, String domain, String language)
            throws RemoteException {

        try {
            ILorranixWebtopSession webtopSession = locator.getWebtopSession();
            // Initiate session
            String responseXml = webtopSession.authenticate(username, password, domain, language);
            // Cleared before handleResponse so that a finished login leaves no credentials in the
            // bean.
            this.language = null;
            this.domain = null;
            this.password = null;
            this.username = null;
            additionalItems = null;
            promptRequests = null;
            pendingItems = null;
            handleResponse(responseXml);
            authenticated = true;
            return responseXml;
        } catch (RemoteException e) {
            // Receives the caller's arguments, so on Client.AmbiguousLogin or Client.PasswordAged
            // they are saved for authenticateMoreInfo.
            handleAuthenticationFault (username, password, domain, language, e);
            throw e;
        }
    }
    
    /**
     * Login with extra items. Config items from earlier rounds kept in pendingItems are merged
     * with the new ones; for example, a first call with [a] that faults with Client.AmbiguousLogin
     * keeps [a], and a later authenticateMoreInfo([b]) sends [a, b].
     */
    public String authenticateExt (String username, String password, String domain, String language, Item[] configItems,
            Item[] additionalItems) throws RemoteException {

        try {
            ILorranixWebtopSession webtopSession =
                locator.getWebtopSession();
            // Initiate session
            if (pendingItems == null) {
                pendingItems = new ArrayList<Item>();
            }
            // The merged list is copied into a fresh array because pendingItems keeps growing
            // across rounds.
            pendingItems.addAll (Arrays.asList(configItems));
            configItems = new Item[pendingItems.size()];
            pendingItems.toArray(configItems);

            // A null or empty argument is replaced by an empty array, so the service always
            // receives an array.
            if (additionalItems == null || additionalItems.length == 0) {
                additionalItems = new Item[0];
            }
            String responseXml =
                webtopSession.authenticateExt(username, password, domain, language, configItems, additionalItems);
            this.language = null;
            this.domain = null;
            this.password = null;
            this.username = null;
            this.additionalItems = null;
            this.promptRequests = null;
            pendingItems = null;
            
            handleResponse(responseXml);
            authenticated = true;
            return responseXml;
        } catch (RemoteException e) {
            handleAuthenticationFault (username, password, domain, language, e);
            throw e;
        }
    }

    /**
     * Second round of a multi-step login. It reuses the credentials and login-context items that
     * handleAuthenticationFault stored, adds configItems to the pending list and sends everything
     * through authenticateExt.
     */
    public String authenticateMoreInfo (Item[] configItems, String theLanguage) throws RemoteException {
        try {
            ILorranixWebtopSession webtopSession =
                locator.getWebtopSession();
            // Initiate session
            if (pendingItems == null) {
                pendingItems = new ArrayList<Item>();
            }
            pendingItems.addAll (Arrays.asList(configItems));
            configItems = new Item[pendingItems.size()];
            pendingItems.toArray(configItems);
            // additionalItems here is the field filled from the fault's logincontext; if none was
            // stored, an empty array is sent.
            if (additionalItems == null) {
                additionalItems = new Item[0];
            }
            // If handleAuthenticationFault stored nothing, these fields are null and are sent as
            // null.
            String responseXml =
                webtopSession.authenticateExt(this.username, this.password, this.domain, this.language, configItems, additionalItems);
            this.language = null;
            this.domain = null;
            this.password = null;
            this.username = null;
            this.additionalItems = null;
            this.promptRequests = null;
            pendingItems = null;
            
            handleResponse(responseXml);
            authenticated = true;
            return responseXml;
        } catch (RemoteException e) {
            // The stored username, password and domain are read into the arguments before
            // handleAuthenticationFault clears the fields, so another ambiguous or aged fault
            // keeps them, with theLanguage as the language.
            handleAuthenticationFault (username, password, domain, theLanguage, e);
            throw e;
        }
    }

    public String authenticateMoreInfo(Item[] configItems) throws RemoteException {

        // The language given at login is kept for a further prompt.
        return authenticateMoreInfo (configItems, this.language);
    }

    /**
     * Exchanges a token for a session reply; handleResponse takes the cookie from it, and the
     * lookup that follows then loads the session id, owner and application attributes under that
     * cookie.
     */
    public void setSessionByToken (String sessionToken) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        handleResponse(webtopSession.getSessionCookie (sessionToken));
        lookupSession(ESSENTIAL_ATTRS);
    }

    /**
     * Ends the current view and, when endAllViews is set, every known view, in one batch whose
     * optional first request deregisters named event listeners. State is reset afterwards unless
     * the batch throws while ignoreErrors is false.
     */
    public String endSession(boolean ignoreErrors, boolean endAllViews) throws RemoteException {

        int j = 0;
        int numViews = 0;
        // Read before initialise clears the attributes; the id is needed to remove the session
        // from the listener afterwards. It may trigger a remote lookup.
        String sessionId = getSessionId ();
        ArrayList<String> views = new ArrayList<String>();
        String controlChars = "";
        // Without a colon in the cookie, the current view is sent as an empty id with no prefix.
        if (sessionCookie == null || sessionCookie.lastIndexOf(":") == -1) {
            views.add("");
        } else {
            // Example: cookie "s1:v9" gives controlChars "s1:" and the current view "v9"; each
            // other view id is then prefixed with "s1:" too.
            controlChars = sessionCookie.substring(0, sessionCookie.lastIndexOf(":") + 1);
            views.add(sessionCookie.substring(sessionCookie.lastIndexOf(":") + 1));
        }

        // Allow other views to be closed if set
        if (endAllViews) {
            // numViews counts only the entries added from the views map; the current view is the
            // extra one counted in totalRequests.
            if (this.views != null) {
                Iterator<String> viewIterator = this.views.keySet().iterator();
                while(viewIterator.hasNext()) {
                    numViews++;
                    views.add(viewIterator.next());
                }
            }
        }

        // Only send deregister if it is needed
        EventsView eventsView = getEventsView();
        // Collects the event names to deregister; Logout, SessionGrabbed and Tcc listeners are
        // left out, and if nothing remains no deregister request is sent.
        Enumeration eventIdEnum = eventsView.getRegisteredEventListeners();
        ArrayList<String> eventNames = new ArrayList<String>();
        while(eventIdEnum.hasMoreElements()) {
        	String uniqueId  = (String) eventIdEnum.nextElement();
            IResponse eventListenerContext = eventsView.getRegisteredEventListener(uniqueId);
            if (eventListenerContext != null) {
            	String eventName = eventListenerContext.getAttribute("eventname")[0];
            	if (!"Logout".equals(eventName) && !"SessionGrabbed".equals(eventName) && !"Tcc".equals(eventName)) {
            		eventNames.add(eventName);
            	}
            }
        }
        String[] eventNamesArray = new String[eventNames.size()];
        eventNames.toArray(eventNamesArray);
        // Example: two known views with endAllViews set and one named listener give 2 + 1 + 1 = 4
        // requests: one deregister followed by three endSession calls.
        int totalRequests = numViews + 1;
        if (eventNamesArray.length > 0) {
            totalRequests++;
        }
        RequestObject[] requests = new RequestObject[totalRequests];
        if (eventNamesArray.length > 0) {
        	requests[j] = new RequestObject();
            requests[j].setUrnName("http://sgd.sun.com/webservices/document/event");
            requests[j].setMethodName("deregisterNamedEventListeners");
            requests[j].setParameters (new Object[] { getInternalId(), eventNamesArray });
            j++;
        }
        
        for (String v : views) {
        	requests[j] = new RequestObject();
            requests[j].setUrnName("http://sgd.sun.com/webservices/document/webtopsession");
            requests[j].setMethodName("endSession");
            // The second parameter is always true for each endSession request in this batch.
            requests[j].setParameters (new Object[] { controlChars + v, true });

            j++;
        }

        ILorranixUtility utility = locator.getUtility();
        // This is set before the batch is sent. If the call throws and errors are not ignored, the
        // flag stays true and initialise is never reached, so the local state is kept.
        isEndingSession = true;
        ResponseObject[] responseObjs = null;
        try {
            responseObjs = utility.sendBatchRequest(getInternalId(), requests);
        } catch (RemoteException e) {
            if (!ignoreErrors) {
                throw e;
            }
        }
        // Runs after a sent batch or an ignored error, wiping every map, the cookie and the
        // authenticated flag.
        initialise();
        if (sessionId != null) ssListener.remove(sessionId);
        // The reply XML returned is the one from the last request in the batch, which is always an
        // endSession call. The optional deregister call comes first and its reply is discarded.
        // An ignored error gives an empty reply.
        return responseObjs != null ? responseObjs[totalRequests - 1].getXML() : "";
    }

    /**
     * Ends only the current view.
     */
    public String endSession(boolean ignoreErrors) throws RemoteException {
        return endSession(ignoreErrors, false);
    }

    /*
     * initiates a multi-view session termination
     */
    public String endMultiViewSession() throws RemoteException {
    	// Unlike endSession this has no option to ignore errors: a failed batch propagates,
    	// isEndingSession stays true and local state is kept.
    	String sessionId = getSessionId ();

        EventsView eventsView = getEventsView();
        Enumeration eventIdEnum = eventsView.getRegisteredEventListeners();
        ArrayList<String> eventNames = new ArrayList<String>();
        while(eventIdEnum.hasMoreElements()) {
        	String uniqueId  = (String) eventIdEnum.nextElement();
            IResponse eventListenerContext = eventsView.getRegisteredEventListener(uniqueId);
            if (eventListenerContext != null) {
            	String eventName = eventListenerContext.getAttribute("eventname")[0];
            	if (!"Logout".equals(eventName) && !"SessionGrabbed".equals(eventName) && !"Tcc".equals(eventName)) {
            		eventNames.add(eventName);
            	}
            }
        }
        String[] eventNamesArray = new String[eventNames.size()];
        eventNames.toArray(eventNamesArray);
        // One endMultiViewSession request, plus a deregister request placed first when there are
        // named listeners; the returned XML is from the last request.
        int totalRequests = 1;
        if (eventNamesArray.length > 0) {
            totalRequests++;
        }
        RequestObject[] requests = new RequestObject[totalRequests];
        int j = 0;
        if (eventNamesArray.length > 0) {
        	requests[j] = new RequestObject();
            requests[j].setUrnName("http://sgd.sun.com/webservices/document/event");
            requests[j].setMethodName("deregisterNamedEventListeners");
            requests[j].setParameters (new Object[] { getInternalId(), eventNamesArray });
            j++;
        }
        requests[j] = new RequestObject();
        requests[j].setUrnName("http://sgd.sun.com/webservices/document/webtopsession");
        requests[j].setMethodName("endMultiViewSession");
        requests[j].setParameters (new Object[] { getInternalId() });

        ILorranixUtility utility = locator.getUtility();
        isEndingSession = true;
        // When the call succeeds, initialise then clears the local state.
        ResponseObject[] responseObjs = utility.sendBatchRequest(getInternalId(), requests);
        initialise();
        if (sessionId != null) ssListener.remove(sessionId);
        return responseObjs[totalRequests - 1].getXML();    	
    }

    /**
     * Asks the server for the named attributes or groups and merges the reply through
     * handleResponse, so the caller gets both the raw XML and an updated bean.
     */
    public String lookupSession(String[] attributes) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        String response = webtopSession.lookupSession(getInternalId(), attributes);
        handleResponse(response);
        return response;
    }

    /**
     * The reply is parsed the same way as a lookup, so changed attributes are updated in the local
     * maps.
     */
    public String modifySession(Item[] items, String operation) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        String response = webtopSession.modifySession(getInternalId(), items, operation);
        handleResponse(response);
        return response;
    }

    /**
     * Merges the server's refreshed client information into the attribute maps.
     */
    public String refreshClientInfo () throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        String xml = webtopSession.refreshClientInfo (getInternalId());
        handleResponse (xml);
        return xml;
    }

    /**
     * Passes the given cookie with the current internal id and merges the reply.
     */
    public String restart (String cookie) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        String xml = webtopSession.restart (getInternalId(), cookie);
        handleResponse (xml);
        return xml;
    }

    /**
     * The two passwords are set on the locator under the external-auth interface's class name
     * before that service is fetched. A successful reply marks the session authenticated.
     */
    public String setSessionIdentity(String externalId, String method, String profile, String appsPassword, String usdPassword)
            throws RemoteException {

        locator.setUsername(ILorranixExternalAuth.class.getName(), appsPassword);
        locator.setPassword(ILorranixExternalAuth.class.getName(), usdPassword);
        String response = locator.getExternalAuth().setSessionIdentity(externalId, method, profile);
        handleResponse(response);
        authenticated = true;
        return response;

    }

    /**
     * Fire-and-forget: the reply of this call and of the overrides variant below is not parsed, so
     * local attributes are not updated.
     */
    public void setTCCConfiguration(String tccId, String configAttr, String configAttrValue, String groupId)
            throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        webtopSession.setTCCConfiguration(getInternalId(), tccId, configAttr, configAttrValue, groupId);
    }

    public void setTCCConfigurationOverrides(String tccId, String configAttr, String configAttrValue, String groupId, Item[] overrides)
            throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        webtopSession.setTCCConfigurationOverrides(getInternalId(), tccId, configAttr, configAttrValue, groupId, overrides);
    }

    /**
     * Starts a TCC for this session. The reply's attributes go straight into connectionAttributes,
     * without handleResponse, and its codefragment text is returned.
     */
    public String startTCC(String tccId, String emulator, String mode) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        String response = webtopSession.startTCC(getInternalId(), tccId, emulator, mode);

        ResponseParser parser = new ResponseParser();
        IResponse responseContext = parser.parse(response);
        // Only the reply's top-level attributes are stored; child elements are not walked here.
        storeAttributes(connectionAttributes, responseContext);

        String[] codeFragment = responseContext.getAttribute("codefragment");

        String codeFragmentValue;
        // A reply without codefragment yields an empty string, never null.
        if (codeFragment[0] == null) {
            codeFragmentValue = "";
        } else {
            codeFragmentValue = codeFragment[0];
        }

        // Remembered for getStartTCCHelperId.
        tccStartHelperId = tccId;

        return codeFragmentValue;
    }

    /**
     * The trailing 0 is passed through as given.
     */
    public String clientInit(Item[] parameters, String[] limitations) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        return webtopSession.clientInit(getInternalId(), parameters, limitations, 0);
    }

    public String updateClientCapabilities(Item[] parameters, String[] limitations) throws RemoteException {
        ILorranixWebtopSession webtopSession = locator.getWebtopSession();
        return webtopSession.updateClientCapabilities(getInternalId(), parameters, limitations);
    }

    /**
     * Picks the first view flagged as having a TCC connection and asks the server to associate the
     * TCC with it. HashMap order is unspecified, so with several such views any one of them may be
     * chosen.
     */
    public boolean associateTCC() {
        boolean associated = false;
        String originalView = null;

        Iterator<Map.Entry<String, Boolean>> it = views.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            if (entry.getValue()) {
                originalView = entry.getKey();
                associated = true;
                break;
            }
        }

        if (associated) {
            try {
                ILorranixWebtopSession webtopSession = locator.getWebtopSession();
                webtopSession.associateTCC(getInternalId(), originalView);
            } catch (Exception e) {
                associated = false;
            }
        }

        // The association offer is cleared whether or not a view was found or the call succeeded.
        tccAssociationAvail = false;
        return associated;
    }

    /**
     * Runs the admin "version" command with no arguments and returns its raw reply.
     */
    public String getVersion() throws RemoteException {
        return locator.getAdmin().runCommand (getInternalId(), "version", "", new String[0]);
    }

    /**
     * The view manager is created lazily with the internal id current at that moment;
     * handleResponse later passes it any new cookie.
     */
    public HashMap<String, CombinedView> getCombinedViews() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        return viewManager.getCombinedViews();
    }

    /**
     * Returns the named view, creating it for the session owner when absent. Getting the owner may
     * need a remote lookup, and new views get the bean's current locator.
     */
    public CombinedView getCombinedView(String viewName) {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        CombinedView cv = viewManager.getCombinedView(viewName);
        if (cv == null) {
            String user = getUsername();
            cv = viewManager.createCombinedView(viewName, user);
            cv.setLocator(locator);
        }

        return cv;
    }

    public HashMap<String, EmulatorSessionsView> getEmulatorSessionsViews() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        return viewManager.getEmulatorSessionsViews();
    }

    public EmulatorSessionsView getEmulatorSessionsView(String viewName) {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        EmulatorSessionsView esv = viewManager.getEmulatorSessionsView(viewName);
        if (esv == null) {
            String user = getUsername();
            esv = viewManager.createEmulatorSessionsView(viewName, user);
            esv.setLocator(locator);
        }

        return esv;
    }

    public HashMap<String, WebtopViewBean> getWebtopViews() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        return viewManager.getWebtopViews();
    }

    /**
     * Webtop views are created without an owner name, so no lookup is needed.
     */
    public WebtopViewBean getWebtopView(String viewName) {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        WebtopViewBean wv = viewManager.getWebtopView(viewName);
        if (wv == null) {
            wv = viewManager.createWebtopView(viewName);
            wv.setLocator(locator);
        }

        return wv;
    }

    public HashMap<String, PrintJobsView> getPrintJobsViews() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        return viewManager.getPrintJobsViews();
    }

    public PrintJobsView getPrintJobsView(String viewName) {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        PrintJobsView pj = viewManager.getPrintJobsView(viewName);
        if (pj == null) {
            String user = getUsername();
            pj = viewManager.createPrintJobsView(viewName, user);
            pj.setLocator(locator);
        }

        return pj;
    }

    public HashMap<String, EventsView> getEventsViews() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        return viewManager.getEventsViews();
    }

    /**
     * There is only one events view per bean, stored under a fixed name; endSession and
     * refreshSessionState use it.
     */
    public EventsView getEventsView() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        EventsView ev = viewManager.getEventsView(DEFAULT_EVENTSVIEW_NAME);
        if (ev == null) {
            ev = viewManager.createEventsView(DEFAULT_EVENTSVIEW_NAME);
            ev.setLocator(locator);
        }

        return ev;
    }

    public HashMap<String, WebtopGroupContainer> getWebtopGroupViews() {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        return viewManager.getWebtopGroupViews();
    }

    /**
     * Group containers are created without a locator being set here.
     */
    public WebtopGroupContainer getWebtopGroupContainer(String groupId) {
        if (viewManager == null) {
            viewManager = new ViewManager(getInternalId());
        }

        WebtopGroupContainer wgc = viewManager.getWebtopGroupView(groupId);
        if (wgc == null) {
            wgc = viewManager.createWebtopGroupView(groupId);
        }

        return wgc;
    }

    public String getSessionCookie() {

        return sessionCookie;

    }

    /**
     * Read from applicationattributes, where handleResponse also stores a top-level scottatheme.
     */
    public String getTheme() {

        return getAttribute("applicationattributes", "scottatheme");

    }

    /**
     * On a miss, one user lookup for cn is made and merged; a remote failure is swallowed and null
     * is returned.
     */
    public String getDisplayName() {

        String displayName = getAttribute("applicationattributes", "cn");
        if (displayName == null) {
            try {
                String response = lookupUser(new String[] {"cn"});
                handleResponse(response);
                displayName = getAttribute("applicationattributes", "cn");
            } catch (RemoteException e) { ; }
        }
        return displayName;

    }

    public String getStartTCCHelperId() {

        return tccStartHelperId;

    }

    public boolean isEndingSession() {
        return isEndingSession;
    }

    public boolean getIsAdministrator() {

        return isAdministrator;

    }

    /**
     * Null names or values are ignored, so a stored value is never null.
     */
    public void addValue(String name, Object value) {

        if (name != null && value != null) {
            localValues.put(name, value);
        }

    }

    /**
     * The lowercased retry happens only after persisted values were loaded, e.g.
     * removeValue("Lang") also finds "lang".
     */
    public Object removeValue(String name) {

        Object result = null;

        if (name != null) {
            result = localValues.remove(name);
            if (result == null && persistedLocalValues) {
                result = localValues.remove(name.toLowerCase());
            }
        }

        return result;

    }

    /**
     * Same two-step lookup as removeValue; a null name returns null.
     */
    public Object getValue(String name) {

        Object result = null;

        if (name != null) {
            result = localValues.get(name);
            if (result == null && persistedLocalValues) {
                result = localValues.get(name.toLowerCase());
            }
        }

        return result;

    }

    /**
     * Probes the server with a cheap lookup; the outcome, not the cached flag, decides the result
     * and is written back to the flag.
     */
    public boolean isReallyAuthenticated() {

        try {
            lookupSession(new String[] { "scottasessiontemplateowner" });
            authenticated = true;
        } catch (RemoteException e) {
            authenticated = false;
        }

        return authenticated;

    }

    /**
     * Consults the shared listener by session id. STATE_TRUE sets the flag, STATE_FALSE or
     * STATE_CLEARED clears it, and any other state leaves the cached flag unchanged. Without a
     * session id the flag is returned as is.
     */
    public boolean haveAuthentication() {

        String sessionId = getAttribute("serverattributes", "scottasessionid");
        if (sessionId != null) {
            int res = ssListener.isAuthenticated(sessionId);
            if (res == ssListener.STATE_TRUE) {
                authenticated = true;
            } else if (res == ssListener.STATE_FALSE || res == ssListener.STATE_CLEARED) {
                authenticated = false;
            }
        }
        return authenticated;
    }
    
    
    public boolean isAuthenticated() {

        return authenticated;

    }

    /**
     * User and preference calls return the raw reply and do not merge it into the bean.
     */
    public String lookupUser(String[] fields) throws RemoteException {

        return locator.getUser().lookupUser(getInternalId(), fields);

    }

    public String lookupPrefs(String[] fields) throws RemoteException {

        return locator.getUser().lookupPrefs(getInternalId(), fields);

    }

    public String modifyPrefs(Item[] prefs) throws RemoteException {

        return locator.getUser().modifyPrefs(getInternalId(), prefs);

    }

    /**
     * A known group name reads only that map. Any other name, null included, searches application,
     * client, connection and then server attributes, and the first non-null value wins.
     */
    public Object getAttributeObject(String group, String attr) {

        Object result = null;

        if ("applicationattributes".equals(group)) {
            result = applicationAttributes.get(attr);
        } else if ("clientattributes".equals(group)) {
            result = clientAttributes.get(attr);
        } else if ("connectionattributes".equals(group)) {
            result = connectionAttributes.get(attr);
        } else if ("serverattributes".equals(group)) {
            result = serverAttributes.get(attr);
        } else {
            result = applicationAttributes.get(attr);
            if (result == null) {
                result = clientAttributes.get(attr);
                if (result == null) {
                    result = connectionAttributes.get(attr);
                    if (result == null) {
                        result = serverAttributes.get(attr);
                    }
                }
            }
        }

        return result;

    }

    /**
     * Multi-valued attributes are stored under name plus ":array"; otherwise the single value is
     * wrapped in a one-element array, which holds null when the attribute is absent.
     */
    public String[] getAttributeArray(String group, String attr) {

        StringBuilder s = new StringBuilder(attr);
        s.append(ARRAY_SUFFIX);
        String[] result = (String[]) getAttributeObject(group, s.toString());
        if (result == null) {
            result = new String[1];
            result[0] = (String) getAttributeObject(group, attr);
        }
        return result;

    }

    /**
     * Throws ClassCastException if the stored object is a String array rather than a String.
     */
    public String getAttribute(String group, String attr) {

        return (String) getAttributeObject(group, attr);

    }

    /**
     * Returns a copy of the prompt array so callers cannot change the stored one; null when the
     * last fault produced no prompts.
     */
    public DataRequest[] authenticateMoreInfoPrompts() {

        if (promptRequests != null) {
            DataRequest[] result = new DataRequest[promptRequests.length];
            System.arraycopy(promptRequests, 0, result, 0, promptRequests.length);
            return result;
        }

        return null;

    }

    /**
     * Answers from the listener when it already knows of a TCC connection; otherwise looks the
     * attribute up on the server.
     */
    public boolean haveTccConnection() {

        boolean result = false;

        String sessId = getAttribute("serverattributes", "scottasessionid");
        // The serversidehandler local value decides below whether a positive answer is cached in
        // the listener.
        Object sidHandler = getValue("serversidehandler");
        
        if (ssListener.haveTccConnection(sessId) == ssListener.STATE_TRUE) {
        	return true;
        }
        
        try {
            // A failed lookup is ignored and the check falls back to whatever tccconnection value
            // is already cached.
            lookupSession(TCC_ATTRS);
        } catch(RemoteException e) { ; }
        
        String isTcc = getAttribute("connectionattributes", "tccconnection");
        if (isTcc != null) {
        	// Boolean.valueOf is true only for "true" in any case; any other text gives false.
        	result = Boolean.valueOf(isTcc);
        }

        // Only a positive result is cached in the listener, and only when a serversidehandler
        // value is present.
        if (sidHandler != null && result) {
        	ssListener.setTccConnection(sessId, ssListener.STATE_TRUE);
        }
        
        return result;

    }

    /**
     * Resets session state while keeping the existing map objects, clearing them so that any
     * shared reference sees the empty state. isAdministrator, isOAM and persistedLocalValues are
     * not reset here.
     */
    private void initialise() {
    	isEndingSession = false;
        sessionCookie = null;
        tccStartHelperId = null;
        tccAssociationAvail = false;
        viewManager = null;
        authenticated = false;
        if (localValues == null) {
            localValues = new HashMap<String, Object>(8);
        } else {
            localValues.clear();
        }
        if (views == null) {
            views = new HashMap<String, Boolean>(4);
        } else {
            views.clear();
        }
        if (applicationAttributes == null) {
            applicationAttributes = new HashMap<String, Object>(8);
        } else {
            applicationAttributes.clear();
        }
        if (clientAttributes == null) {
            clientAttributes = new HashMap<String, Object>(32);
        } else {
            clientAttributes.clear();
        }
        if (connectionAttributes == null) {
            connectionAttributes = new HashMap<String, Object>(32);
        } else {
            connectionAttributes.clear();
        }
        if (serverAttributes == null) {
            serverAttributes = new HashMap<String, Object>(32);
        } else {
            serverAttributes.clear();
        }
        
        if (dynamicAppServerDetailsCache == null) {
        	dynamicAppServerDetailsCache = new HashMap<String, Map<String, List<DynamicApplicationServerDetails>>>();
        } else {
        	dynamicAppServerDetailsCache.clear();
        }

        if (dynamicAppPasscacheOverrides == null) {
            dynamicAppPasscacheOverrides = new HashMap<String, String>();
        } else {
            dynamicAppPasscacheOverrides.clear();
        }
        
        if (appDomainCache == null) {
        	appDomainCache = new HashMap<String, String>();
        } else {
        	appDomainCache.clear();
        }
        
        // Only fills in a missing locator; one supplied to a constructor or setLocator is kept.
        if (locator == null) {
        	locator = ServiceLocatorHolder.getLocator();
        }

        username = null;
        password = null;
        additionalItems = null;
        promptRequests = null;
        pendingItems = null;
        language = null;
        domain = null;
        
        // The listener is transient; readObject makes it again after deserialisation.
        if (ssListener == null) ssListener = new Listener();
    }

    /**
     * Copies every attribute of one response node into dest. The first value goes under the plain
     * name, e.g. "groups" with values a and b stores "groups"="a" and "groups:array"=[a, b].
     */
    private void storeAttributes(HashMap<String, Object> dest, IResponse source) {

        if (dest != null && source != null) {
            Enumeration names = source.getAttributeNames();
            while (names.hasMoreElements()) {
                String attrName = (String) names.nextElement();
                String attrValue[] = source.getAttribute(attrName);

                // Store the first array element, and if there is more
                // than one store the whole array
                dest.put(attrName, attrValue[0]);
                // Single-valued attributes get no array entry; getAttributeArray wraps them
                // instead.
                if (attrValue.length > 1) {
                    StringBuilder s = new StringBuilder(attrName);
                    s.append(ARRAY_SUFFIX);
                    dest.put(s.toString(), attrValue);
                }
            }
        }

    }

    /**
     * Central reply handler. Null or empty XML is ignored. Otherwise top-level attributes update
     * the cookie, the admin flag and the pwdpolicy and challenge values, child groups are merged
     * into the attribute maps and views into the TCC map, and a change of session id drops the old
     * id from the listener.
     */
    private void handleResponse(String response) {

        if (response != null && response.length() != 0) {
        	String themeValue = null;
            String sessionCookieValue = null;
            String displayNameValue = null;
            // Captured before parsing so that a reply carrying a new session id can be detected
            // afterwards.
            String oldSessionId = getAttribute ("serverattributes", "scottasessionid");
            
            ResponseParser parser = new ResponseParser();
            IResponse responseContext = parser.parse(response);
            if (responseContext != null) {
                String theme[] = responseContext.getAttribute("scottatheme");
                // The checks below assume the parser returns an array whose first element is null
                // for an absent attribute.
                if (theme[0] != null) {
                    themeValue = theme[0];
                }

                String sessionCookie[] = responseContext.getAttribute("scottasessioncookie");
                if (sessionCookie[0] != null) {
                    sessionCookieValue = sessionCookie[0];
                    // The view manager gets the new cookie too, so views created earlier go on
                    // using the current session.
                    this.sessionCookie = sessionCookieValue;
                    if (viewManager != null) {
                        viewManager.setSessionCookie(sessionCookieValue);
                    }
                }

                String displayName[] = responseContext.getAttribute("cn");
                if (displayName[0] != null) {
                    displayNameValue = displayName[0];
                }

                String isAdmin[] = responseContext.getAttribute("isadministrator");
                if (isAdmin[0] != null) {
                    // Only a present attribute changes the admin flag; a reply without it keeps
                    // the earlier value.
                    isAdministrator = Boolean.valueOf(isAdmin[0]);
                }
                
                String pwdPolicy[] = responseContext.getAttribute("pwdpolicy");
                if (pwdPolicy[0] != null) {
                    // Kept as local values, not attributes; authenticateWithSignedData tests
                    // challenge to decide whether login is complete.
                    addValue("pwdpolicy", pwdPolicy[0]);
                }

                String challenge[] = responseContext.getAttribute("challenge");
                if (challenge[0] != null) {
                    addValue("challenge", challenge[0]);
                }

                // Groups may appear directly or nested one level under a webtopsession element;
                // both are routed to the same grouped store.
                Enumeration allNodes = responseContext.getChildren();
                while (allNodes.hasMoreElements()) {
                    IResponse rc = (IResponse) allNodes.nextElement();
                    if ("views".equals(rc.getElementName())) {
                        storeViewAttributes(rc);
                    } else if ("webtopsession".equals(rc.getElementName())) {
                        Enumeration wtsChildren = rc.getChildren();
                        while (wtsChildren.hasMoreElements()) {
                            IResponse wtsRc = (IResponse) wtsChildren.nextElement();
                            storeGroupedAttributes(wtsRc);
                        }
                    } else {
                        storeGroupedAttributes(rc);
                    }
                }

                // Applied after the groups are merged, so a top-level theme overrides one from
                // applicationattributes; setDisplayName below does the same for cn.
                if (themeValue != null) {
                    applicationAttributes.put("scottatheme", themeValue);
                }
                setDisplayName(displayNameValue);
            }
            // Example: old id "A" and new id "B" remove "A" from the listener; a reply without an
            // id leaves the old one in the map, so the ids stay equal and nothing is removed.
            String newSessionId = getAttribute ("serverattributes", "scottasessionid");
            if (oldSessionId != null && !oldSessionId.equals(newSessionId)) {
            	ssListener.remove(oldSessionId);
            }
        }

    }

    /**
     * Nodes with any other element name are ignored.
     */
    private void storeGroupedAttributes(IResponse rc) {

        if ("applicationattributes".equals(rc.getElementName())) {
            storeAttributes(applicationAttributes, rc);
        } else if ("clientattributes".equals(rc.getElementName())) {
            storeAttributes(clientAttributes, rc);
        } else if ("connectionattributes".equals(rc.getElementName())) {
            storeAttributes(connectionAttributes, rc);
        } else if ("serverattributes".equals(rc.getElementName())) {
            storeAttributes(serverAttributes, rc);
        }

    }

    /**
     * Records each view element that has both viewid and tccconnection; entries missing either are
     * skipped. Entries from earlier replies stay until initialise.
     */
    private void storeViewAttributes(IResponse viewsResponse) {

        Enumeration vwChildren = viewsResponse.getChildren();
        while (vwChildren.hasMoreElements()) {
            String originalView = null;
            Boolean tccConnectionAvail = null;
            IResponse vwRc = (IResponse) vwChildren.nextElement();
            if ("view".equals(vwRc.getElementName())) {
                Enumeration vwAttrs = vwRc.getAttributeNames();
                while (vwAttrs.hasMoreElements()) {
                    String attributeName = (String) vwAttrs.nextElement();
                    String attributeValue = vwRc.getAttribute(attributeName)[0];

                    if (attributeName.equals("viewid")) {
                        originalView = attributeValue;
                    } else if (attributeName.equals("tccconnection")) {
                        tccConnectionAvail = Boolean.valueOf(attributeValue);
                    }
                }
                if (originalView != null && tccConnectionAvail != null) {
                    views.put(originalView, tccConnectionAvail);
                }
            }
        }

        // Any known view, including those from earlier replies, makes association available.
        if (views.size() > 0) {
            tccAssociationAvail = true;
        }
    }

    /**
     * Splits a locale string by position: "fr_CA" gives ["fr", "CA"], "de" gives ["de", null], and
     * anything shorter than two characters or null gives [null, null]. The character at index 2 is
     * skipped, whatever it is.
     */
    private static String[] getLangAndCountry (String locale) {
    	// Extract the various components from the locale string passed in
    	String result[] = new String[2];
    	result[0] = null;
    	result[1] = null;

    	if (locale != null) {
        	if (locale.length() >= 2) {
        		result[0] = locale.substring(0,2).toLowerCase();
        	}
        	if (locale.length() >= 5) {
        		// Country is taken only when at least five characters are present; the result is
        		// always two elements.
        		result[1] = locale.substring(3,5).toUpperCase();
        	}
    	}
    	return result;
    }

    /**
     * Returns the cached bundle for the exact locale string, loading and caching it on first use;
     * synchronised on the shared map because all sessions use it.
     */
    private static ResourceBundle getBundle(String localeName) {
    	// Initially defaults to EN
    	synchronized (bundles)
    	{
    		// Look for a bundle that already exists
    		if (bundles.containsKey(localeName))
    			return bundles.get(localeName);
    		ResourceBundle resourceBundle = null;
    		// Fetch the language/country information from the string
	    	String langAndCountry[] = getLangAndCountry (localeName);
	    	// Check if we have a populated string - create the new locale accordingly
	    	if (langAndCountry[0] != null && langAndCountry[1] != null)
	           resourceBundle = ResourceBundle.getBundle(RESOURCE_LOCATION, new Locale(langAndCountry[0], langAndCountry[1]));
	    	 else if (langAndCountry[0] != null)
	           resourceBundle = ResourceBundle.getBundle(RESOURCE_LOCATION, new Locale(langAndCountry[0]));
	    	// A null result, from a locale string too short to give a language, is cached as well,
	    	// so later calls return null without retrying.
	    	bundles.put(localeName, resourceBundle);
    		return resourceBundle;
    	}
    }

    /**
     * Used when a translated string embeds numbers. It extracts up to two digit runs into
     * objArray[0] and objArray[1] and looks up the text before the first digit in valueMap; null
     * when objArray has fewer than two slots, no digit is found or the text starts with a digit.
     */
    private static String getSpecialKeyFromValue (String value, Object objArray[]) {
    	String returnedKey = null;
    	// Check to see if we have anything that won't work
    	if (objArray == null || objArray.length < 2)
    		return null;
    	
    	int startIndex[] = new int[2];
    	int endIndex[] = new int[2];
    	
    	// Start at the beginning of the value string
    	startIndex[0] = 0;
    	// Advance till we reach the first digit (matching { n } or {n}
    	while (startIndex[0] < value.length() && !Character.isDigit(value.charAt(startIndex[0])))
    		++startIndex[0];
    	// A digit run is captured only if some character follows it; a number at the very end of
    	// the string is not stored.
    	if (startIndex[0] < value.length()) {
    		endIndex[0] = startIndex[0] + 1;
    		// Advance till we're out of the digits -- should be looking at a }
        	while (endIndex[0] < value.length() && Character.isDigit(value.charAt(endIndex[0])))
        		++endIndex[0];
        	// Grab the first String value
        	if (endIndex[0] < value.length())
        		objArray[0] = value.substring(startIndex[0], endIndex[0]);
        	
        	// Start searching for the second number after the first one
        	startIndex[1] = endIndex[0]+1;
        	// Advance till we reach the next digit
        	while (startIndex[1] < value.length() && !Character.isDigit(value.charAt(startIndex[1])))
        		++startIndex[1];
        	// Example: "Retries left: 3 of 5." gives "3" (index 14) and "5" (index 19), and the
        	// key is looked up for "Retries left: ".
        	if (startIndex[1] < value.length()) {
        		endIndex[1] = startIndex[1] + 1;
        		// Advance till we're out of the digits -- should be looking at a }
            	while (endIndex[1] < value.length() && Character.isDigit(value.charAt(endIndex[1])))
            		++endIndex[1];
            	// Grab the second String value
            	if (endIndex[1] < value.length())
            		objArray[1] = value.substring(startIndex[1], endIndex[1]);

        	}
        	
    	}
    	
    	// The extracted key is the appropriate sub-String of the value
    	if (startIndex[0] > 0 && startIndex[0] < value.length()) {
    		// The prefix must match a stored value exactly, including trailing spaces, and such
    		// prefixes exist only for the I1_Supp and I2_Supp keys added in the static block.
    		value = value.substring(0, startIndex[0]);
    		returnedKey = valueMap.get(value);
    	}
    	
    	return returnedKey;
    }
    
    /**
     * Maps English text to its key, then formats that key's pattern from the locale's bundle. Text
     * with no known key, or a locale with no bundle, comes back unchanged.
     */
    private String getLocalizedString (String value, String localeName) {
    	String key = null;
    	Object args[] = null;
    	
    	// An exact match uses the target pattern as it is, with no arguments filled in.
    	key = valueMap.get(value);
    	// If an exact match can't be found attempt to find out the key that is related to the value
    	if (key == null) {
    		args = new Object[2];
    		// args holds the numbers pulled from the English text, as strings, to be placed into
    		// the translated pattern.
    		key = getSpecialKeyFromValue (value, args);
    		if (key == null)
    			return value;
    	}
    	
    	// Check to see if the bundle for the given locale has been been initialised
    	ResourceBundle resourceBundle = getBundle (localeName);
    	
    	if (resourceBundle != null) {
    		String pattern = resourceBundle.getString(key);
    		if (pattern == null)
    			return value;
    		if (args != null) {
    			MessageFormat tmpFormat = new MessageFormat(pattern);
    			Format[] forms = tmpFormat.getFormatsByArgumentIndex();
   				for (int i = 0; i < forms.length; ++i) {
   					// Arguments that the pattern formats as numbers, such as {0,number}, are
   					// converted to Integer so MessageFormat accepts them; "3" becomes 3.
   					if (forms[i] != null && forms[i] instanceof NumberFormat)
   						args[i] = Integer.valueOf(args[i].toString ());
   				}
    			// With only one number found, args[1] is null and only the first argument is
    			// passed.
    			if (args[1] != null)
    				pattern = MessageFormat.format(pattern, args);
    			else
    				pattern = MessageFormat.format(pattern, args[0]);
    		}
    		return pattern;
    	}
    	else
    		return value;
    }
    
    /*
     * translateString
     * -- translates an English string into the given locale
     */
    public String translateString (String value, String locale) {
    	// Null locales and any locale starting with "en" return the text untouched; other locales
    	// go through getLocalizedString.
    	if (locale != null && !locale.startsWith(DEFAULT_LANG))
    		return getLocalizedString (value, locale);
    	else
    		return value;
    }

    /**
     * Called on every failed login. It clears the stored credentials and prompts, then acts on the
     * fault code: Client.LoginFailed also drops pending items, while Client.AmbiguousLogin and
     * Client.PasswordAged restore the credentials and build follow-up items and prompts from the
     * fault details. Other codes keep pendingItems.
     */
    private void handleAuthenticationFault(String username, String password, String domain, String language, RemoteException ex) {

        // clear local variables
        this.language = null;
        this.domain = null;
        this.password = null;
        this.username = null;
        additionalItems = null;
        promptRequests = null;

        // process the exception
        String faultCode = "";
        Vector faultDetails = null;

        if (ex instanceof TTAException) {
            faultCode = ((TTAException) ex).getFaultCode();
            faultDetails = ((TTAException) ex).getFaultDetails();
        }

        if ("Client.LoginFailed".equals(faultCode)) {
            pendingItems = null;
        }
        else if ("Client.AmbiguousLogin".equals(faultCode)
                || "Client.PasswordAged".equals(faultCode)) {

            // store args for later
            this.username = username;
            // These are the values passed in, which may have been read from the fields just
            // cleared above.
            this.password = password;
            this.domain = domain;
            this.language = language;

            // parse details
            String xml = "";
            try {
                // Missing or empty details leave no prompts to parse.
                if (faultDetails != null && !faultDetails.isEmpty()) {
                    // Only the first detail element is read, as reply XML; with no details the
                    // empty string is parsed.
                    xml = (String) faultDetails.firstElement();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }

            ResponseParser parser = new ResponseParser();
            // Of the top-level children, only the additionalcreds and logincontext elements are
            // kept; if either appears twice, the last one wins.
            IResponse responseContext = parser.parse(xml);
            IResponse additionalCreds = null;
            IResponse loginContext = null;

            if (responseContext != null) {
                Enumeration allNodes = responseContext.getChildren();
                while (allNodes.hasMoreElements()) {
                    IResponse rc = (IResponse) allNodes.nextElement();
                    if ("additionalcreds".equals(rc.getElementName())) {
                        additionalCreds = rc;
                    } else if ("logincontext".equals(rc.getElementName())) {
                        loginContext = rc;
                    }
                }
            }

            // Each login-context attribute becomes an Item with its first value, later sent back
            // by authenticateMoreInfo.
            if (loginContext != null) {
                Enumeration names = loginContext.getAttributeNames();
                ArrayList<Item> itemVector = new ArrayList<Item>();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    if (name != null) {
                        Item item = new Item();
                        item.setKey(name);
                        String value[] = loginContext.getAttribute(name);
                        item.setValue(value[0]);
                        itemVector.add(item);
                    }
                }

                if (itemVector.size() > 0) {
                    this.additionalItems = new Item[itemVector.size()];
                    itemVector.toArray(this.additionalItems);
                }
            }

            // Walks the credentials subtree in pre-order; each node below the root becomes one
            // prompt named by its attrname.
            if (additionalCreds != null) {
                Enumeration credsNodes = new PreOrderEnumeration(additionalCreds);
                // Skips the additionalcreds element itself, which is returned first.
                credsNodes.nextElement();
                ArrayList<DataRequest> promptVector = new ArrayList<DataRequest>();
                while (credsNodes.hasMoreElements()) {
                    IResponse credsNode = (IResponse)credsNodes.nextElement();
                    DataRequest prompt = new DataRequest(credsNode.getAttribute("attrname")[0]);
                    String promptStr = credsNode.getAttribute("prompt")[0];
                    if (this.language != null && !this.language.startsWith(DEFAULT_LANG))
                    	promptStr = getLocalizedString(promptStr, this.language);
                    prompt.setFeature("prompt", promptStr);
                    if (loginContext != null) {
                    	// The login-context value for the same attribute name can carry extra
                    	// prompt features as name=value pairs separated by ';'.
                    	String attrVal = loginContext.getAttribute(credsNode.getAttribute("attrname")[0])[0];
                    	if (attrVal != null) {
                    		// Example: "prompt=Enter PIN;type=password" sets prompt to "Enter
                    		// PIN", localised for non-English languages, and type to "password". A
                    		// trailing name with no value is dropped.
                    		StringTokenizer strTok = new StringTokenizer (attrVal, "=;");
                    		while (strTok.hasMoreTokens()) {
                    			String featureName = strTok.nextToken();
                    			if (strTok.hasMoreTokens()) {
                    				String featureValue = strTok.nextToken();
            					if (featureName.equals("prompt") && this.language != null && !this.language.startsWith(DEFAULT_LANG))
            						featureValue = getLocalizedString(featureValue, this.language);
                    					prompt.setFeature(featureName, featureValue);
                    			}
                    		}
                    	}
                    }
                    promptVector.add(prompt);
                }
                if (promptVector.size() > 0) {
                    this.promptRequests = new DataRequest[promptVector.size()];
                    promptVector.toArray(this.promptRequests);
                }
            }
        }
    }
 
    /**
     * Reloads connection attributes and the event listener list; any failure drops the cookie and
     * the authenticated flag but leaves the other state.
     */
    public void refreshSessionState() {
    	try {
    		lookupSession(new String[] { "connectionattributes" });
    		getEventsView().listEventListeners();
    	} catch (Exception e) {
    		sessionCookie = null;
    		authenticated = false;
    	}
    }

    public boolean isTccAssociationAvailable() {

    	return tccAssociationAvail;

    }

    /**
     * Reloads all four attribute groups; on a remote failure the authenticated flag keeps its old
     * value.
     */
    public void rebuildState() {

    	try {
    		lookupSession(new String[] { "connectionattributes", "applicationattributes", "clientattributes",
       			"serverattributes" });
    		authenticated = true;
    	} catch (RemoteException e) { ; }

    }

    public void setIsAdministrator(boolean isAdmin) {

    	isAdministrator = isAdmin;

    }

    public void setDisplayName(String displayName) {

    	if (displayName != null) {
    		applicationAttributes.put("cn", displayName);
    	}

    }

    public HashMap<String, Object> getValues() {

    	return localValues;

    }

    /**
     * Replaces the map itself rather than copying it; null is ignored. The setters below follow
     * the same rule.
     */
    public void setValues(HashMap<String, Object> values) {

    	if (values != null) {
    		localValues = values;
    	}

    }
    
    public Map<String, Map<String, List<DynamicApplicationServerDetails>>> getDynamicApplicationServerDetailsCache() {
    	return dynamicAppServerDetailsCache;
    }

	public void setDynamicApplicationServerDetailsCache(
			Map<String, Map<String, List<DynamicApplicationServerDetails>>> dynamicApplicationServerDetailsCache) {
		if (dynamicApplicationServerDetailsCache != null)
			this.dynamicAppServerDetailsCache = dynamicApplicationServerDetailsCache;
	}

	public Map<String, String> getAppDomainCache() {
		return appDomainCache;
	}

	public void setAppDomainCache(Map<String, String> appDomainCache) {
		if (appDomainCache != null) 
			this.appDomainCache = appDomainCache;
	}

    public HashMap<String, String> getDynamicAppPasscacheOverrides() {
        return dynamicAppPasscacheOverrides;
    }

    public void setDynamicAppPasscacheOverrides(HashMap<String, String> dynamicAppPasscacheOverrides) {
        if (dynamicAppPasscacheOverrides != null) {
            this.dynamicAppPasscacheOverrides = dynamicAppPasscacheOverrides;
        }
    }

    /**
     * The session owner from serverattributes, looked up once if absent; a failed lookup returns
     * null.
     */
    private String getUsername () {
    	String username = getAttribute ("serverattributes", "scottasessionowner");
        if (username == null) {
            try {
                lookupSession(ESSENTIAL_ATTRS);
                username = getAttribute ("serverattributes", "scottasessionowner");
            } catch (RemoteException e) { ; }
         }
    	return username;
    }

    /**
     * Same lazy lookup for the session id; a failed lookup returns null.
     */
    private String getSessionId () {
    	String sessionId = getAttribute("serverattributes", "scottasessionid");
        if (sessionId == null) {
            try {
                lookupSession(ESSENTIAL_ATTRS);
                sessionId = getAttribute ("serverattributes", "scottasessionid");
            } catch (RemoteException e) { ; }
         }
    	return sessionId;
    }
    
    /*
     * persist the local values, display name and theme as session attributes
     */
    protected void persistData () throws RemoteException {
    	// Writes every non-null local value as "pd::" plus its name, then cn and the theme, with
    	// the replaceattributes operation. getDisplayName may make a remote lookup first.
    	Map localVals = getValues();
    	List prefsList = new ArrayList();
        for (Object prefObj : localVals.entrySet()) {
            Map.Entry prefEntry = (Map.Entry) prefObj;
            String key = PERSIST_PREFIX + prefEntry.getKey();
            Object stateObj = prefEntry.getValue();
            if (stateObj != null) {
                Item persistedItem = new Item(key, stateObj);
            	prefsList.add(persistedItem);
            }
        }
        
        String displayName = getDisplayName();
        if (displayName != null) {
            prefsList.add(new Item("cn", displayName));
        }

        String theme = getTheme();
        if (theme != null) {
            prefsList.add(new Item("scottatheme", theme));
        }

    	Item[] items = new Item[prefsList.size()];
    	prefsList.toArray(items);
        modifySession (items, "replaceattributes");
    }

    /**
     * The session id, owner and application attributes, fetched on restore, by token login and by
     * the lazy getters.
     */
    private static final String[] ESSENTIAL_ATTRS = {"scottasessionid", "scottasessionowner", "applicationattributes"};

    /**
     * Loads the essential attributes and moves every "pd::" application attribute into localValues
     * under its bare name. The iterator's remove is used because entries are deleted while the map
     * is walked.
     */
    private void loadPersistedData () throws RemoteException {
    	String response = lookupSession(ESSENTIAL_ATTRS);
    	if (response != null && response.length() != 0) {
    		// persisted data is returned as application attributes;
    		// the prefixed ones are moved into the local "values" map
            handleResponse(response);
            for (Iterator<Map.Entry<String, Object>> iter = applicationAttributes.entrySet().iterator(); iter.hasNext(); ) {
            	Map.Entry<String, Object> entry = iter.next();
            	String key = entry.getKey();
            	if (key.startsWith(PERSIST_PREFIX)) {
            		addValue(key.substring(PERSIST_PREFIX.length()), entry.getValue());
            		iter.remove();
            		// Turns on the lowercase fallback in getValue and removeValue.
            		persistedLocalValues = true;
            	}
            }
    	}
    }
    
    /**
     * Shared tracker of authentication and TCC state per session id; transient, so recreated by
     * initialise or readObject.
     */
    protected transient Listener ssListener;

    /*
     * The transient listener is made again after the bean is read back.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Transient fields, including the login inputs, come back null; only the listener is
        // recreated here.
        in.defaultReadObject();
        ssListener = new Listener();
    }
    
    /**
     * The id sent with every call; falls back to "Undefined" while no cookie is set.
     */
    private String getInternalId () {
    	if (sessionCookie == null || sessionCookie.length() == 0)
    		return UNDEFINED_SESSION_COOKIE;
    	else
    		return sessionCookie;
    }
        
    public void setIsOAM (boolean isOAM) {
    	this.isOAM = isOAM;
    }
    
    public boolean getIsOAM () {
    	return this.isOAM;
    }

    public String authenticateWithSignedData(String identity, Item[] items, String signedData, String signature) throws RemoteException {
    	String response = locator.getWebtopSession().authenticateWithSignedData(identity, items, signedData, signature);
    	handleResponse(response);
        // Authentication is complete only if the reply left no challenge value; otherwise the flag
        // keeps its previous value. A challenge stored by an earlier reply also blocks it, since
        // handleResponse never removes it.
        if (getValue("challenge") == null) authenticated = true;
    	return response;
    }
    
    /**
     * Sends the signed data under the current session id and merges the reply like any other
     * session change.
     */
    public String modifySessionWithSignedData(String identity, Item[] items, String signedData) throws RemoteException {
    	String response = locator.getWebtopSession ().modifySessionWithSignedData (getInternalId (), identity, items, signedData);
    	handleResponse (response);
    	return response;
    }
}
