/*
 * Serializable holder of a URL, cookie, admin flag, name and value map, plus a SessionBean
 * reference. When this object is bound into or unbound from an HTTP session, it passes the binding
 * event on to the held bean if that bean is itself a HttpSessionBindingListener.
 */
package com.lorranix.tta.webservices.client.views;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class LWReplicator implements Serializable, HttpSessionBindingListener {

	private static final long serialVersionUID = -1252105409055516255L;
	
	private String m_URL;
	private String m_Cookie;
	private boolean m_Admin;
	private String m_Name;
	private HashMap<String, Object> m_Values;
	/**
	 * Transient, so it is not serialized; after deserialization it is null until setSession is
	 * called, and binding events go nowhere until then.
	 */
	private transient SessionBean m_Session;
	
	public String getURL() {
		return m_URL;
	}

	public void setURL(String url) {
		this.m_URL = url;
	}

	public String getCookie() {
		return m_Cookie;
	}

	public void setCookie(String cookie) {
		this.m_Cookie = cookie;
	}
	
	public SessionBean getSession() {
		return m_Session;
	}

	public void setSession(SessionBean session) {
		this.m_Session = session;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		this.m_Name = name;
	}
	
	public boolean getAdmin() {
		return m_Admin;
	}

	public void setAdmin(boolean admin) {
		this.m_Admin = admin;
	}

	/**
	 * Returns the stored map itself, so changes made through it alter this object.
	 */
	public HashMap<String, Object> getValues() {
		return m_Values;
	}

	public void setValues(HashMap<String, Object> values) {
		this.m_Values = values;
	}

	/**
	 * Does nothing when no bean is set or the bean does not implement the listener interface.
	 */
	public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent) {
		if (m_Session!= null && m_Session instanceof HttpSessionBindingListener) {
			((HttpSessionBindingListener)m_Session).valueBound(httpSessionBindingEvent);
		}
	}
		
	public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent) {
		if (m_Session != null && m_Session instanceof HttpSessionBindingListener) {
			((HttpSessionBindingListener) m_Session).valueUnbound(httpSessionBindingEvent);
		}
	}
	
}
