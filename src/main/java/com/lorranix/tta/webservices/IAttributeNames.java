/*
 * Declares only string constants that name attributes, options and keys, with no methods or state.
 * As fields of an interface each one is implicitly public, static and final, so declarations with
 * and without the public modifier behave the same. The values are compile-time constants, which
 * Java copies into every class that reads them, so a changed value only takes effect in code
 * recompiled against it. Most values are lowercase words, but several differ from their field
 * names, and a few fields share one value.
 */
package com.lorranix.tta.webservices;

/**
 * A class implementing this interface can use the names unqualified. A class that also implements
 * IConstantsGUI must qualify TYPE and SIZE, because both interfaces declare them and an
 * unqualified use would be ambiguous.
 */
public interface IAttributeNames {

	static final String CONNTYPE = "connectiontype";
	static final String LISTENERID = "listenerid";
	static final String METHOD = "method";
	static final String DEFAULT_HELPERID = "defaulthelperid";
	static final String CLIENT_PRINT_QUEUE = "clientprintqueue";
	static final String PREFERREDLANGUAGE = "preferredlanguage";
	
	static final String ATTRNAME = "attrname";
	static final String CODEFRAGMENT = "codefragment";
	static final String EVENTLISTENERID = "eventlistenerid";
	static final String EVENTNAME = "eventname";
	static final String GROUPNAME = "groupname";
	static final String HANDLER = "handlerurl";
	/**
	 * The stored string differs from the field name, and lookups match on the string.
	 */
	static final String RUNNING_SESSIONS = "scottarunninginstances";
	static final String STATUS = "status";
	static final String TARGET = "target";
	static final String TCCPORT = "tccport";
	static final String TOTAL = "total";
	static final String TRANSACTIONID = "transactionid";

	/**
	 * NAME holds the same text as IConstants.EVT_NAME and XMLReply.TAG_NAME, so any of the three
	 * matches the same key.
	 */
	static final String NAME = "name";
	static final String TYPE = "type";
	static final String SIZE = "size";
	static final String STATE = "state";

	static final String SECURITYLEVEL = "securitylevel";

	static final String STARTTIME = "starttime";

	static final String COUNT_SSL = "securecount";
	static final String COUNT_STD = "standardcount";
	static final String COUNT_TPE = "tpecount";
	/**
	 * Holds the same string as REDIRECTION_URL further down, so either constant names the same
	 * key, and changing only one would split them apart.
	 */
	static final String REDIRECTIONURL = "redirectionurl";
	static final String COUNT_XPE = "xpecount";

	static final String WEBTOP_PREFS = "webtopprefs";

	/**
	 * Holds the same string as ERROR_STRING below, so either constant names the same key.
	 */
	static final String ERR_STRING = "errorstring";

	static final String TIME = "time";
 
	static final String UP_TIME = "uptime";

	static final String LAST_START = "laststart";

	static final String LAST_STOP = "laststop";

