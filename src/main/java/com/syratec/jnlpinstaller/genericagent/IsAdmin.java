/*
 * Exposes a native check backed by the IsAdmin library, loaded once at class initialization; a
 * load failure is only printed.
 */
package com.syratec.jnlpinstaller.genericagent;

/**
 * Check if User is Administrator
 *
 */
public class IsAdmin {
    static {
        try {
            System.loadLibrary("IsAdmin");
        } catch (UnsatisfiedLinkError e) {
            System.err.println(e.getMessage());
        }
    }

    public static native boolean check();
}
