package com.syratec.jnlpinstaller.genericagent;

/**
 * Differs from the base only in extension name, version and label.
 */
public class SafariNetsuiteToolbarRegistrar extends SafariToolbarRegistrar {

    public SafariNetsuiteToolbarRegistrar() {
        super("f9ns", "1.4045.0");
    }

    @Override
    public String getName() {
        return "Safari Toolbar for NetSuite Installer";
    }
}
