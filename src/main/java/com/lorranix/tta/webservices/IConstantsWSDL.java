/*
 * Holds the string names of web service namespaces and of the operations within them, grouped
 * under the comment above each block. Each field is a String literal on an interface, so it is
 * implicitly public, static and final. Each is also a compile-time constant, which the compiler
 * copies into every class that reads it, so after changing a value those classes must be
 * recompiled as well. The field prefixes here (NS_, MTHD_, MTD_) don't overlap those in
 * IConstantsXML or IFaultCodes, so one class can implement all three without an ambiguous field
 * reference.
 */
package com.lorranix.tta.webservices;

/**
 * The interface declares no methods, so implementing it adds only these names, which an
 * implementing class can then use unqualified; other code reads them through the interface name.
 */
public interface IConstantsWSDL {
    /**
     * Ends with a slash, so a namespace segment such as NS_LAUNCH can follow it directly; none of
     * the NS_ segments below carries a slash of its own.
     */
    String NS_PREFIX = "http://sgd.example/webservices/";
    /**
     * Unlike the NS_ segments below, this holds a style word rather than a namespace name, so it
     * is not one of the values that go after NS_PREFIX.
     */
    String NS_STYLE = "document";

    // launch namespace
    String NS_LAUNCH = "launch";

    // gateway namespace
    String NS_GATEWAY = "gateway";

    /**
     * Declared with no heading of its own and no method names after it, as with NS_LAUNCH and
     * NS_GATEWAY above.
     */
    String NS_SKID = "skid";
    
    // admin namespace
    String NS_ADMIN = "admin";
    String MTHD_RUNCOMMAND = "runCommand";
 
    // datastore namespace
    String NS_DATASTORE = "datastore";
    String MTHD_COUNT = "count";
    String MTHD_CREATE = "create";
    String MTHD_DELETE = "delete";
    String MTHD_DELETEOBJECTS = "deleteObjects";
    String MTHD_LOOKUP = "lookup";
    String MTHD_MODIFY = "modify";
    String MTHD_MODIFYREPLACE = "modifyReplace";
    String MTHD_RENAME = "rename";
    String MTHD_SEARCH = "search";
    
    // emulatorsession namespace
    String NS_EMULATORSESSION = "emulatorsession";
    /**
     * Differs from MTHD_ENDSESSIONS only by the trailing s; these names are plain strings, so a
     * match on them is exact and case-sensitive, and a one-letter slip selects another operation
     * or none.
     */
    String MTHD_ENDSESSION = "endSession";
    String MTHD_ENDMULTIVIEWSESSION = "endMultiViewSession";
    String MTHD_ENDSESSIONS = "endSessions";
    String MTHD_LOOKUPSESSIONS = "lookupSessions";
    String MTHD_RESUMEINPLACE = "resumeSessionInPlace";
    String MTHD_RESUMESESSION = "resumeSession";
    String MTHD_STARTINPLACE = "startSessionInPlace";
    String MTHD_STARTSESSION = "startSession";
    String MTHD_SUSPENDSESSION = "suspendSession";
   
    // event namespace
   	String NS_EVENT = "event";
   	/**
   	 * Most admin-prefixed names in this block have a plain counterpart below, such as
   	 * adminFireEvent and fireEvent, and each pair is two distinct strings;
   	 * adminBroadcastClientSideMessage has no plain counterpart.
   	 */
   	String MTHD_ADMINDEREGISTERALL = "adminDeregisterAllEventListeners";
   	String MTHD_ADMINDEREGISTER = "adminDeregisterEventListeners";
   	String MTHD_ADMINDEREGISTERNAMED = "adminDeregisterNamedEventListeners";
   	String MTHD_ADMINFIREEVENT = "adminFireEvent";
   	String MTHD_ADMINLISTEVENTS = "adminListEventListeners";
   	String MTHD_ADMINSENDCLIENT = "adminSendClientSideMessage";
   	String MTHD_ADMINBCASTCLIENT = "adminBroadcastClientSideMessage";
   	String MTHD_ADMINSENDSERVER = "adminSendServerSideMessage";
   	String MTHD_DEREGISTERALL = "deregisterAllEventListeners";
   	String MTHD_DEREGISTER = "deregisterEventListeners";
   	String MTHD_DEREGISTERNAMED = "deregisterNamedEventListeners";
   	String MTHD_FIREEVENT = "fireEvent";
   	/**
   	 * The field name doesn't mirror MTHD_ADMINLISTEVENTS, yet the two values differ only by the
   	 * admin prefix.
   	 */
   	String MTHD_LISTEVENTSLISTEN = "listEventListeners";
   	String MTHD_REGISTERCLIENT = "registerClientSideEventListener";
   	String MTHD_REGISTERSERVER = "registerServerSideEventListener";
   	String MTHD_REGISTERTCC = "registerTCCEventListener";
   	String MTHD_SENDCLIENT = "sendClientSideMessage";
   	String MTHD_SENDSERVER = "sendServerSideMessage";
   	String MTHD_STARTCLIENTLISTENER = "startClientSideListener";

   	//externalauth namespace
   	String NS_EXTERNALAUTH = "externalauth";
   	String MTHD_SETSESSIONID = "setSessionIdentity";

   	//print namespace
   	String NS_PRINT = "print";
   	String MTHD_CANCELALLJOBS = "cancelAllJobs";
   	String MTHD_CANCELJOBS = "cancelJobs";
   	String MTHD_COUNTJOBS = "countJobs";
   	String MTHD_LOOKUPJOBS = "lookupJobs";
   	String MTHD_PRINTJOBS = "printJobs";
   	String MTHD_PRINTALLJOBS = "printAllJobs";

