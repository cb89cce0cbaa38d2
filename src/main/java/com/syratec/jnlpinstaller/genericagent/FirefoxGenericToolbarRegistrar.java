/*
 * Firefox variant that gives FirefoxToolbarRegistrar its name constant, fixed extension ID and
 * version constant, and inherits all installation steps.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;

public class FirefoxGenericToolbarRegistrar extends FirefoxToolbarRegistrar {
	
	public FirefoxGenericToolbarRegistrar() {
		super(Version.FIREFOX_EXTENSION_NAME, "f9adt@syratec.com", Version.FIREFOX_EXTENSION_VERSION);
	}

	@Override
	public String getName() {
		return "Firefox Toolbar for Agent Desktop Toolkit Installer";
	}

}
