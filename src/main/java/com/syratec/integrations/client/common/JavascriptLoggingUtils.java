/*
 * Maps a level name coming from script code to a log4j call, ignoring case; any unrecognised
 * level, DEBUG included, is logged at INFO.
 */
package com.syratec.integrations.client.common;

import org.apache.log4j.Logger;

/**
 * Utility class for logging from javascript
 *
 */
public class JavascriptLoggingUtils {
    
    private static final Logger LOG = Logger.getLogger(JavascriptLoggingUtils.class);
    
    public static void log(String level, String msg) {
        if (level.equalsIgnoreCase("WARN")) {
            LOG.warn(msg);
        } else if (level.equalsIgnoreCase("ERROR")) {
            LOG.error(msg);
        } else if (level.equalsIgnoreCase("TRACE")) {
            LOG.trace(msg);
        } else {
            LOG.info(msg);
        }
    }
}
