/*
 * Declares the string keys, parameter names and fixed paths carrying the SSO_ and OAM_ prefixes,
 * all implicitly public, static and final. The values mix lowercase words, uppercase keys and
 * paths, and OAM_LOGIN_URI and OAM_LOGOUT_URI begin with a slash.
 */
package com.lorranix.tta.webservices;

public interface IConstantsSSO {
	
	/**
	 * Same text as IAttributeNames.WEBSOCKET_TOKEN.
	 */
	static final String SSO_SESSION_TOKEN = "token";
	static final String SSO_DESTINATION = "dest";

	/**
	 * Uses the same .../ path form as the profile paths in IConstants.
	 */
	static final String SSO_RESOURCE = ".../_sso/SSO_resource";

	static final String SSO_LOADER = "sso_loader";
	static final String SSO_USERNAME = "SSO_USERNAME";
	static final String SSO_PASSWORD = "SSO_PASSWORD";
	
	public static final String SSO_JSP = "sso.jsp";

	static final String OAM_RESOURCE_URL = "resource_url";
	static final String OAM_END_URL = "end_url";
	static final String OAM_ERROR_CODE = "p_error_code";
	static final String OAM_REQUEST_ID = "request_id";
	static final String OAM_LOGIN_URI = "/oam/server/auth_cred_submit";
	static final String OAM_LOGOUT_URI = "/oam/server/logout";
	static final String SSO_DOOAMLOGOUT = "SSO_DOOAMLOGOUT";
	static final String SSO_DATA = "sso_data";
	static final String SSO_URL = "SSO_URL";
	static final String SSO_LOGOUT_URL = "SSO_LOGOUT_URL";
	static final String SSO_PASSCACHE_TYPE = "2";
	static final String SSO_MESSAGES = "SSO_MESSAGES";
	static final String OAM_LOGGEDOUT_COOKIE = "SGDOAMLOGGEDOUT";
}
