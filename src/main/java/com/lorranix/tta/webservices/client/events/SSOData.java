/*
 * Lazily fetches and caches the single sign-on login and logout URLs: each public getter first
 * calls a synchronized loader, which asks the utility service to initialize SSO, parses the reply
 * and keeps the first value of each attribute.
 */
package com.lorranix.tta.webservices.client.events;

import com.lorranix.tta.webservices.ServiceLocatorHolder;
import com.lorranix.tta.webservices.parser.IResponse;
import com.lorranix.tta.webservices.parser.ResponseParser;

import java.rmi.RemoteException;

public class SSOData {
   private static boolean gotData;
   private static String ssoUrl;
   private static String ssoLogoutUrl;
   
   private static synchronized void getSSOData() {
      if (!gotData) {
         IResponse response;
         try {
            String respStr = ServiceLocatorHolder.getLocator().getUtility().initSSO();
            response = new ResponseParser().parse(respStr);
                    
            ssoUrl = response.getAttribute("SSO_URL")[0];
            ssoLogoutUrl = response.getAttribute("SSO_LOGOUT_URL")[0];
            
            // Set only after both URLs are read, so a RemoteException leaves it false and the next
            // getter call retries the request.
            gotData = true;
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }
   }
   
   public static String getSSOUrl() {
      SSOData.getSSOData();
      return ssoUrl;
   }
   
   public static String getSSOLogoutUrl() {
      SSOData.getSSOData();
      return ssoLogoutUrl;
   }
}
