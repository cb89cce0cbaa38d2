package com.syratec.ual.launcher;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connection helpers of the launcher.
 */
public class Utils {

    /**
     * Opens a connection to an http, https or file URL; https is checked by the JVM's own trust
     * store. A malformed URL throws MalformedURLException, an IOException.
     */
    public static URLConnection getSecureConnection(String url) throws IOException {
        return new URL(url).openConnection();
    }

    private Utils() {
    }
}
