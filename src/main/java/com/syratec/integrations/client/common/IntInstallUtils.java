/*
 * Builds the per-user start-menu Programs path with the product subfolder appended. It prefers the
 * USERPROFILE layout, falls back to the APPDATA layout, and caches the result after the first
 * call.
 */
package com.syratec.integrations.client.common;

import java.io.File;

/**
 * Locates the Five9 folder in the Windows start menu programs
 *
 */ 
public class IntInstallUtils {
    private static final String USERPROFILE_ENV = "USERPROFILE";
    private static final String APPDATA_ENV = "APPDATA";
    private static final String START_MENU_PROGRAMS = "\\Start Menu\\Programs";
    private static final String START_MENU_PROGRAMS_WIN_VISTA = "\\Microsoft\\Windows\\Start Menu\\Programs";
    private static final String FIVE9_PROGRAMS_FOLDER = "\\Five9";

    private static String programFolder;
    
    public static String getProgramFolder() {
        // The path is computed once, so later changes to the environment or folders are not seen.
        if (programFolder == null) {
            String menuFolder = System.getenv(USERPROFILE_ENV) + START_MENU_PROGRAMS;
            if (!new File(menuFolder).exists()) {
                menuFolder = System.getenv(APPDATA_ENV) + START_MENU_PROGRAMS_WIN_VISTA;
            }
            programFolder = menuFolder + FIVE9_PROGRAMS_FOLDER;
        }
        
        return programFolder;
    }
}
