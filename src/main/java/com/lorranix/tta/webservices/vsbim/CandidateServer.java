/*
 * Holds the connection details of one server that a session might connect to, and tries to keep at
 * least one of IP address and hostname non-null through its constructors and the two address
 * setters. Two candidates are equal when their type and all connection fields match, and hashCode
 * mixes those same fields, so equal candidates hash alike. Description and fallback take no part
 * in equality or hashing. Candidates sort by hostname, ignoring case, with empty hostnames placed
 * last.
 */
package com.lorranix.tta.webservices.vsbim;

public class CandidateServer implements ICandidateServer {

    private String ipAddress;
    private String hostname;
    private String description;
    private String username;
    private String password;
    private String domain;
    private String connectionProtocol;
    private String type;
    private String port;
    private boolean fallback;

    private boolean permanent;
    private String permanentName;
    
    /**
     * Rejects construction only when both addresses are null; either one alone is enough, and
     * every field but the two addresses and fallback starts null or false.
     */
    public CandidateServer(String ipAddress, String hostname) {
        if (ipAddress == null && hostname == null) {
            throw new IllegalArgumentException("Either an IP Address or Hostname must be provided.");
        }

        // The IP address is set while hostname is still null: for (null, "srv1") setIpAddress
        // returns false and leaves the address null, then setHostname succeeds because its
        // argument is non-null.
        setIpAddress(ipAddress);
        setHostname(hostname);
        
        setFallback(false);
    }
    
    public CandidateServer(String hostname) {
        this(null, hostname);
    }

    /**
     * Copies every field the interface exposes except description handling aside from the getter;
     * a null source skips all copying, so both addresses stay null and the non-null address rule
     * is not applied.
     */
    public CandidateServer(ICandidateServer server) {
        if (server != null) {
            setConnectionProtocol(server.getConnectionProtocol());
            setDescription(server.getDescription());
            setDomain(server.getDomain());
            // Hostname is copied before the IP address; on this fresh object both are null, so a
            // null source hostname is refused and left null, after which setIpAddress stores the
            // source address.
            setHostname(server.getHostname());
            setIpAddress(server.getIpAddress());
            setPassword(server.getPassword());
            setPermanentName(server.getPermanentName());
            setPort(server.getPort());
            setType(server.getType());
            setUsername(server.getUsername());
            setFallback(server.isFallback());
            setPermanent(server.isPermanent());
        }
    }
    
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Refuses, and returns false, only when the new address and the current hostname are both
     * null, so the last address can't be cleared; with hostname "srv1", setIpAddress(null) returns
     * true and stores null.
     */
    public boolean setIpAddress(String ipAddress) {
        if ((hostname == null && ipAddress == null)) {
            return false;
        }
        
        this.ipAddress = ipAddress;
        return true;
    }

    public String getHostname() {
        return hostname;
    }
    
    /**
     * Mirrors setIpAddress: returns false without change when the new hostname and the current IP
     * address are both null.
     */
    public boolean setHostname(String hostname) {
        if ((ipAddress == null && hostname == null)) {
            return false;
        }
        
        this.hostname = hostname;
        return true;
    }
    
    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getConnectionProtocol() {
        return connectionProtocol;
    }

    public void setConnectionProtocol(String connectionProtocol) {
        this.connectionProtocol = connectionProtocol;
    }

