/*
 * Firefox variant that gives FirefoxToolbarRegistrar its name constant, fixed extension ID and
 * version constant, and overrides only the display name.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;

/**
 * Firefox registrar for NetSuite
 */
public class FirefoxNetsuiteToolbarRegistrar extends FirefoxToolbarRegistrar {

  public FirefoxNetsuiteToolbarRegistrar() {
    super(Version.FIREFOX_EXTENSION_NS_NAME, "f9ns@syratec.com", Version.FIREFOX_EXTENSION_NS_VERSION);
  }

  @Override
  public String getName() {
    return "Firefox Toolbar for NetSuite Installer";
  }
}
