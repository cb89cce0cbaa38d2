package com.syratec.integrations.client.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class NetUtils {

    final static private Logger LOG = Logger.getLogger(NetUtils.class);

    /**
     * Perform a GET request - sets up connection to the specified URL
     * 
     * @param urlvalue URL to connect
     * @return HTTP code result
     */
    public static String requestGET(String urlvalue) {
        String result = "";
        try {
            URL url = new URL(urlvalue);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Yields the status code as text, e.g. "200", or "" when the URL is malformed or the
            // request fails.
            result += conn.getResponseCode();
        } catch (IOException e) {
            LOG.error("Error dirung GET request", e);
        }
        return result;    
    }
}
