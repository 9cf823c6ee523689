package com.lorranix.tta.webservices.vsbim;

/**
 * A user definable server is a server which has not been configured by a
 * Virtual Server Broker, and may be populated by a user e.g. via VSB.
 */
public class UserDefinableCandidateServer extends CandidateServer {
    

    public UserDefinableCandidateServer(String hostname) {
        super(hostname);
    }

    public UserDefinableCandidateServer(String ipAddress, String hostname) {
        super(ipAddress, hostname);
    }

    public UserDefinableCandidateServer(ICandidateServer instance) {
        super(instance);
    }
    
    /**
     * Uses an empty hostname, which passes the null check in CandidateServer and sorts after
     * non-empty hostnames.
     */
    public UserDefinableCandidateServer() {
        this("");
    }
    
    @Override
    public boolean isUserDefinable() {
        return true;
    }
}
