package com.syratec.jnlpinstaller.genericagent;

import com.syratec.cc.ui.logging.LoggerInitializer;

public class GenericAgentJNLPInstaller {
	public static void main(String[] args) {
		// Logging is configured first so that the bridge startup is logged under jnlpInstaller.
		LoggerInitializer.configureDefaultLogging("jnlpInstaller");
		InstallerUtils.startWebserviceAgentBridge();
	}
}
