/*
 * Picks an OS-specific auto-start handler and keeps two values in Java Preferences: the
 * launch-on-startup flag in the bridge preferences, and the launch command under a user-root node
 * that subclasses read back when they build their start-up entry.
 */
package com.syratec.integrations.client.common;

import com.syratec.ws.agent.CTIUtils;

import java.util.prefs.Preferences;

/**
 * Class for enabling/disabling application start
 */
public abstract class AutoStartManager {
    protected static final String PRODUCT_KEY_NAME = "/com/syratec/integrations";
    protected static final String JNLP_KEYNAME = "jnlp_url";
    
    abstract public void enableStartUp(boolean enable);
    
    public boolean isStartUpEnabled() {
        Preferences bridgePrefs = CTIUtils.getBridgePrefs();
        // Defaults to true when the flag has never been stored.
        return bridgePrefs.getBoolean("general.launch_on_startup", true);
    }
    
    public void setStartUpCommand(String command) {
        Preferences.userRoot().node(PRODUCT_KEY_NAME).put(JNLP_KEYNAME, command);
    }

    /**
     * @return AutoStartManager instance depending on current OS
     */
    public static AutoStartManager create() {
        // Only macOS gets its own manager; Linux and every other OS fall through to the Windows
        // one.
        if (OSDetector.isMacOsx()) {
            return new OSXAutoStartManager();
        } else {
            return new WindowsAutoStartManager();
        }
    }
    
    protected void setLaunchOnStartUp(boolean enable) {
        Preferences bridgePrefs = CTIUtils.getBridgePrefs();
        bridgePrefs.putBoolean("general.launch_on_startup", enable);
    }
}
