/*
 * Declares the string names of events, event attributes, actions, attribute-modification modes,
 * option keys and fixed object paths, with no methods or state. As interface fields they are
 * implicitly public, static and final, and as compile-time constants they are inlined into classes
 * that read them, so a changed value reaches only recompiled code. Event type values are
 * capitalised words, while most other values are lowercase.
 */
package com.lorranix.tta.webservices;

public interface IConstants {

	// Static and Dynamic Event Types
	static final String WEBTOP_CHANGED_EVT = "WebtopContentChanged";
	static final String WEBTOP_STATE_EVT = "WebtopStateChanged";
	static final String SESSION_EVT = "EmulatorSession";
	static final String WEBTOPSESSION_EVT = "WebtopSession";

	static final String SESSION_CHANGED_EVT = "EmulatorSessionChanged";
	static final String WEBTOPSESSION_CHANGED_EVT = "WebtopSessionChanged";
	
 	static final String PRINT_EVT = "Print";
	static final String RESTART_EVT = "Restart";
	static final String GRAB_EVT = "SessionGrabbed";
	static final String LOGGED_OUT_EVT = "Logout";
	static final String TCC_EVT = "Tcc";
	static final String CONNECTION_LOST_EVT = "ConnectionLost";
	public static final String PROFILE_EVT = "Profile";
	public static final String AUTOMATIC_LOGOUT_EVT = "AutomaticLogout";

	// Event Attributes
	static final String EVT_NAME = "name";
	static final String EVT_ACTION = "action";
	static final String EVT_DATA = "data";
	/**
	 * Same text as ACTION_VIEW_REFRESH below.
	 */
	static final String EVT_REFRESH = "refresh";
	static final String EVT_TCCSTATUS = "tccstatus";
	static final String EVT_AUTHSTATUS = "authstatus";
	/**
	 * The field says SERVERID but the stored key is just id.
	 */
	static final String EVT_SERVERID = "id";
	static final String EVT_EVENT = "event";

	// Event Actions
	static final String ACTION_SESSION_CHANGED = "changed";
	static final String ACTION_SESSION_ADDED = "added";
	static final String ACTION_SESSION_REMOVED = "removed";
	static final String ACTION_OBJECT_CREATED = "created";
	static final String ACTION_OBJECT_DELETED = "deleted";
	static final String ACTION_OBJECT_ENABLED = "enabled";
	static final String ACTION_OBJECT_DISABLED = "disabled";
	static final String ACTION_VIEW_REFRESH = "refresh";

	/**
	 * All four mode values end in attributes, so whole-string comparison is needed to tell them
	 * apart.
	 */
	static final String MODE_APPENDATTR = "appendattributes";
	static final String MODE_REPLACEATTR = "replaceattributes";
	static final String MODE_REMOVEATTR = "removeattributes";
	static final String MODE_REPLACEALLATTR = "replaceallattributes";

	static final String STORE_APPLICATION = "application";
	static final String STORE_PROFILE = "profile";
	static final String STORE_CONNECTION = "connection";
	static final String STORE_CLIENT = "client";
	static final String STORE_SERVER = "server";

	static final String MODE_DIVIDER = ":";

	static final String DEPTH_ONELEVEL = "onelevel";
	static final String DEPTH_SUBTREE = "subtree";
	static final String TOP = "top";
	static final String DEFAULT = "default";

	static final String PERMANENT = "permanent";
	static final String TRANSIENT = "transient";
	static final String PAUSED = "paused";
	static final String NO_CLIENT_PRINTER = "noclientprinter";
	static final String RESUMED = "resumed";

	static final String APPLICATION_ATTRS = "applicationattributes";
	static final String CLIENT_ATTRS = "clientattributes";
	static final String CONNECTION_ATTRS = "connectionattributes";
	static final String SERVER_ATTRS = "serverattributes";
	static final String PROFILE_ATTRS = "profileattributes";
	static final String SESSION_ATTRS = "sessionattributes";
	static final String LOCAL_ATTRS = "localattributes";
	static final String REAL_HOSTS = "realhosts";

