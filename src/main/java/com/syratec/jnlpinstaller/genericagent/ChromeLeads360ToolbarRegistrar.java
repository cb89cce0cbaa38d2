/*
 * Chrome variant that hands its own version constant, name constant and extension ID to
 * ChromeToolbarRegistrar and overrides the display name and web store path.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;

/**
 * Chrome registrar for Velocify
 */
public class ChromeLeads360ToolbarRegistrar extends ChromeToolbarRegistrar {

  public ChromeLeads360ToolbarRegistrar() {
    super(Version.CHROME_EXTENSION_LDS_VERSION, Version.CHROME_EXTENSION_LDS_NAME, "niefphjedpfldilfomglllhcpmghoekp");
  }

  @Override
  public String getName() {
    return "Chrome Toolbar for Velocify Installer";
  }

  @Override
  protected String getInstallerPath() {
    // Inserted before the extension ID in the web store URL that msRegistryInstall opens.
    return "five9-adapter-for-velocify/";
  }
}
