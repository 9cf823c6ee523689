/*
 * String constants for the web services implementation, added to those of IConstants: namespace
 * and method names, parameter names, type names, binding styles, context keys for handlers, fault
 * codes, options and context parameter names. Fields in an interface are implicitly public, static
 * and final, so the explicit modifiers change nothing. WebtopSessionJSP uses SERVERSIDE_HANDLER
 * both as an HTTP session attribute name and as the key under which it stores the handler.
 */
package com.lorranix.tta.webservices.impl;

import com.lorranix.tta.webservices.IConstants;

public interface ImplConstants extends IConstants {

    public static final String NS = "http://sgd.sun.com/webservices/"; /*Namespace*/
    public static final String MTHD_INIT = "init";

    /* Method parameters*/
    public static final String PARAM_OBJECTNAME = "objectname";
    public static final String PARAM_OBJECTNAMES = "objectnames";
    public static final String PARAM_SID = "sid";

    /*Type*/
    public static final String REQUESTOBJECT = "Req";
    public static final String RESPONSEOBJECT = "Resp";
    public static final String ITEM = "Item";
    public static final String BATCHPARAM = "BatchP";
    public static final String JAVAOBJECT = "java.lang.Object";
    /**
     * Built by appending "param" to NS, so a change to NS changes this name too.
     */
    public static final String QNAME_PARAMETER_TYPE = NS+"param";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    /*Binding styles*/
    public static final String RPC = "RPC";
    /**
     * Evaluates to "rpc", the same value as DEPLOY_RPC_ENCODED.
     */
    public static final String LCRPC = RPC.toLowerCase();
    /**
     * DOC_LIT and DEPLOY_DOC_LITERAL hold the same string, so a comparison against either gives
     * the same answer.
     */
    public static final String DOC_LIT = "document";
    public static final String DEPLOY_RPC_ENCODED = "rpc";
    public static final String DEPLOY_DOC_LITERAL = "document";

    /*Miscellaneous*/
    public static final String SEPARATOR = ":";
    public static final String CLIENT_IP_STRING = "CLIENTIP";

    /*Context Part*/
    public static final String EXTERNAL_HANDLER = "externalhandler";
    public static final String INTERNAL_HANDLER = "internalhandler";
    /**
     * Read from the HTTP session and stored under the same name in WebtopSessionJSP.valueBound.
     */
    public static final String SERVERSIDE_HANDLER = "serversidehandler";
    public static final String WEBSOCKET_HANDLER = "websockethandler";
    public static final String NAME_WORKERPOOL = "workerpool";

    /*Codes*/
    public static final String CODE_NO_CONFIG = "Server.NoSoapConfig";
    public static final String CODE_NO_EVENTS_FOUND = "Server.NoEventsFound";
    public static final String CODE_ALREADY_CONNECTED = "Client.AlreadyConnected";
    public static final String CODE_COOKIE_EXPIRED = "Client.CookieExpired";
    public static final String CODE_INVALID_COOKIE = "Client.InvalidCookie";
    public static final String CODE_NO_AGED_PWD = "Client.NoAgedPassword";
    public static final String CODE_NO_MSGID = "Client.NoMessageId";
    public static final String CODE_PRINT_JOB = "Client.NoJobName";
    public static final String CODE_NO_STATUS = "Client.NoStatus";

    /*Parameters of method calls*/
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_CONNECTIONS = "connections";
    public static final String PARAM_JOBIDS = "jobids";
    public static final String PARAM_JOBID = "jobid";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_DATTR = "desired-attr";
    public static final String PARAM_THREADS = "threads";
    public static final String PARAM_TYPE = "type";
    public final static String NO_TCC_CONNECTION = "notccconnection";
    public final static String OPTION_REQUIRELICENSES = "requirelicense";
    public final static String OPTION_RECONNECTING = "reconnecting";
    public static final String OPTION_KEEPALIVE = "keepalive";

    /*Context parameters*/
    public static final String SESSIONTOKEN = "sessiontoken";
    public static final String WEBSERVICES_CLIENTID = "webservicesclientid";
    public static final String TCC_CLIENTID = "tccclientid";

}
