/*
 * Installs a Firefox extension into the Mozilla folder and copies bundled add-on files into an
 * integrations folder. register first calls installExtension. That call stops early if the Mozilla
 * folder is missing or the installed install.rdf already names extensionVersion; otherwise it
 * downloads the versioned .xpi and unpacks it. register then copies the three .xpi resources in
 * destinationFiles into two subfolders, one for newer and one for older Firefox. Any exception in
 * these steps is logged and not rethrown, and subclasses supply only the name, ID and version.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.OSDetector;
import com.syratec.integrations.client.common.PathUtils;
import com.syratec.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public abstract class FirefoxToolbarRegistrar implements Registrar {
	private static final Logger LOG = new Logger(FirefoxToolbarRegistrar.class);
	private static final String firefoxAppId     = "{ec8030f7-c20a-464f-9b0e-13a3a9e97384}";
	private static final String firefoxExtensions = "Extensions";
	private static final String xpiInstallFileName= "install.rdf";

	private final String extensionName;
	private final String firefoxExtensionId;
	private final String extensionVersion;

	/**
	 * Every subclass copies all three files, not only its own extension's file.
	 */
	private static String[] destinationFiles = new String[] {"f9adt.xpi", "f9ns.xpi", "f9lds.xpi"};
	private static final String APP_DATA = "APPDATA";
	private static final String XPI_DIR = "firefox-xpi/";
	private static final String OLD_XPI_DIR = "old-firefox-xpi/";
	private static final int EXTRACT_ATTEMPTS = 5;

	public FirefoxToolbarRegistrar(String extensionName, String firefoxExtensionId, String extensionVersion) {
		this.extensionName = extensionName;
		this.firefoxExtensionId = firefoxExtensionId;
		this.extensionVersion = extensionVersion;
	}

	@Override
	public void register() throws Exception {
		try {
			// If installExtension throws, including the UnsupportedOperationException from
			// getMozillaDir on other systems, neither unpackAddons call runs.
			installExtension();
			//for new firefox
			unpackAddons("Firefox Extensions", XPI_DIR);
			//for old firefox
			unpackAddons("old-firefox-xpi", OLD_XPI_DIR);
		} catch (Exception ex) {
			LOG.error("Firefox toolbar installation failed: " + ex);
		}
	}

	@Override
	public void unregister() throws Exception {
		LOG.warn("Doing nothing. Please use Uninstaller to remove this software!");
	}

	private boolean checkVersion(String extensionPath) throws IOException {
		BufferedReader installReader = null;
		try {
			installReader = new BufferedReader(new FileReader(extensionPath + xpiInstallFileName));
			String line;
			while ((line = installReader.readLine()) != null) {
				// Matching is a plain substring test on a single line. With version 1.2, only a
				// line containing "<em:version>1.2</em:version>" counts, so a tag split across
				// lines or padded with spaces is not recognised.
				if (line.contains("<em:version>" + extensionVersion + "</em:version>")) {
					LOG.info("Firefox toolbar version=" + extensionVersion + " found already installed.");
					return true;
				}
			}
		} catch (Exception ex) {
			// A missing or unreadable install.rdf is logged and leads to a false result, which
			// makes installExtension delete the folder and reinstall.
			LOG.error("Could not read current installation - trying to re-install" + ex);
		} finally {
			if (installReader != null)
				installReader.close();
		}


		return false;
	}

	private void installExtension() throws Exception {
		String mozillaPath = getMozillaDir();
		File mozillaDir = new File(mozillaPath);
		if (!mozillaDir.exists()) {
			LOG.info("Skipping Firefox extension registration...");
			return;
		}
		// The folder is built by constructPath from Extensions, firefoxAppId and
		// firefoxExtensionId under the Mozilla folder.
		String extensionPath = mozillaPath + InstallerUtils.constructPath(firefoxExtensions, firefoxAppId, firefoxExtensionId);

		File extensionDir = new File(extensionPath);
		if (extensionDir.exists()) {
			LOG.info("Firefox toolbar already installed - checking versions");
			if (checkVersion(extensionPath))
				return;
			// An installed copy of a different version is removed before the download, so old
			// files are not mixed with new ones.
			InstallerUtils.deleteDirectory(extensionDir);
		}

		// Creates the folders above the extension folder, so that installJar has somewhere to
		// write.
		extensionDir.getParentFile().mkdirs();

		// For example, name "abc" and version "1.2" give "abc__V1.2.xpi", and the download URL is
		// the value of five9.toolbars.href followed by that file name.
		String xpiFileName = extensionName + "__V"+extensionVersion+".xpi";
		String href = System.getProperty("five9.toolbars.href");
		String sourceURL = href + xpiFileName;

		if (!InstallerUtils.installJar(xpiFileName, extensionPath, sourceURL)) {
			LOG.error("Firefox toolbar installation failed");
			// A failed download removes the partly created extension folder and skips unpacking.
			InstallerUtils.deleteDirectory(extensionDir);
			return;
		}

		InstallerUtils.expandZip(extensionPath + xpiFileName, extensionPath, true);
	}


	//Return path for Mozilla directory on current platform.
	private String getMozillaDir() {
		if (OSDetector.isWindows()) {
			return InstallerUtils.constructPath(System.getenv(APP_DATA), "Mozilla");
		} else if (OSDetector.isMacOsx()) {
			return InstallerUtils.constructPath(System.getenv("HOME"), "Library/Application Support/Mozilla");
		} else {
			// This exception ends register's work through its catch block, so on systems other
			// than Windows and Mac OS nothing is installed.
			throw new UnsupportedOperationException("Unsupported OS");
		}
	}

	//Make file path of the destination installation directory
	private String getDestinationPath () {
		return PathUtils.FIVE9_BASE_DIR + File.separator + "Integrations" + File.separator;
	}

	//Extract files from jar to installation directory
	private void unpackAddons(String destination_dir, String source_dir) throws Exception{
		// destination_dir is appended directly to the base path, which already ends in a
		// separator. For example, "Firefox Extensions" gives <base>/Integrations/Firefox
		// Extensions.
		String destPath = getDestinationPath() + destination_dir;
		File destinationDir = new File(destPath);

		// An existing folder is reused. Only when creating it fails does the method log an error
		// and skip copying.
		if (!destinationDir.exists() && !destinationDir.mkdirs()) {
			LOG.error("Cannot create directory " + destPath);
			return;
		}

		for (String fileName : destinationFiles) {
			// The class path resource name is the source folder plus the file name, for example
			// "firefox-xpi/f9ns.xpi".
			extractFile(fileName, destPath, source_dir + fileName);
		}
	}

	//Write a class path resource to the given directory unless the file already exists
	private static void extractFile(String filename, String path, String resource) throws Exception {

		ClassLoader classLoader = FirefoxToolbarRegistrar.class.getClassLoader();

		LOG.trace("extractFile(" + filename + ", " + path + ", " + resource + ")");

		File destinationFile = new File(path + File.separatorChar + filename);
		// An existing file is left untouched, so updated resources do not replace files copied by
		// an earlier run.
		if (destinationFile.exists())
			return;
		//The destination file may still be locked for writing, so the write is retried, a second
		//apart, up to EXTRACT_ATTEMPTS times; the last failure is thrown.

		for (int attempt = 1; ; attempt++) {
			// A fresh resource stream is opened on each attempt, because the finally block closes
			// the stream after every try.
			InputStream is = classLoader.getResourceAsStream(resource);

			try {
				InstallerUtils.writeFile(destinationFile, is);
				break;
			} catch (Exception ex) {
				LOG.trace("Exception caught in extractFile:" + ex);
				if (attempt >= EXTRACT_ATTEMPTS)
					throw ex;
				// With five attempts, at most four one-second pauses occur before the fifth
				// failure is thrown.
				Thread.sleep(1000);
				continue;
			} finally {
				is.close();
			}
		}
	}
}