	static final String OPTION_BROWSER = "browser";
	static final String OPTION_FORCE_AUTHENTICATION = "forceauthentication";
	public static final String OPTION_FORCE_VSB_AUTHENTICATION = "forcevsbauthentication";
	static final String OPTION_FQN = "fullyqualifiedname";
	static final String OPTION_MAY_RESUME = "mayresume";
	static final String OPTION_SUSPEND_ON_LAUNCH = "suspendonlaunch";
	static final String OPTION_SESSION_NAME = "sessionname";
	static final String OPTION_TOGGLE_DISPLAY = "toggledisplay";
	static final String OPTION_BASEURL = "baseurl";
	static final String OPTION_VISIBLE = "visible";
	static final String OPTION_RESOURCE_ID = "resourceid";
	
	/**
	 * Both profile paths begin with the .../_ens/ form and contain the same organisation text as
	 * SYSTEM_OBJECTS. The three are separate literals, so renaming that text means editing all
	 * three.
	 */
	static final String UNIX_USER_PROFILE = ".../_ens/o=Lorranix System Objects/cn=UNIX User Profile";
	
	static final String THIRD_PARTY_PROFILE = ".../_ens/o=Lorranix System Objects/cn=Third Party Profile";
	static final String SYSTEM_OBJECTS = "Lorranix System Objects";
	static final String APPLICATION_OBJECTS = "applications";
	static final String APPSERVER_OBJECTS = "appservers";

	/**
	 * The field is TOKEN but the stored key is connectiontoken, which is distinct from the plain
	 * token used in IAttributeNames and IConstantsSSO.
	 */
	static final String TOKEN = "connectiontoken";
	static final String REFRESH_STATE = "refreshstate";
	/**
	 * The field names and values differ here, for example SAME_BROWSER is mainbrowser and
	 * REMOTE_BROWSER is docviewer, so matching has to use the values.
	 */
	static final String SAME_BROWSER = "mainbrowser";
	static final String LOCAL_BROWSER = "newbrowser";
	static final String REMOTE_BROWSER = "docviewer";
	
	static final String ALL_ATTRS = "allattributes";
	static final String ALL_PREFERENCES = "allpreferences";

	static final String AUTOMATIC_LOGOUT = "automaticlogout";
	static final String AUTOMATIC_LOGOUT_SUSPENDED = "suspended";
	static final String AUTOMATIC_LOGOUT_CLOSED = "closed";

	static final String APPLAUNCH_DELAY = "applaunchdelay";
	static final String ARRAY_MASTER = "array-master";


	/**
	 * From OPTION_DYNAMIC_SERVER on, the values are dotted keys beginning with dynamic, so a
	 * startsWith test on OPTION_DYNAMIC also matches every one of them. Likewise,
	 * dynamic.permanent.name starts with dynamic.permanent.
	 */
	public static final String OPTION_DYNAMIC = "dynamic";
	public static final String OPTION_DYNAMIC_SERVER = "dynamic.server.ip";
	public static final String OPTION_DYNAMIC_SERVER_PORT = "dynamic.server.port";
	public static final String OPTION_DYNAMIC_PERMANENT_ENS = "dynamic.permanent";
	public static final String OPTION_DYNAMIC_PERMANENT_NAME =
		"dynamic.permanent.name";
	public static final String OPTION_DYNAMIC_APP_TYPE =
		"dynamic.application.type";

	public static final String MULTIPLE_QUERYSTRING_SERVER = "multiplequerystringserver";
	public static final String VSB_CLASS_NAME_PARAM = "vsbclass";
	/**
	 * Ends in a hyphen, so appending a parameter name x yields vsbinitparam-x.
	 */
	public static final String VSB_INIT_PARAM_PREFIX = "vsbinitparam-";
	
	static final String TYPE_STANDALONE_CLIENT = "standalone";
	
}
