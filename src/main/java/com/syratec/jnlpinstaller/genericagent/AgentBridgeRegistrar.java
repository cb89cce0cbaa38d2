/*
 * Copies the value of the system property five9.toolbars.crm into the user preferences node
 * com/five9/integrations/client/bridge/AgentBridge under the key "crm" when registering, and
 * deletes that key when unregistering. Both methods open the same node path themselves, so neither
 * depends on being called after the other.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.util.Logger;

import java.util.prefs.Preferences;

public class AgentBridgeRegistrar implements Registrar {
	private static final Logger LOG				    = new Logger(GenericAgentUrlRegistrar.class);
	private static final String CRM_PROPERTY_NAME	= "five9.toolbars.crm";
	private static final String CRM_TYPE_KEY		= "crm";
	
	@Override
	public void register() throws Exception{
		LOG.entering("register()");
		
		Preferences prefs = Preferences.userRoot().node("com/five9/integrations/client/bridge/AgentBridge");
		
		// System.getProperty returns null when the property is unset, and Preferences.put rejects
		// a null value with NullPointerException, which reaches the caller.
		prefs.put(CRM_TYPE_KEY, System.getProperty(CRM_PROPERTY_NAME));
		
		LOG.exiting("register()");
	}

	@Override
	public void unregister() throws Exception {
		LOG.entering("unregister()");
		
		Preferences prefs = Preferences.userRoot().node("com/five9/integrations/client/bridge/AgentBridge");

		prefs.remove(CRM_TYPE_KEY);

		LOG.exiting("unregister()");
	}

	@Override
	public String getName() {
		return "Agent Bridge preferences setup";
	}
}
