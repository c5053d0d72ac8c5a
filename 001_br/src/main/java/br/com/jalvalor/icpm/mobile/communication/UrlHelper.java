/*
 * Builds REST endpoint URLs by appending fixed paths to a server authority string, adding user
 * ids, hashes or template ids where the path needs them. The methods are static and keep no state.
 * The authority is used as given, except in receivePollingUrlV2.
 */
package br.com.jalvalor.icpm.mobile.communication;

public class UrlHelper {
    
    
    public static String sendMessageUrl(String authority, int authMode, boolean sync) {
        String url = null;
        
        switch (authMode) {
	        case 0:
	        	if (authority.contains("https"))
	        		url = authority + "/restful/gateway/messageV2" + (( sync ) ? "/synch" : "");
	        	else
	        		url = authority + "/restful/gateway/message" + (( sync ) ? "/synch" : "");
	            break;
	        case 2:
	            url = authority + "/restful/gateway/kaspersky/message" + (( sync ) ? "/synch" : "");
	            break;
	        default:
	            throw new IllegalStateException("AuthMode unknown: " + authMode);
	    }
        
        return  url;
    }
    
    public static String updateMessageUrl(String authority) {
        return  authority + "/restful/gateway/update/client";
    }
    
    /**
     * userId is appended as given, with no URL encoding.
     */
    public static String receiveChallengeUrl(String authority, String userId) {
        return  authority + "/restful/gateway/messages/challenge/user/" + userId;
    }
    
    public static String waitForChallengeUrl(String authority, String userId) {
        return  authority + "/restful/gateway/messages/challenge/lock-waiting/user/" + userId;
    }
    
    public static String receivePollingUrl(String authority) {
        return authority + "/restful/gateway/messages/retrieve";
    }
    
    public static String receivePollingUrlV2(String authority) {
        String updatedUrl = authority;
        
        if (authority.startsWith("http://")){
        	updatedUrl = "https://" + authority.substring("http://".length());
        } 

    	return updatedUrl + "/restful/gateway/messages/retrieveV2";		   
    }    
    
    public static String receiveTemplateUrl(String authority, int id) {
        return  authority + "/restful/mobile/template/" + id;
    }

    public static String updatePushIdUrl(String authority) {
        return  authority + "/restful/mobile/push/id";
    }
    
    public static String sendAliasUrl(String authority) {
        return  authority + "/restful/mobile/identifier/tablet";
    }
    
    public static String sendPhoneUrl(String authority) {
        return  authority + "/restful/mobile/identifier/mobilephone/init";
    }
    
    public static String sendTokenUrl(String authority) {
        return  authority + "/restful/mobile/identifier/mobilephone/finish";
    }

    public static String registerKasperskyDnaUrl(String authority) {
        return  authority + "/restful/gateway/kaspersky/register";
    }

    /**
     * The hash is appended as given, with no URL encoding.
     */
    public static String downloadDocUrl(String authority, String hash) {
        return  authority + "/restful/mobile/document/download/hash/" + hash;
    }
    
    public static String importCertificateUrl(String authority) {
        return  authority + "/restful/mobile/certificate/import";
    }
    
    public static String pushDesktopUrl(String authority, String userId) {
        return  authority + "/restful/push/desktop/user/" + userId;
    }
}
