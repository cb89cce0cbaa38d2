/*
 * Installs a Chrome extension identified by extensionId, and register picks the method by
 * operating system. On Windows it first confirms that Chrome is present by opening
 * chromeRegClientsKey under HKEY_CURRENT_USER, then under HKEY_LOCAL_MACHINE. If no per-user
 * settings key exists for the extension, it opens the extension's Chrome Web Store page. On Mac OS
 * it writes an external-extension JSON file that points Chrome at the update URL. Subclasses pass
 * a different ID and override getInstallerPath and getName, and unregister only logs a warning.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;

public class ChromeToolbarRegistrar implements Registrar {
	private static final Logger LOG 				   		    = new Logger(ChromeToolbarRegistrar.class);
	private static final String chromeRegClientsKey   		= "Software\\Google\\Update\\Clients\\{8A69D345-D564-463c-AFF1-A69D9E530F96}";
	private static final String chromeWebStoreInstallUrl 	= "https://clients2.google.com/service/update2/crx";


	/**
	 * Used in three places: the registry settings key path, the web store URL and the Mac OS JSON
	 * file name.
	 */
	private final String extensionId;

	public ChromeToolbarRegistrar() {
		this(Version.CHROME_EXTENSION_VERSION, Version.CHROME_EXTENSION_NAME, "dpbjglmkcdbkbclmdonbkcgeiebaibkf");
	}

	public ChromeToolbarRegistrar(String extensionVersion, String extensionName, String extensionId ) {
		this.extensionId = extensionId;
	}
	
	/**
	 * With the default value, the page opened is WEBSTORE_URL + "five9-agent-desktop-toolkit/" +
	 * extensionId.
	 */
	protected String getInstallerPath() {
		return "five9-agent-desktop-toolkit/";
	}

	private void msRegistryInstall() throws Exception {
		LOG.info("Install Chrome extension in Windows.");
		RegistryKey chromeRegKey;
		// access mode 1: read
		try {
			// A missing key raises NoSuchKeyException, which drives the fallback to
			// HKEY_LOCAL_MACHINE; only when both lookups fail does the method return without doing
			// anything.
			chromeRegKey = Registry.HKEY_CURRENT_USER.openSubKey(chromeRegClientsKey, 1);
		} catch (NoSuchKeyException ex) {
			try {
				chromeRegKey = Registry.HKEY_LOCAL_MACHINE.openSubKey(chromeRegClientsKey, 1);
			} catch (NoSuchKeyException exp) {
				LOG.info("Could not find Google Chrome installed");
				return;
			}
		}

		// The key is opened only to prove that Chrome is present, so it is closed at once.
		chromeRegKey.closeKey();

		try {
			// If this key opens, the extension counts as already registered and nothing further
			// happens.
			RegistryKey extensionKey = Registry.HKEY_CURRENT_USER
					.openSubKey("Software\\Google\\Chrome\\PreferenceMACs\\Default\\extensions.settings\\" + extensionId);
			extensionKey.closeKey();
		} catch (NoSuchKeyException exp) {
			// extension not registered, open its web store page
			final String WEBSTORE_URL = "https://chrome.google.com/webstore/detail/";
			// Opens the URL in the desktop's default browser. An exception here propagates to
			// register, which logs it.
			Desktop.getDesktop().browse(new URI(WEBSTORE_URL + getInstallerPath() + extensionId));
		}

	}

	private void macOsRegistryInstall() throws Exception {
		LOG.info("Install Chrome extension in Mac OS.");

		// If this directory is missing, Chrome is treated as not installed and the method returns.
		String chromePath = InstallerUtils.constructPath(System.getenv("HOME"), "Library/Application Support/Google/Chrome");
		File chromeDir = new File(chromePath);

		if (!chromeDir.exists()) {
			LOG.info("Could not find Google Chrome installed");
			return;
		}

		String chromeExtPath = chromePath + "External Extensions";
		File chromeExtDir = new File(chromeExtPath);

		// mkdirs returns false when the folder already exists, so success is judged by the exists
		// check that follows rather than by this return value.
		chromeExtDir.mkdirs();

		if (chromeExtDir.exists()) {
			// For example, the default ID gives "External
			// Extensions/dpbjglmkcdbkbclmdonbkcgeiebaibkf.json" under the Chrome folder.
			String filename = chromeExtPath + File.separatorChar + extensionId + ".json";

			Writer writer = null;
			try {

				// FileWriter overwrites any existing file, so a rerun rewrites the same content.
				writer = new BufferedWriter(new FileWriter(filename));
				writer.write("{\n" +
						"\"external_update_url\": \"" + chromeWebStoreInstallUrl + "\"\n" +
						"}");

			} catch (IOException ex) {

				// The write failure is logged but not rethrown, and the finally block still closes
				// the writer if it was opened.
				LOG.error("Cannot create file " + filename + " " + ex);

			} finally {

				if (writer != null)
					writer.close();

			}
		} else {
			LOG.error("Cannot create folder " + chromeExtPath);
		}
	}

	@Override
	public void register() throws Exception {
		try {

			// On any other operating system, register does nothing.
			if (OSDetector.isWindows()) {
				msRegistryInstall();
			} else if (OSDetector.isMacOsx()) {
				macOsRegistryInstall();
			}
		} catch (Exception ex) {
			// Every failure is logged here, so register does not throw even though its signature
			// allows it.
			LOG.error("Google Chrome toolbar installation failed: ", ex);
		}
	}

	@Override
	public void unregister() throws Exception {
		LOG.warn("Doing nothing. Please use Uninstaller to remove this software!");
	}

	@Override
	public String getName() {
		return "Chrome Toolbar for Agent Desktop Toolkit Installer";
	}
}