	static final String TCC_ARCHITECTURE = "tccarchitecture";
	static final String TCC_ARGUMENTS = "tccargs";
	static final String TCC_DIRECTORY = "tccdir";
	static final String TCC_CODELOCATION = "tcccode";
	static final String TCC_CLIENTIP = "tccclientip";
	static final String TCC_COLORDEPTH = "tcccolordepth";
	static final String TCC_PROXYHOST = "tccproxyhost";
	static final String TCC_PROXYPORT = "tccproxyport";
	static final String TCC_PROXYPROTOCOL = "tccproxyprotocol";
	static final String TCC_HELPERPROXY = "tcchelperproxy";
	static final String TCC_LOCALXSERVER = "tcclocalxserver";
	static final String TCC_LOCALXDISPLAY = "tcclocalxdisplay";
	static final String TCC_LOGFILE = "tcclogfile";
	static final String TCC_MULTIPLEPRINTERS = "tccmultipleprinters";
	static final String TCC_OS = "tccos";
	static final String TCC_OSVERSION = "tccosversion";
	/**
	 * The value contains max, which the field name leaves out, and TCC_OUTOFPLACEWIDTH below does
	 * the same.
	 */
	static final String TCC_OUTOFPLACEHEIGHT = "tccmaxoutofplaceheight";
	static final String TCC_OUTOFPLACEWIDTH = "tccmaxoutofplacewidth";
	static final String TCC_PRINTERDRIVER = "tccprinterdriver";
	static final String TCC_PRINTERID = "tccprinterid";
	static final String TCC_PRINTERINFO = "tccprinterinfo";
	static final String TCC_PRINTERNAME = "tccprintername";
	static final String TCC_PRINTERPASSWD = "tccprinterpassword";
	static final String TCC_PRINTERURL = "tccprinterurl";
	static final String TCC_PRINTERUSER = "tccprinterusername";
	static final String TCC_SCREENHEIGHT = "tccscreenheight";
	static final String TCC_SCREENWIDTH = "tccscreenwidth";
	static final String TCC_SCREENVIRTUALHEIGHT = "tccscreenvirtualheight";
	static final String TCC_SCREENVIRTUALWIDTH = "tccscreenvirtualwidth";
	static final String TCC_HELPERTYPE = "tcchelpertype";
	static final String TCC_SEAMLESSCAPABLE = "tccseamlesscapable";
	static final String TCC_ENHANCEDGRAPHICS = "tccenhancedgraphics";

	static final String WEBSERVICES_CLIENTIP = "webappclientip";
	static final String USER_AGENT = "useragent";
	static final String CONNECTION_CLIENTIP = "connectionclientip";
	static final String CONNECTION_SECURITY = "connheadersecurity";
	static final String CONNECTCOOKIE = "connectioncookie";

	/**
	 * The field is HOST but the value is server, the same text as IConstants.STORE_SERVER, so a
	 * search for the key text finds both.
	 */
	static final String HOST = "server";
	static final String GATEWAY_HOST = "gatewayserver";
	static final String PORT = "port";
	static final String SECURITY = "security";
	static final String VERSION = "version";

	static final String BASEROUTE = "baseroute";
	static final String COMPATCHECKED = "compatchecked";
	static final String TCCPORTFILE = "tccportfile";
	static final String FIREWALLTRAVERSAL = "firewalltraversal";
	static final String TCCCONNECTION = "tccconnection";
	static final String HELPERID = "helperid";

	static final String ARCH = "arch";
	static final String CANCELED = "canceled";
	static final String COMPONENT = "component";
	static final String COUNT = "count";
	/**
	 * Same text as IConstants.EVT_DATA.
	 */
	static final String DATA = "data";
	static final String KEY = "key";
	static final String MODE = "mode";
	static final String PACKAGE = "package";
	static final String PRODUCT = "product";
	static final String SHORTNAME = "shortname";
	static final String SUMMARY = "summary";
	static final String TIMESTAMP = "timestamp";

	static final String INUSE = "inuse";
	static final String MAX = "max";
	static final String PEAK = "peak";

	static final String IS_ADMIN = "isadministrator";
	static final String ADMIN_RESOURCES = "adminresources";
	/**
	 * Same string as ERR_STRING.
	 */
	static final String ERROR_STRING = "errorstring";

	static final String PASSWORD_POLICY = "pwdpolicy";

	/**
	 * Same string as REDIRECTIONURL.
	 */
	static final String REDIRECTION_URL = "redirectionurl";

	static final String EDITABLE = "editable";

	/**
	 * This value is mixed case, unlike the others here. String equality in Java is case sensitive
	 * unless the caller chooses otherwise, so the key must be spelled exactly as written.
	 */
	static final String FAILEDCONNECTIONURL = "FailedConnectionURL";

	static final String SEARCH_TTL = "searchttl";
	static final String MAX_SEARCHES = "maxsearches";

	static final String VIEW_ID = "viewid";
	
	static final String TCCROAMING = "tccroaming";
	static final String COMPATCLIENTVERSIONS = "compatclientversions";

	public static final String CLOCKSKEW = "clockskew";
	public static final String SKEWED_SERVER = "skewedserver";

