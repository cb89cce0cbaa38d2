/*
 * Sets up default logging under the name "jnlpInstaller", then calls
 * InstallerUtils.startWebserviceAgentBridge.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.util.Logger;

public class GenericAgentJNLPInstaller {
	public static void main(String[] args) {
		Logger.configureDefaultLogging(GenericAgentJNLPInstaller.class.getClassLoader(), "jnlpInstaller");
		InstallerUtils.startWebserviceAgentBridge();
	}
}
