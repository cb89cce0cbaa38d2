/*
 * Runs as a standalone program after installation and performs three steps in a fixed order. It
 * packs the installer library from the versioned folder under UAL into a zip beside it, writes a
 * marker file under UAL that holds the version, and starts the web services bridge. Errors in the
 * first two steps are only logged, so the later steps still run.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.PathUtils;
import com.syratec.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RightNowJNLPPostInstaller {

    private static final Logger LOG = new Logger(RightNowJNLPPostInstaller.class);
    private static final String finishedFilename = "ualFinished";
    private static final String installerFilename = "Five9.RightNow.Installer.dll";
    private static final String installerZipFilename = "Five9.RightNow.Installer.zip";
    private static final String UalFolder = PathUtils.FIVE9_BASE_DIR + File.separator + "UAL";
    /**
     * A folder named like a jar, ending in a separator so that file names can be appended
     * directly, e.g. ctiFolder + installerFilename.
     */
    private static final String ctiFolder = UalFolder + File.separator + "Five9.RightNow.Cti-" + Version.RIGHTNOW_VERSION
            + ".jar" + File.separator;

    public static void main(String[] args) {
        // 1) construct Five9.RightNow.Installer.zip file from Five9.RightNow.Installer.dll
        MakeZip(ctiFolder + installerZipFilename, new String[]{ctiFolder + installerFilename}, new String[]{installerFilename});
        // 2) write file ualFinished
        WriteFile(UalFolder + File.separator + finishedFilename, Version.RIGHTNOW_VERSION);
        // 3) start web services agent bridge
        InstallerUtils.startWebserviceAgentBridge();
    }

    /**
     * Replaces the file's contents with content, with no trailing newline; an IOException is
     * logged and swallowed.
     */
    private static void WriteFile(String name, String content) {
        try {
            File file = new File(name);
            BufferedWriter output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(content);
            } finally {
                output.close();
            }
            LOG.trace(name + "file is created succesfuly");
        } catch (IOException exception) {
            LOG.error("ERROR creating " + name + " file: " + exception.getMessage());
        }
    }

    // files - file paths of input files
    // filesInZip - file names for created zip file
    private static void MakeZip(String zipFile, String[] files, String[] filesInZip) {
        // files and filesInZip are paired by index, so filesInZip needs at least as many elements.
        // Each input is opened before its entry is added, so a missing input is logged and skipped
        // while the archive still gets the remaining entries. With one input, as in main, a
        // missing input leaves an empty zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (int i = 0; i < files.length; i++) {
                try (FileInputStream in = new FileInputStream(files[i])) {
                    out.putNextEntry(new ZipEntry(filesInZip[i]));
                    byte[] b = new byte[1024];
                    int count;
                    while ((count = in.read(b)) > 0) {
                        out.write(b, 0, count);
                    }
                } catch (IOException exception) {
                    LOG.error("ERROR missing file: " + files[i] + exception.getMessage());
                }
            }
        } catch (IOException exception) {
            LOG.error("ERROR creating zip file: " + exception.getMessage());
        }
    }
}
