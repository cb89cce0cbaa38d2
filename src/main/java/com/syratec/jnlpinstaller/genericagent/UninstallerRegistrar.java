/*
 * Installs an uninstaller for the integration components on Windows and does nothing elsewhere;
 * unregister is empty. register wipes and recreates an Uninstall directory under APPDATA. It
 * copies into it the uninstaller jar named by a system property, from a UAL subdirectory of the
 * base directory, and the registry DLL loaded as a classpath resource. It then saves a shortcut in
 * the program folder that starts the jar through cmd.exe and javaw.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.IntInstallUtils;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.integrations.client.common.PathUtils;
import com.syratec.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.jimmc.jshortcut.JShellLink;

/**
 * Registers uninstaller.
 */
public class UninstallerRegistrar implements Registrar {

    private static final Logger LOG = new Logger(UninstallerRegistrar.class);
    private static final String SHORT_CUT_DESCRIPTION = "Uninstalls all Five9 Integrations Components from the computer";
    private static final String SHORT_CUT_NAME = "Uninstall Five9 Integrations Components";
    /**
     * Names the jar file both as the copied file's name and in the shortcut's command line. The
     * copy and the shortcut stay in step only because both read this one property.
     */
    private static final String UNINSTALLER_APP_PROP = "five9.uninstaller.app";
    private static final String REGISTRY_DLL_FILE_NAME = "ICE_JNIRegistry.dll";
    private static final String APPDATA = "APPDATA";

    @Override
    public String getName() {
        return "Uninstaller Installer";
    }

    /**
     * Replaces any existing copy of the file and creates the destination directory if needed.
     * FileNotFoundException is logged; every failure propagates to the caller, so no shortcut is
     * made to a missing file.
     */
    private static void installFile(String fileName, String dstDir, URL srcURL) throws Exception {
        try {
            File libDir = new File(dstDir);
            if (!libDir.exists()) {
                libDir.mkdirs();
            }
            File file = new File(libDir, fileName);
            if (file.exists()) {
                file.delete();
            }
            // Reading through URLConnection lets the same code copy both the file: URL of the jar
            // and the classpath URL of the DLL.
            URLConnection urlConn = srcURL.openConnection();
            InputStream is = urlConn.getInputStream();

            try {
                InstallerUtils.writeFile(file, is);
            } finally {
                // The stream is closed even when writeFile throws. The exception still reaches the
                // caller.
                is.close();
            }
            LOG.debug("Installed file " + file.toString() + " size = " + file.length());
        } catch (FileNotFoundException ex) {
            LOG.error("Exception caught", ex);
            throw ex;
        }
    }

    @Override
    public void register() throws Exception {
        if (OSDetector.isWindows()) {
            // The path is built by string concatenation, so the Uninstall directory sits three
            // levels below the APPDATA value.
            String appDataDir = System.getenv().get(APPDATA);
            String dstDirPath = appDataDir + "\\Five9\\Integrations\\Uninstall";
            File dstDir = new File(dstDirPath);
            if (dstDir.exists()) {
                // Deleting the whole directory first removes anything left by an earlier install
                // before the two files are copied in.
                InstallerUtils.deleteDirectory(dstDir);
            }
            dstDir.mkdirs();
            String uninstallApp = System.getProperty(UNINSTALLER_APP_PROP);
            String uninstallJarPath = PathUtils.FIVE9_BASE_DIR + File.separator + "UAL" + File.separator + uninstallApp;
            URL uninstallAppUrl = new File(uninstallJarPath).toURI().toURL();
            URL registryDllUrl = UninstallerRegistrar.class.getClassLoader().getResource(REGISTRY_DLL_FILE_NAME);
            installFile(uninstallApp, dstDirPath, uninstallAppUrl);
            // The jar is installed before the DLL. A failure in either throws out of register
            // before the shortcut is saved.
            installFile(REGISTRY_DLL_FILE_NAME, dstDirPath, registryDllUrl);
            JShellLink shortCut = new JShellLink();
            shortCut.setPath(PathUtils.getWindowsSystemDir() + File.separator + "cmd.exe");
            shortCut.setName(SHORT_CUT_NAME);
            shortCut.setFolder(IntInstallUtils.getProgramFolder());
            shortCut.setDescription(SHORT_CUT_DESCRIPTION);
            // "START javaw -jar <name>" gives a relative jar name, which resolves only because the
            // working directory below is set to the Uninstall directory.
            shortCut.setArguments("/C START javaw -jar " + uninstallApp);
            shortCut.setIconLocation("%SystemRoot%\\system32\\SHELL32.dll");
            shortCut.setIconIndex(32);
            shortCut.setWorkingDirectory(dstDirPath);
            shortCut.save();
        }
    }

    @Override
    public void unregister() throws Exception {
    }
}
