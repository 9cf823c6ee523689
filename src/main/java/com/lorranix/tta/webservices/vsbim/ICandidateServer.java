package com.lorranix.tta.webservices.vsbim;

import java.io.Serializable;

/**
 * Defines a candidate Server which represents a server that might be 
 * launched to, VSB, or maybe for use by other purposes.
 */
public interface ICandidateServer extends Comparable<ICandidateServer>, 
                                          Serializable {
    String getIpAddress();
    String getHostname();
    String getDescription();
    String getUsername();
    String getPassword();
    String getDomain();

    /**
     * Get the protocol for the connection to the VS e.g. RDP or VNC.
     */
    String getConnectionProtocol();
    
    /**
     * Indicates whether the server is permanent or dynamically created.
     */
    boolean isPermanent();
    
    /**
     * If isPermanent is true, then this should be the name of the server.
     * If isPermanent is false, then this field should be ignored.
     * @return name of server.
     */
    String getPermanentName();
    
    String getType();
    
    String getPort();
    
    /**
     * Indicates whether this instance is user defineable. This allows the 
     * client (e.g. VSB) to determine whether to load additional editing
     * facilities etc.
     */
    boolean isUserDefinable();
    
    /**
     * Whether this candidate is a fallback; CandidateServer defaults it to false.
     */
    boolean isFallback();
    
    /**
     * Equality that ignores the type field; CandidateServer returns false for other
     * implementations.
     */
    boolean equalsIgnoreType(ICandidateServer other);
    
    /**
     * Compare other candidate servers using their hostname.
     * An empty hostname is greater than a non-empty one.
     * 
     * @param o
     * @throws NullPointerException Hostname is null.
     */
    int compareTo(ICandidateServer o);
}
