/*
 * Classifies the host by substring checks on the lower-cased os.name and os.version system
 * properties, which are read once when the class loads.
 */
package com.syratec.integrations.client.common;

/**
 * Utility class to detect various OS
 *
 */
public class OSDetector {

    private final static String OS = System.getProperty("os.name").toLowerCase();
    private final static String VERSION = System.getProperty("os.version").toLowerCase();
    
    public static boolean isWindows() {
        return OS.indexOf("win") >= 0;
    }
    
    public static boolean isWinXP() {
        // Matches any version string that contains 5.1 or 5.2 anywhere.
        if (isWindows() && (VERSION.indexOf("5.1") >= 0 || VERSION.indexOf("5.2") >= 0)) {
            return true;
        }
        
        return false;
    }
    
    public static boolean isWin8() {
        if (isWindows() && VERSION.indexOf("6.2") >= 0) {
            return true;
        }
        
        return false;
    }

    public static boolean is64bitWindows() {
        // 64-bit is inferred only from whether the ProgramFiles(x86) environment variable is
        // present.
        return isWindows() && System.getenv("ProgramFiles(x86)") != null;
    }
    
    public static boolean isLinux() {
        return OS.indexOf("nux") >= 0;
    }
    
    public static boolean isMacOsx() {
        return OS.contains("os x");
    }
}