   	// proxy methods
   	String MTHD_OPENPPE = "openPPE";
   	String MTHD_OPENXPE = "openXPE";
   	String MTHD_OPENPE = "openPE";
   	String MTHD_OPENCPE = "openCPE";
	
   	// user namespace
   	String MTD_CLIENTINIT = "clientInit";
   	String NS_USER = "user";
   	String MTHD_LOOKUPPREFS = "lookupPrefs";
   	String MTHD_MODIFYPREFS = "modifyPrefs";
   	String MTHD_LOOKUPUSER = "lookupUser";
    
    // utility namespace
    String NS_UTILITY = "utility";
    /**
     * The field name and its value are worded differently (BATCH against sendBatchRequest), so
     * look a constant up by its value when matching an operation name.
     */
    String MTHD_BATCH = "sendBatchRequest";
    String MTHD_KEEPALIVE = "sendKeepAlive";
    String MTHD_PASSCACHE_MIGRATE = "passcacheMigrate";
    
    // webtopcontent namespace
    String NS_WEBTOPCONTENT = "webtopcontent";
    String MTHD_LOOKUPWEBTOPITEMS = "lookupWebtopItems";
    String MTHD_SEARCHWEBTOPCON = "searchWebtopContent";
    String MTHD_SEARCHWEBTOPHIER = "searchWebtopContentHierarchy";

    // webtopsession namespace
    String NS_WEBTOPSESSION = "webtopsession";
    /**
     * These admin names are distinct strings from the emulatorsession names endSession and
     * endSessions, and adminEndSession differs from adminEndSessions only by the final s.
     */
    String MTHD_ADMINENDSESSION = "adminEndSession";
    String MTHD_ADMINENDSESSIONS = "adminEndSessions";
    String MTHD_ADMINGETPEINFO = "adminGetSessionPEInfo";
    String MTHD_ADMINLOOKUPSESSION = "adminLookupSession";
    String MTHD_ADMINSEARCHSESSION = "adminSearchSession";
    String MTHD_AUTHENTICATE = "authenticate";
    String MTHD_AUTHENTICATEEXT = "authenticateExt";
    /**
     * Differs from lookupSessions in the emulatorsession block only by the trailing s.
     */
    String MTHD_LOOKUPSESSION = "lookupSession";
    String MTHD_MODIFYSESSION = "modifySession";
    String MTHD_REFRESHCLIENTINFO = "refreshClientInfo";
    String MTHD_REFRESHCLIENTINFOEX = "refreshClientInfoEx";
    String MTHD_RESTART = "restart";
    String MTHD_SETTCCCONFIG = "setTCCConfiguration";
    String MTHD_SETTCCCONFIGOVRD = "setTCCConfigurationOverrides";
    String MTHD_STARTTCC = "startTCC";
    String MTHD_GETSESSIONTOKEN = "getSessionToken";
    String MTHD_GETSESSIONCOOKIE = "getSessionCookie";

    /**
     * These search names form start, next and end sets, with admin-prefixed copies just below; no
     * namespace constant is declared next to them.
     */
    String MTHD_ADMINCOUNT = "adminCount";
    String MTHD_SEARCHSTART = "searchStart";
    String MTHD_SEARCHNEXT = "searchNext";
    String MTHD_SEARCHEND = "searchEnd";

    String MTHD_ADMINSEARCHSTART = "adminSearchStart";
    String MTHD_ADMINSEARCHNEXT = "adminSearchNext";
    String MTHD_ADMINSEARCHEND = "adminSearchEnd";
    
    String MTHD_CONNECTED = "connected";
    String MTHD_ASSOCIATETCC = "associateTCC";
    String MTHD_CREATEVIEW = "createView";
    
    // passcache methods
    String MTHD_SETPASSWORDENTRY = "setPasswordEntry";
    String MTHD_SETPASSWORDENTRYTYPE = "setPasswordEntryWithType";
    String MTHD_GETPASSWORDENTRY = "getPasswordEntry";
    String MTHD_VERIFYCREDENTIAL = "verifyCredential";
    String MTHD_QUERYTOKEN = "queryToken";
    String MTHD_SSOINIT = "initSSO";
    /**
     * The field name reads COPE while the value ends in Scope; refer to it by the field name as
     * written.
     */
    String MTHD_GETSYSTEMPASSWORDCOPE = "getSystemDefaultPasscacheScope";
    String MTHD_GETPASSWORDLIST = "getPasswordList";
    
    // client-side managed events
    String MTHD_STARTMANAGEDLISTEN = "startManagedEventListener";
    String MTHD_CREATEMANAGEDCONN = "createManagedEventConnection";
    String MTHD_REGISTERMANAGED = "registerManagedEventListener";
    String MTHD_DEREGISTERMANAGEDALL = "deregisterAllManagedEventListeners";
    String MTHD_DEREGISTERMANAGED = "deregisterManagedEventListener";
    String MTHD_DEREGISTERNAMEDMANAGED = "deregisterNamedManagedEventListener";
    
    // updates the client capabilities
    String MTD_UPDATECLIENTCAP = "updateClientCapabilities";
    
    // Websocket events access
    String MTHD_GETWEBSOCKETEVENTCONNECTIONDATA = "getWebsocketEventConnectionData";
    String MTHD_REGISTERWEBSOCKETEVENTLISTENER = "registerWebsocketEventListener";
    
    /**
     * The two signed-data names are separate strings from authenticate, authenticateExt and
     * modifySession above.
     */
    String MTHD_AUTHWITHSIGNEDDATA = "authenticateWithSignedData";
    String MTHD_MODIFYSESSIONWITHSIGNEDDATA = "modifySessionWithSignedData";
    String MTHD_DEPLOY = "deploy";
}
