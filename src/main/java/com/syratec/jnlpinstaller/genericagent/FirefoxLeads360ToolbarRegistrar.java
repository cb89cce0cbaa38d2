package com.syratec.jnlpinstaller.genericagent;

/**
 * Firefox registrar for Velocify
 */
public class FirefoxLeads360ToolbarRegistrar extends FirefoxToolbarRegistrar {

  public FirefoxLeads360ToolbarRegistrar() {
    super("f9lds", "f9lds@syratec.com", "1.4045.0");
  }

  @Override
  public String getName() {
    return "Firefox Toolbar for Velocify Installer";
  }
}
