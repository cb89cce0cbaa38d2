package com.syratec.jnlpinstaller.genericagent;

/**
 * Differs from the base only in extension name, version and label.
 */
public class SafariLeads360ToolbarRegistrar extends SafariToolbarRegistrar {

    public SafariLeads360ToolbarRegistrar() {
        super("f9lds", "1.4045.0");
    }

    @Override
    public String getName() {
        return "Safari Toolbar for Velocify Installer";
    }
}
