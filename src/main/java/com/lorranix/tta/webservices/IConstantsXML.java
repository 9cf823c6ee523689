/*
 * Holds the element, tag and attribute names and the fixed text values for XML content, as string
 * constants. Each is compiled into every class that reads it, so after changing a value those
 * classes must be recompiled too.
 */
package com.lorranix.tta.webservices;

public interface IConstantsXML {
    // element item names
    String NAME_APPLICATION_ATTRS = "applicationattributes";
    String NAME_CLIENT_ATTRS = "clientattributes";
    String NAME_CONNECTION_ATTRS = "connectionattributes";
    String NAME_SERVER_ATTRS = "serverattributes";
    String NAME_PROFILE_ATTRS = "profileattributes";
    String NAME_SESSION_ATTRS = "sessionattributes";
    String NAME_DATASTOREITEM = "datastoreitem";
    String NAME_DATASTOREITEMNAME = "datastoreitemname";
    /**
     * Same text as NS_EMULATORSESSION in IConstantsWSDL, just as NAME_WEBTOPSESSION matches
     * NS_WEBTOPSESSION, yet they are separate constants, so editing one leaves the other
     * unchanged.
     */
    String NAME_EMULATORSESSION = "emulatorsession";
    String NAME_EVENTREGISTERED = "eventregistered";
    String NAME_PRINT = "printjob";
    String NAME_PRINTSTATUS = "printstatus";
    String NAME_WEBTOPGROUP = "webtopgroup";
    String NAME_WEBTOPITEM = "webtopitem";
    String NAME_WEBTOPSESSION = "webtopsession";
    String NAME_GLOBALCONFIG = "global";
    String NAME_LOCALCONFIG = "local";
    String NAME_SERVER = "server";
    String NAME_EMULATORSESSIONS = "emulatorsessions";
    String NAME_SESSIONS = "sessions";
    String NAME_WEBTOPSESSIONS = "webtopsessions";
    String NAME_TIER3_SERVER = "tier3server";
    String NAME_LOGINCONTEXT = "logincontext";
    String NAME_LOGINCRED = "logincred";
    String NAME_LOGINCREDLIST = "additionalcreds";
    String NAME_CONTAINER = "container";
    String NAME_LICENSE = "license";
    String NAME_LICENSEQUERY = "licensequery";
    String NAME_COMPONENT = "component";
    String NAME_LICENSESTATUS = "licensestatus";
    String NAME_ROLE = "role";
    String NAME_ENTRY = "entry";
    String NAME_VIEWS = "views";
    String NAME_VIEW = "view";
    
    // tag and attribute names
    String TAG_ATTRIBUTE = "attr";
    String TAG_OBJECT = "obj";
    /**
     * The only name here with a namespace prefix, so any code that writes or matches it must use
     * the whole string, tta:response.
     */
    String TAG_RESPONSE = "tta:response";
    /**
     * Mixed case, unlike the lowercase element names; XML names are case-sensitive, so searchid
     * would not match.
     */
    String NAME_SEARCHID = "searchId";
    String NAME_NOTREPAIREDERROR = "notrepaired";
    String NAME_REPAIREDWARNING = "repairedwarning";
    String TAG_FAILED_EVENTS = "failedevents";
    /**
     * The field name is spelled PASSACHE, while the value is passcacheitem.
     */
    String NAME_PASSACHEITEM = "passcacheitem";
    String TAG_ERROR = "error";
    String TAG_EVENT = "event";

    String ATTRIBUTE_NAME = "name";
    String ATTRIBUTE_JSP = "jsp";
    String ATTRIBUTE_DATA = "data";
    
    // constant content
    String CONTENT_NO_ID = "No ID";
    String CONTENT_NO_EVENTS = "No Events";

    String ATTRIBUTE_VALUE_UNKNOWN = "unknown";
    String DISPLAY_MULTIPLEWINDOWS = "multiplewindows";
    String DISPLAY_SEAMLESSWINDOWS = "seamlesswindows";
}
