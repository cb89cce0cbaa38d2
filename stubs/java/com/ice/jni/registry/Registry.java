/*
 * Stand-in for the ICE JNI Registry library. The registry lives in java.util.prefs under the
 * user node com/ice/jni/registry, one child node per root key and per part of a key path, so what
 * one run writes is read by the next. The HKCU Run key, which every Windows has, exists from the
 * start.
 */
package com.ice.jni.registry;

import java.util.prefs.Preferences;

public class Registry {
    private static final Preferences ROOT = Preferences.userRoot().node("/com/ice/jni/registry");

    public static final RegistryKey HKEY_CLASSES_ROOT = new RegistryKey(ROOT.node("HKEY_CLASSES_ROOT"), "HKEY_CLASSES_ROOT");
    public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey(ROOT.node("HKEY_CURRENT_USER"), "HKEY_CURRENT_USER");
    public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey(ROOT.node("HKEY_LOCAL_MACHINE"), "HKEY_LOCAL_MACHINE");

    static {
        try {
            HKEY_CURRENT_USER.createSubKey("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", "");
        } catch (RegistryException e) {
            throw new IllegalStateException(e);
        }
    }

    private Registry() {
    }
}
