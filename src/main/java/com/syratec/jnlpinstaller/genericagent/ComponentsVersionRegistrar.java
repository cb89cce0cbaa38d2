/*
 * Stores the value of five9.integrations.components.version under the key components.version.url
 * in the user preferences node /com/syratec/integrations, and removes it on unregister. The
 * property and the node are both resolved once, in the constructor, and register and unregister
 * reuse them.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.util.Logger;

import java.security.InvalidParameterException;
import java.util.prefs.Preferences;

public class ComponentsVersionRegistrar implements Registrar {

	private static final String KEY_NAME = "components.version.url";
	private static final Logger LOG = new Logger(ComponentsVersionRegistrar.class);
	private static final String VERSION_PROP = "five9.integrations.components.version";
	private Preferences prefs;
	private String url;

	@Override
	public String getName() {
		return "Components Version URL registrar";
	}

	public ComponentsVersionRegistrar() throws InvalidParameterException {
		try {
			url = System.getProperty(VERSION_PROP);
			// Parent of the /com/syratec/integrations/client node used by GenericAgentUrlRegistrar.
			prefs = Preferences.userRoot().node("/com/syratec/integrations");
		} catch (Exception ex) {
			throw new InvalidParameterException(VERSION_PROP + " property is not defined.");
		}
	}

	@Override
	public void register() throws Exception {
		LOG.entering("register()");
		// url was read in the constructor. If the property was unset it is null, and
		// Preferences.put throws NullPointerException.
		prefs.put(KEY_NAME, url);
		LOG.exiting("register()");
	}

	@Override
	public void unregister() throws Exception {
		LOG.entering("unregister()");
		// Preferences.remove does nothing when the key has no mapping, so unregister can run
		// without a prior register.
		prefs.remove(KEY_NAME);
		LOG.exiting("unregister()");
	}
}
