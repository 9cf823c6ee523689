package com.lorranix.tta.webservices.vsbim;

import java.util.List;
import java.util.Map;

/**
 * Base interface for all virtual server brokers, a virtual server broker
 * is used to obtain virtual servers on which applications may be launched.
 * 
 * It is first initialised, and candidate servers are then obtained to which
 * the driver of session may connect.
 * 
 * For all the methods in this interface, any error that occurs should be
 * thrown back as either a VirtualServerBrokerException or a
 * VirtualServerBrokerAuthException.
 */
public interface IVirtualServerBroker {
    /**
     * Key names used in the configuration and request argument maps.
     */
    public static final String DOMAIN = "domain";
    public static final String CONNECTION_PROTOCOL = "connectionProtocol";
    public static final String VSB_USERNAME = "vsbUsername";
    public static final String SGD_IDENTITY = "sgdIdentity";
    public static final String VSB_PASSWORD = "vsbPassword";
    public static final String VSB_DOMAIN = "vsbDomain";
    public static final String PARAMS = "params";
    public static final String APP_NAME = "appName";
    public static final String APP_SERVER_NAME = "appServerName";
    
    /**
     * Type name used when no specific type is in scope.
     */
    public static final String DEFAULT_TYPE = "DEFAULT";

    /**
     * Prefixes that qualify an SGD identity by authentication source.
     */
    public static final String SGD_IDENTITY_PREFIX_AD = ".../_service/sco/tta/ldapcache/";
    public static final String SGD_IDENTITY_PREFIX_ANON = ".../_anon/";
    public static final String SGD_IDENTITY_PREFIX_ENS = ".../_ens/";
    public static final String SGD_IDENTITY_PREFIX_NTAUTH = ".../_service/sco/tta/ntauth/";
    public static final String SGD_IDENTITY_PREFIX_SECURID = ".../_service/sco/tta/securid/";
    public static final String SGD_IDENTITY_PREFIX_THIRDPARTY = ".../_service/sco/tta/thirdparty/";
    public static final String SGD_IDENTITY_PREFIX_USER = ".../_user/";
    
    /**
     * Holds every prefix above, e.g. for checking which source an identity string begins with.
     */
    public static final String[] SGD_IDENTITY_PREFIXES = {
        SGD_IDENTITY_PREFIX_AD,
        SGD_IDENTITY_PREFIX_ANON,
        SGD_IDENTITY_PREFIX_ENS,
        SGD_IDENTITY_PREFIX_NTAUTH,
        SGD_IDENTITY_PREFIX_SECURID,
        SGD_IDENTITY_PREFIX_THIRDPARTY,
        SGD_IDENTITY_PREFIX_USER,    
    };
    
    /**
     * Request argument; when set to true, overrides in the mapping file
     * are ignored for the given request.
     */
    public static final String NO_OVERRIDES_FAILOVER = "noOverridesFailover";

    /**
     * Defines the scopes which are supported.
     */
    public static enum Scope {
        APPLICATION,

        SESSION,
        
        REQUEST
    }
    
    /**
     * Initialise this object.
     * @param configuration
     * @throws VirtualServerBrokerException 
     * @throws VirtualServerBrokerAuthException 
     */
    void initialise(Map<String, String> configuration) 
            throws VirtualServerBrokerAuthException, VirtualServerBrokerException;
    
    /**
     * This method retrieves a list of candidate servers.
     * 
     * @param arguments request arguments.
     */
    Map<String, List<ICandidateServer>> getCandidateServers(Map<String, String> arguments) 
            throws VirtualServerBrokerAuthException, VirtualServerBrokerException;
    
    /**
     * 
     * @param type   
     *            The type in scope, e.g. DEFAULT.
     * 
     * @param candidate
     *            The candidate server to prepare.
     * 
     * @return
     *        an instance of ICandidateServer that has all applicable fields
     *        populated by a broker.
     * 
     * @throws VirtualServerBrokerException
     *        if the candidate cannot be prepared.
     */
    ICandidateServer prepareCandidate(String type, 
            ICandidateServer candidate) throws VirtualServerBrokerException;
    
    /**
     * Whether the broker needs credentials before use.
     */
    boolean isAuthenticationRequired();
    Scope getScope();
    
    /**
     * Destroy this BM. This will be called when the BM is no longer required,
     * it allows the instance of the BM to perform any clean up operations.
     * @throws VirtualServerBrokerException 
     */
    void destroy() throws VirtualServerBrokerException;
}
