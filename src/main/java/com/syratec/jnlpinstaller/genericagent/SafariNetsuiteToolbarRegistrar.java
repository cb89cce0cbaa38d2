/*
 * Same as the base toolbar registrar, but passes this variant's extension name and version
 * constants and reports its own display name.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;

public class SafariNetsuiteToolbarRegistrar extends SafariToolbarRegistrar {

    public SafariNetsuiteToolbarRegistrar() {
        super(Version.SAFARI_EXTENSION_NS_NAME, Version.SAFARI_EXTENSION_NS_VERSION);
    }

    @Override
    public String getName() {
        return "Safari Toolbar for NetSuite Installer";
    }
}
