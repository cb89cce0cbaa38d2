package com.syratec.jnlpinstaller.genericagent;

public class FirefoxGenericToolbarRegistrar extends FirefoxToolbarRegistrar {
	
	public FirefoxGenericToolbarRegistrar() {
		super("f9adt", "f9adt@syratec.com", "1.4045.0");
	}

	@Override
	public String getName() {
		return "Firefox Toolbar for Agent Desktop Toolkit Installer";
	}

}
