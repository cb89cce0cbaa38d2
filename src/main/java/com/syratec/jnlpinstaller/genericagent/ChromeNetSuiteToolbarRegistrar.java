package com.syratec.jnlpinstaller.genericagent;

/**
 * Chrome registrar for NetSuite
 */
public class ChromeNetSuiteToolbarRegistrar extends ChromeToolbarRegistrar {

  public ChromeNetSuiteToolbarRegistrar() {
    // This id, placed after the five9-adapter-for-netsuite/ path, selects the web store page that
    // is opened.
    super("1.4045.0", "f9ns", "ekfkenjlcknadbafbcmenhkmphognnac");
  }

  @Override
  public String getName() {
    return "Chrome Toolbar for NetSuite Installer";
  }

  @Override
  protected String getInstallerPath() {
    return "five9-adapter-for-netsuite/";
  }
}
