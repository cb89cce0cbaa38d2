/*
 * On macOS only, downloads a browser extension package, chosen by the constructor's name and
 * version, into ~/Library/Safari/Extensions and then opens it with Safari; other systems just log
 * and return. Any exception from installation is logged, so register doesn't throw it. Subclasses
 * only choose the name and version constants and the display name.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;

import java.io.File;

public class SafariToolbarRegistrar implements Registrar {

    private static final Logger LOG = new Logger(SafariToolbarRegistrar.class);
    /**
     * The name forms both the local file name and the download URL; the version appears only in
     * the URL.
     */
    private String extensionName;
    private String extensionVersion;

    public SafariToolbarRegistrar() {
        this(Version.SAFARI_EXTENSION_NAME, Version.SAFARI_EXTENSION_VERSION);
    }

    public SafariToolbarRegistrar(String extName, String extVersion) {
        this.extensionName = extName;
        this.extensionVersion = extVersion;
    }

    @Override
    public void register() throws Exception {
        if (!OSDetector.isMacOsx()) {
            LOG.info("This isn't Mac OS, do nothing for Safari.");
            return;
        }
        try {
            installExtension();
        } catch (Exception ex) {
            LOG.error("Safari toolbar installation failed: " + ex);
        }
    }

    @Override
    public void unregister() throws Exception {
        LOG.warn("Doing nothing. Please use Uninstaller to remove this software!");
    }

    @Override
    public String getName() {
        return "Safari Toolbar for Agent Desktop Toolkit Installer";
    }

    /**
     * The download URL is href + name + "__V" + version + ".safariextz", so name Tb and version
     * 1.2 give href + Tb__V1.2.safariextz; the href property must therefore end with its own
     * separator. The local file name omits the version, so a later install overwrites the earlier
     * package.
     */
    private void installExtension() throws Exception {
        File extensionsDir = new File(System.getenv("HOME") + "/Library/Safari/Extensions");
        if (!(extensionsDir.exists() || extensionsDir.mkdirs())) {
            throw new Exception("Could not create global extensions directory : " + extensionsDir.getPath());
        }

        String extensionFileName = extensionName + ".safariextz";
        String href = System.getProperty("five9.toolbars.href");
        String sourceURL = href + extensionName + "__V" + extensionVersion + ".safariextz";

        if (InstallerUtils.installJar(extensionFileName, extensionsDir.getPath(), sourceURL)) {
            String cmd = "open -a Safari " + extensionsDir.getPath() + "/" + extensionFileName;
            // exec starts the open command and returns without waiting for it.
            Runtime.getRuntime().exec(cmd);
        } else {
            LOG.error("Safari extension installation failed: problem downloading package.");
        }
    }
}
