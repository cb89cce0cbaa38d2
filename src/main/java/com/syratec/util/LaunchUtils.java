package com.syratec.util;

import java.io.File;
import java.util.ArrayList;

public final class LaunchUtils {

    /**
     * Declared before FIVE9_DIR and UNIFIED_OS_NAME, which read these flags during static
     * initialization; declared below them, the flags would still read false there.
     */
    public static final boolean IS_WIN   = osNameContains("windows");
    public static final boolean IS_LINUX = osNameContains("linux");
    public static final boolean IS_MACOS = osNameContains("mac");

    /**
     * Windows uses %APPDATA%, Linux the home directory itself, and every other OS, unmatched ones
     * included, the Library/Application Support path. The result always ends with a separator.
     */
    public static final String FIVE9_DIR =
            (IS_WIN ?
                    System.getenv("APPDATA") : System.getProperty("user.home") + (IS_LINUX ? "" : "/Library/Application Support")
            ) + File.separator + "Five9" + File.separator;

    public static final String UNIFIED_OS_NAME =
            IS_WIN ? "win" : IS_LINUX ? "linux" : IS_MACOS ? "macos" : "other";

    public static final boolean IS_JAVA_WS =
            System.getProperty("javawebstart.version", null) != null;

    /**
     * Prepares a command line to launch another app.
     * @param javaOrNativeOuterCmd - the executable to run, placed first
     * @param cmd - command line tokens appended after the executable
     * @return array of tokens to be used in Runtime.exec()
     */
    public static String[] makePlatformLaunchCmd(String javaOrNativeOuterCmd, ArrayList<String> cmd) {
        // A new list is built, so the caller's cmd is left unchanged; a null cmd throws
        // NullPointerException.
        ArrayList<String> cmdComplete = new ArrayList<String>();

        cmdComplete.add(javaOrNativeOuterCmd);
        cmdComplete.addAll(cmd);

        return cmdComplete.toArray(new String[]{});
    }

    // ===================================================
    // Private
    // ===================================================
    private static final boolean osNameContains(String text) {
        // Case-insensitive substring match on os.name, so "Mac OS X" sets IS_MACOS.
        return System.getProperty("os.name").toLowerCase().indexOf(text) >= 0;
    }

    private LaunchUtils() {
    }
}
