package com.syratec.jnlpinstaller.genericagent;

/**
 * Firefox registrar for NetSuite
 */
public class FirefoxNetsuiteToolbarRegistrar extends FirefoxToolbarRegistrar {

  public FirefoxNetsuiteToolbarRegistrar() {
    super("f9ns", "f9ns@syratec.com", "1.4045.0");
  }

  @Override
  public String getName() {
    return "Firefox Toolbar for NetSuite Installer";
  }
}
