/*
 * Records a toolbar URL and the program's version ID in a user preferences node chosen by a system
 * property, and can test for or delete that record. The constructor reads both system properties
 * and resolves the node once. register, isRegistered and unregister then work on that node only.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.util.Logger;

import java.security.InvalidParameterException;
import java.util.Objects;
import java.util.prefs.Preferences;

public class GenericAgentUrlRegistrar implements Registrar {
	private static final Logger LOG         = new Logger(GenericAgentUrlRegistrar.class);
	private static final String urlPropertyName = "five9.toolbars.toolbar.url";
	private static final String subkeyPropertyName = "five9.toolbars.toolbar.subkey";

	private final String toolBarURL;
	private final Preferences prefs;
	/**
	 * Shared, public root node. Each instance's prefs is a child of it named by the subkey
	 * property.
	 */
	public static final Preferences PREFS = Preferences.userRoot().node("/com/syratec/integrations/client");
	public static final String URL_KEY = "URL";
	public static final String VERSION_KEY = "Version";

	public GenericAgentUrlRegistrar() throws InvalidParameterException {
		try {
			// requireNonNull turns an unset URL property into an exception, which the catch block
			// reports as InvalidParameterException.
			toolBarURL = Objects.requireNonNull(System.getProperty(urlPropertyName));
			String toolBarSubkey = System.getProperty(subkeyPropertyName);

			// The subkey is relative to PREFS; if either property is unset, the error is reported
			// as InvalidParameterException.
			prefs = PREFS.node(toolBarSubkey);
		} catch (Exception e) {
			throw new InvalidParameterException(urlPropertyName + " property is not defined.");
		}
	}

	public boolean isRegistered() throws Exception {
		LOG.entering("isRegistered()");
		// Both keys must be present; a node holding only URL or only Version counts as not
		// registered.
		boolean result = prefs.get(VERSION_KEY, null) != null && prefs.get(URL_KEY, null) != null;
		LOG.exiting("isRegistered", result);
		return result;
	}

	@Override
	public void register() throws Exception {
		LOG.entering("register()");

		prefs.put(URL_KEY, toolBarURL);
		// Writing VERSION_ID alongside the URL is what lets isRegistered report true afterwards.
		prefs.put(VERSION_KEY, Version.VERSION_ID);

		LOG.exiting("register()");
	}

	@Override
	public void unregister() throws Exception {
		LOG.entering("unregister()");
		// Removes the whole subnode, including any other keys stored in it. Per the Preferences
		// contract, later calls on prefs in this instance throw IllegalStateException.
		prefs.removeNode();
		LOG.exiting("unregister()");
	}

	@Override
	public String getName() {
		return "Generic Agent Link Installer";
	}
}