	/**
	 * The three HOST_TYPE_ constants that follow hold plain words rather than key names.
	 * HOST_TYPE_DYNAMIC has the same text as IConstants.OPTION_DYNAMIC.
	 */
	public static final String HOST_TYPE = "hosttype";
	public static final String HOST_TYPE_DYNAMIC = "dynamic";
	public static final String HOST_TYPE_STANDARD = "standard";
	public static final String HOST_TYPE_BOTH = "both";

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public static final String DYNAMIC_APP_DATA = "dynamicappdata";
	public static final String APPSERVER_DETAILS = "appserverdetails";
	public static final String APPSERVER = "appserver";
	public static final String APPSERVER_NAME = "appservername";
	/**
	 * The sgd-prefixed values here and below keep that prefix in the stored string even where the
	 * field name drops it, as APPSERVER_VSBCLASS does.
	 */
	public static final String APPSERVER_VSBCLASS = "sgdvsbclass";
	public static final String APPSERVER_VSBPARAMS = "sgdvsbparams";
	public static final String APPSERVER_TYPE = "appservertype";
	public static final String VSB_PASSCACHE_RESOURCE = "vsbpasscacheresource";
	public static final String APPSERVER_AUTOSTART = "sgdautostart";
	public static final String APPSERVER_AUTOSTOP = "sgdautostop";
	public static final String APPSERVER_IDLETIMEOUT = "sgdidletimeout";

	//attributes for hypervisor mapping (filter)
	public static final String HYPERVISOR_VBOXGROUPS = "sgdvboxgroups";
	public static final String HYPERVISOR_OVMTAGS = "sgdovmtags";
	public static final String HYPERVISOR_OVMPOOLS = "sgdovmpools";
	public static final String HYPERVISOR_OVMSERVERS = "sgdovmservers";
	public static final String HYPERVISOR_VMNAMES = "sgdvmnames";	
	public static final String HYPERVISOR_VMOSTYPES = "sgdvmostypes";
	public static final String HYPERVISOR_VMSUBNET = "sgdvmsubnet";	

	public static final String APPSERVER_QUERYSTRING_MATCHED = "appserverquerystringmatched";
	
	static final String DNS_NAME = "scottadnsname";
	static final String CN = "cn";

	static final String BGCOLOR = "boxbgcolor";
	static final String DESIRED_ATTR = "desiredattr";

	/**
	 * WEBSOCKET_ENDPOINT and WEBSOCKET_TOKEN store the generic words endpoint and token. The token
	 * value is also held by IConstantsSSO.SSO_SESSION_TOKEN.
	 */
	static final String WEBSOCKET_ENDPOINT = "endpoint";
	static final String WEBSOCKET_TOKEN = "token";
	static final String ROUTING_TOKEN = "routingtoken";
	static final String WEBSOCKET_PROTOCOL = "protocol";

	static final String HTTP_COOKIES = "httpcookies";
	
	static final String CHALLENGE = "challenge";
	
	/**
	 * The hyphen is part of the stored key, as it is in the signed-data names further down.
	 */
	static final String GATEWAY_FEATURE_LIST = "gateway-features";

	static final String FEATURE_LIST = "features";

	static final String RESOURCE_STATUS = "sgdresourcestatus";

	static final String APPLICATIONS_LIST = "sgdapplicationslist";

	/**
	 * The text signed-data appears inside USE_SIGNED_DATA and is a prefix of SIGNED_DATA_ENCODING.
	 * A contains or startsWith test on signed-data would therefore match more than one of these
	 * keys, while equals tells them apart.
	 */
	static final String USE_SIGNED_DATA = "use-signed-data";
	static final String ADD_SIGNED_DATA = "add-signed";
	static final String SIGNED_DATA = "signed-data";
	static final String SIGNATURE = "signature";
	static final String SIGNATURE_ALGORITHM = "signature-algorithm";
	static final String SIGNED_DATA_ENCODING = "signed-data-encoding";
	static final String GATEWAY_FORWARDED = "gateway-forwarded";

}