    public boolean isPermanent() {
        return this.permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public String getPermanentName() {
        return this.permanentName;
    }

    public void setPermanentName(String name) {
        this.permanentName = name;
    }

    @Override
    public String toString() {
        // String concatenation prints a null address as "null", e.g. "srv1 - null".
        return getHostname() + " - " + getIpAddress();
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public boolean equals(Object candidate) {
        // first ensure that this is a CandidateServer
        if (!(candidate instanceof CandidateServer)) {
            return false;
        }
        
        CandidateServer candidateServer = (CandidateServer)candidate;
        // check type
        String type = getType();
        if ((type != null && !type.equals(candidateServer.getType())) || 
                (type == null && candidateServer.getType() != null)) {
            return false;
        }

        return equalsIgnoreType(candidateServer);
    }

    /**
     * Each field is compared null-safely: two nulls match, while null against a value, or
     * differing values, returns false at the first mismatch. Type, description and fallback are
     * not compared, so equals checks type before delegating here.
     */
    public boolean equalsIgnoreType(ICandidateServer other) {
        
        // check class
        if (!(other instanceof CandidateServer)) {
            return false;
        }
        
        CandidateServer candidateServer = (CandidateServer)other;
        String protocol = null;
        String value = null;
        
        // check protocol
        protocol = getConnectionProtocol();
        if ((protocol != null && !protocol.equals(candidateServer.getConnectionProtocol())) ||
                (protocol == null && candidateServer.getConnectionProtocol() != null)) {
            return false;
        } 
        
        // check domain
        value = getDomain();
        if ((value != null && !value.equals(candidateServer.getDomain())) || 
                (value == null && candidateServer.getDomain() != null)) {
            return false;
        }
       
        // check hostname
        value = getHostname();
        if ((value != null && !value.equals(candidateServer.getHostname())) || 
                (value == null && candidateServer.getHostname() != null)) {
            return false;
        }
        
        // check ipaddress
        value = getIpAddress();
        if ((value != null && !value.equals(other.getIpAddress()))
                || (value == null && candidateServer.getIpAddress() != null)) {
            return false;
        }
        
        // check password
        value = getPassword();
        if ((value != null && !value.equals(candidateServer.getPassword())) ||
                (value == null && candidateServer.getPassword() != null)) {
            return false;
        }
        
        // check permanent
        if (isPermanent() != candidateServer.isPermanent()) {
            return false;
        }
        
        // check permanent name
        value = getPermanentName();
        if ((value != null && !value.equals(candidateServer.getPermanentName())) ||
                (value == null && candidateServer.getPermanentName() != null)) {
            return false;
        }
        
        // check port
        value = getPort();
        if ((value != null && !value.equals(candidateServer.getPort())) ||
                (value == null && candidateServer.getPort() != null)) {
            return false;
        }
        
        // check username
        value = getUsername();
        if ((value != null && !value.equals(candidateServer.getUsername())) ||
                (value == null && candidateServer.getUsername() != null)) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field into the running value as 37 times the previous value plus the field
        // hash, starting from 3, with 0 for null fields and 1 or 0 for permanent. Int overflow
        // wraps silently, which is acceptable for a hash.
        int hashcode = 3;
        hashcode = 37 * hashcode + (ipAddress != null ? ipAddress.hashCode() : 0);
        hashcode = 37 * hashcode + (hostname != null ? hostname.hashCode() : 0);
        hashcode = 37 * hashcode + (username != null ? username.hashCode() : 0);
        hashcode = 37 * hashcode + (password != null ? password.hashCode() : 0);
        hashcode = 37 * hashcode + (domain != null ? domain.hashCode() : 0);
        hashcode = 37 * hashcode + (connectionProtocol != null ? connectionProtocol.hashCode() : 0);
        hashcode = 37 * hashcode + (type != null ? type.hashCode() : 0);
        hashcode = 37 * hashcode + (port != null ? port.hashCode() : 0);
        hashcode = 37 * hashcode + (permanent ? 1 : 0);
        hashcode = 37 * hashcode + (permanentName != null ? permanentName.hashCode() : 0);
        return hashcode;
    }

    @Override
    public boolean isUserDefinable() {
        return false;
    }

    @Override
    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    /**
     * Throws NullPointerException for a null argument or when either hostname is null, instead of
     * choosing an order for nulls.
     */
    @Override
    public int compareTo(ICandidateServer other) {
        if (other == null) {
            throw new NullPointerException("Cannot compare to null.");
        }
        
        if (other.getHostname() == null || this.getHostname() == null) {
            throw new NullPointerException("Hostname was null, cannot compare.");
        }
        
        // An empty name sorts after every other name; for an empty name on each side,
        // compareToIgnoreCase gives 0.
        if (this.getHostname().isEmpty() && !other.getHostname().isEmpty()) {
            return 1;
        }
        if (!this.getHostname().isEmpty() && other.getHostname().isEmpty()) {
            return -1;
        }
        
        // Case is ignored, so "alpha" sorts before "Beta", and "SRV1" and "srv1" compare as 0 even
        // though equals treats them as different.
        return this.getHostname().compareToIgnoreCase(other.getHostname());
    }
}
