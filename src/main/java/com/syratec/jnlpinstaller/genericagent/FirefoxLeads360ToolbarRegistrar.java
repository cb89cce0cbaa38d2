/*
 * Firefox variant that gives FirefoxToolbarRegistrar its name constant, fixed extension ID and
 * version constant, and overrides only the display name.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;

/**
 * Firefox registrar for Velocify
 */
public class FirefoxLeads360ToolbarRegistrar extends FirefoxToolbarRegistrar {

  public FirefoxLeads360ToolbarRegistrar() {
    super(Version.FIREFOX_EXTENSION_LDS_NAME, "f9lds@syratec.com", Version.FIREFOX_EXTENSION_LDS_VERSION);
  }

  @Override
  public String getName() {
    return "Firefox Toolbar for Velocify Installer";
  }
}
