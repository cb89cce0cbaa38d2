package com.syratec.jnlpinstaller.genericagent;

/**
 * Chrome registrar for Velocify
 */
public class ChromeLeads360ToolbarRegistrar extends ChromeToolbarRegistrar {

  public ChromeLeads360ToolbarRegistrar() {
    // This id, placed after the five9-adapter-for-velocify/ path, selects the web store page that
    // is opened.
    super("1.4045.0", "f9lds", "niefphjedpfldilfomglllhcpmghoekp");
  }

  @Override
  public String getName() {
    return "Chrome Toolbar for Velocify Installer";
  }

  @Override
  protected String getInstallerPath() {
    return "five9-adapter-for-velocify/";
  }
}
