/*
 * Sends one SOAP request by HTTP POST and hands the raw reply to a SoapMessage for parsing. invoke
 * builds the request XML from the parameters, then sendRequest opens the connection, adds Basic
 * authentication, the SOAPAction header and any cookies, writes the body, collects Set-Cookie
 * values and reads the whole reply. The endpoint, SOAP action and operation name must be set
 * before invoke, while credentials and cookies are optional. An instance keeps the last request
 * XML and the last received cookies, so a caller can read them after each call.
 */
package com.lorranix.tta.webservices.client.apis.standard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class SGDCall 
{
	private static final Logger LOG = Logger.getLogger(SGDCall.class.getName());

    private static final String SOAP_ACTION = "SOAPAction";
	private static final String BASIC = "Basic ";
	/**
	 * Used as both the connect and the read timeout, in milliseconds as HttpURLConnection takes
	 * them; zero means waiting without limit.
	 */
	private final int timeout;	
	private URL endPoint;
	private String soapAction;
	private QName operationName;
	private String username;
	private String password;
	private String[] requestCookies;
	/**
	 * Set-Cookie values from the most recent reply that had any; null until such a reply arrives.
	 */
	private String[] responseCookies;
	private String requestXml;
	private String response;
	
	public SGDCall(int timeout) {
	    this.timeout = timeout;
	}
	
	public void setTargetEndpointAddress(URL endPoint) {
		this.endPoint = endPoint;
	}
	
	public void setSOAPActionURI(String soapAction) 
	{
		this.soapAction = soapAction;
	}
	
	public void setOperationName(QName operationName) 
	{
		this.operationName = operationName;
	}
	
	/**
	 * Returns what the SoapMessage parsed from the reply, or null when storeAndParseResponse
	 * reports false; transport failures arrive as SoapWebserviceException from sendRequest.
	 */
	public Object invoke(Collection<WebserviceParam> params) throws SoapWebserviceException {
		String namespace = operationName.getNamespaceURI();
		// The last path segment is only used in the log line: a namespace ending in
		// "/services/admin" yields "admin", and with no slash pos is -1, so the whole namespace is
		// kept.
		int pos = namespace.lastIndexOf("/");
		
		String namespaceLastPart = namespace.substring(pos + 1, namespace.length());
		
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Invoking message {0}:{1} ", 
					new Object[] {namespaceLastPart, operationName.getLocalPart()});
		}
		
		SoapMessage msg = new SoapMessage(operationName.getNamespaceURI(), operationName.getLocalPart(), 
		        soapAction);
		
		// Saved before sending, so getRequestXml still shows what was built even if the request
		// then fails.
		requestXml = msg.buildRequestXml(params);
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Message XML: {0}", requestXml);
		}

		if (sendRequest(msg)) {			
			return msg.getResponse();
		} else {
			return null;
		}
	}

	public void setUsername(String username) 
	{
		this.username = username;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public void setRequestCookies(String[] cookies)
	{
		requestCookies = cookies;
	}

	public String getRequestXml() 
	{
		return requestXml;
	}
	
	public String[] getResponseCookies() 
	{
		return responseCookies;
	}

	private boolean sendRequest(SoapMessage msg) throws SoapWebserviceException 
	{
		StringBuilder responseBuilder = new StringBuilder();

		try {
			if (LOG.isLoggable(Level.FINEST)) {
				LOG.log(Level.FINEST, "Writing to {0}", endPoint);
			}
			HttpURLConnection conn = (HttpURLConnection)endPoint.openConnection();
			
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			
			// The Authorization header is sent only when both values are set; if either is null
			// the request goes out without it.
			if ((username != null) && (password != null)) {				
				conn.setRequestProperty("Authorization", 
				        getAuthHeader(username, password));
			}

			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty(SOAP_ACTION, soapAction);
			
			if (requestCookies != null) {
				StringBuilder cookiesHeader = new StringBuilder();
				// Each cookie is followed by a semicolon, so {"a=1", "b=2"} becomes the header
				// value "a=1;b=2;".
				for (String cookie: requestCookies) {
					cookiesHeader.append(cookie);
					cookiesHeader.append(";");
					
					if (LOG.isLoggable(Level.FINEST)) {
						// only the cookie name is logged, never its value
						String cookieName = cookie == null ? null : cookie.split("=", 2)[0];
						LOG.log(Level.FINEST, "Adding cookie: {0}", cookieName);
					}
				}

				conn.setRequestProperty("Cookie", cookiesHeader.toString());
			}
			
			conn.setDoOutput(true);
			// The body must be written and closed before the headers are read, because
			// getHeaderFields makes the connection send the request and wait for the reply.
			conn.connect();
			
			// The request declares UTF-8, so it is written in UTF-8.
			try (OutputStreamWriter out =  new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {				
				if(LOG.isLoggable(Level.FINEST)) {
					LOG.log(Level.FINEST, "Writing data {0}", msg.getRequestXml());
				}
				
				out.write(msg.getRequestXml());
			}
			
			Map<String, List<String>> headerFieldMap = conn.getHeaderFields();
			// Header names are matched without regard to case.
			List<String> list = null;
			// If several keys match in different case, the last one seen wins; the null key that
			// HttpURLConnection uses for the status line never matches.
			for (Map.Entry<String, List<String>> header : headerFieldMap.entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					list = header.getValue();
				}
			}

			if (list != null) {
				if (LOG.isLoggable(Level.FINEST)) {
					LOG.log(Level.FINEST, "Got response cookies: {0}",
							list.size());
				}
				// Response cookies are replaced only when the reply has a Set-Cookie header; otherwise
				// the previous call's values stay.
				responseCookies = new String[list.size()];
				list.toArray(responseCookies);
			}
			
			// For an error status getInputStream throws IOException, which ends up as the
			// Server.Failed exception below.
			try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
			    String line = null;
			    while ((line = rd.readLine()) != null) {
			        // Lines are rejoined with "\n", so CRLF endings become LF and any non-empty
			        // reply ends with a newline.
			        responseBuilder.append(line);
			        responseBuilder.append("\n");
			    }
			}
			
			if(LOG.isLoggable(Level.FINEST)) {
				LOG.log(Level.FINEST, "Got response: {0}",
						responseBuilder.toString());
			}

			return msg.storeAndParseResponse(responseBuilder.toString());
		} catch (SoapWebserviceException e) {
			throw e;
		} catch (IOException e) {
			LOG.log(Level.FINE, "Caught IOException while handling a SOAP request", e);
			throw new SoapWebserviceException("Server.Failed", 
					"Request Failed",
					null);
		}
	}

    /**
     * Joins the pair with a colon, encodes it as UTF-8 and then Base64: user "user" with password
     * "pw" gives "Basic dXNlcjpwdw==".
     */
    private String getAuthHeader(String username, String password) {
        StringBuilder fullUserPass = new StringBuilder(username);
        fullUserPass.append(":");
        fullUserPass.append(password);
        
        byte[] userPassword = fullUserPass.toString()
                .getBytes(StandardCharsets.UTF_8);
        
        StringBuilder b64String = new StringBuilder(BASIC);
        b64String.append(Base64.getEncoder().encodeToString(userPassword));
        
        return b64String.toString();
    }
}
