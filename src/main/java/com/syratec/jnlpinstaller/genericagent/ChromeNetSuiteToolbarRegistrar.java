/*
 * Chrome variant that hands its own version constant, name constant and extension ID to
 * ChromeToolbarRegistrar and overrides the display name and web store path.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;

/**
 * Chrome registrar for NetSuite
 */
public class ChromeNetSuiteToolbarRegistrar extends ChromeToolbarRegistrar {

  public ChromeNetSuiteToolbarRegistrar() {
    super(Version.CHROME_EXTENSION_NS_VERSION, Version.CHROME_EXTENSION_NS_NAME, "ekfkenjlcknadbafbcmenhkmphognnac");
  }

  @Override
  public String getName() {
    return "Chrome Toolbar for NetSuite Installer";
  }

  @Override
  protected String getInstallerPath() {
    // Inserted before the extension ID in the web store URL that msRegistryInstall opens.
    return "five9-adapter-for-netsuite/";
  }
}
