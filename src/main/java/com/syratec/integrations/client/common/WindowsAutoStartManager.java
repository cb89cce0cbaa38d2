/*
 * Adds or removes a per-user Windows Run registry value so the client's start command runs at
 * login. When enabling, the command is built from a URL stored in Java user preferences. When
 * disabling, the value is deleted. Failures are logged, not rethrown.
 */
package com.syratec.integrations.client.common;

import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

class WindowsAutoStartManager extends AutoStartManager
{
	private static final Logger LOG = Logger.getLogger(WindowsAutoStartManager.class);
	private static final String agentStartCommand = "Five9 CTI Web Services";
	private static final String autoRunKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";

	@Override
	public void enableStartUp( boolean enabled )
	{
		LOG.trace("enableStartUp(" + enabled + ")");
		try {
			setLaunchOnStartUp(enabled);

			RegistryKey key = Registry.HKEY_CURRENT_USER.openSubKey(autoRunKey, RegistryKey.ACCESS_WRITE);
			if ( enabled ) {
				// If the stored URL is empty, nothing is written and only an error is logged,
				// though setLaunchOnStartUp above has already run by then.
				String webserviceURL = Preferences.userRoot().node( PRODUCT_KEY_NAME ).get( JNLP_KEYNAME, "" );
				if (!webserviceURL.isEmpty()) {
			        String javaWsCmd = IntUtils.getJavaWsCmd(webserviceURL);
			        String appStartCmd = IntUtils.getAppStartCommand(javaWsCmd);

			        RegStringValue regValue = new RegStringValue(key, agentStartCommand, appStartCmd); 
			        key.setValue(regValue);
				} else {
					LOG.error("Registry key was not found: /com/syratec/integrations/jnlp_url");
				}
			} else {
		        // A missing value is ignored, so disabling when nothing was registered finishes
		        // quietly.
		        try { key.deleteValue(agentStartCommand); } catch (NoSuchValueException e) { }
			}
			key.closeKey();
		} catch (Exception e) {
			LOG.error("Exception caught during enableStartUp(" + enabled + ")", e);
		}
	}

}
