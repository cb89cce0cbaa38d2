/*
 * Moves launch parameters into Java system properties from three sources: properties with a jnlp.
 * prefix, a supplied map, and command-line arguments made of semicolon-separated key=value pairs.
 */
package com.syratec.integrations.client.common;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Keeps utility function(s) for JNLP parameters
 * 
 */
public class JNLPUtils {
	private static String JNLP_PREFIX = "jnlp.";
    
    /**
     * Copies all params that starts with jnlp. to param without this prefix
     */
    public static void copyJNLPParams() {
    	Properties props = System.getProperties();
    	Set<String> properties = props.stringPropertyNames();
    	
    	for(String property :  properties) {
    		// The match ignores case but the prefix is always cut by length, so jnlp.server.url
    		// and JNLP.server.url both become server.url.
    		if( property.toLowerCase().startsWith(JNLP_PREFIX) ) {
    			String value = System.getProperty(property);
    			if( value != null ) {
    				String newKey = property.substring(JNLP_PREFIX.length());
    				System.setProperty(newKey, value);
    			}
    		}
    	}
    }
    
    /**
     * Adds all properties to program properties
     * @param properties 
     */
    public static void addPrpoperties(Map<String, String> properties) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            System.setProperty(entry.getKey(), entry.getValue());
        }
    }
    
    public static void processJNLPArguments(String[] args) {
    	for(String arg : args) {
    		// Quotes are stripped first, so the argument "a=1;b=x=y" yields a=1 and b=x=y, each
    		// pair splitting at its first equals sign.
    		String string = arg.replace("\"", "");
    		
    		for(String kv: string.split(";")) {
    			int index = kv.indexOf('=');
    			// Pairs with no '=' or an empty key (index 0) are skipped.
    			if( index > 0 ) {
    				System.setProperty(kv.substring(0, index), kv.substring(index+1));
    			}
    		}
    	}
    }
}
