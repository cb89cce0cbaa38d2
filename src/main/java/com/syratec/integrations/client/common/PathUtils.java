/*
 * Computes the per-user application data folder and its log subfolder once, in a static block at
 * class load. Windows uses APPDATA, macOS uses Library/Application Support under the home
 * directory, and any other OS uses the home directory directly. It also picks the Windows system
 * directory by probing the file system.
 */
package com.syratec.integrations.client.common;

import java.io.File;

/**
 * Utility class provides general application paths/directories
 * 
 */
public class PathUtils {
    //Environment variables
    public static final String WIN_APPDATA_ENV = "APPDATA";

    // File paths
    private final static String MAC_APPDATA = "Library/Application Support/";    
    public final static String FIVE9_DIR = "Five9";
    public final static String LOG_DIR = "Logs";
    /**
     * This field is not final, but LOG_DIR_PATH keeps the value derived at class load even if this
     * one is reassigned.
     */
    public static String FIVE9_BASE_DIR;
    public final static String LOG_DIR_PATH;
    private static final String WIN32_SYSTEM_DIR = "system32";
    private static final String WIN64_SYSTEM_DIR = "SysWOW64";
    
    static {
        // initialize base dir
        if (OSDetector.isWindows()) {
            String appDataPath = System.getenv(PathUtils.WIN_APPDATA_ENV);
            if (appDataPath != null) {
                FIVE9_BASE_DIR = appDataPath + File.separator + PathUtils.FIVE9_DIR;
            } else {
                // Without APPDATA the folder goes under the root of the C: drive.
                FIVE9_BASE_DIR = "C:" + File.separator + PathUtils.FIVE9_DIR;
            }
        } else if (OSDetector.isMacOsx()) {
            FIVE9_BASE_DIR = System.getProperty("user.home") + File.separator + MAC_APPDATA + File.separator + PathUtils.FIVE9_DIR;            
        } else {
            FIVE9_BASE_DIR = System.getProperty("user.home") + File.separator + PathUtils.FIVE9_DIR;
        }
        
        LOG_DIR_PATH = FIVE9_BASE_DIR + File.separator + LOG_DIR;
    }

    /**
     * Return Windows SystemXX directory depending on 32/64bit
     * 
     * @return path to the correct system directory: system32 for 32bit and SysWOW64 for 64bit
     */
    public static String getWindowsSystemDir() {
        String windir = System.getenv("windir");
        // The choice depends only on whether SysWOW64 exists as a directory under windir, not on
        // the bitness of the JVM.
        if (new File(windir + File.separator + WIN64_SYSTEM_DIR).isDirectory()) {
            return windir + File.separator + WIN64_SYSTEM_DIR;
        } else {
            return windir + File.separator + WIN32_SYSTEM_DIR;
        }
    }
}
