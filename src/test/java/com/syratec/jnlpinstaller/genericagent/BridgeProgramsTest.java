/*
 * Runs each bridge-starting program in a child JVM through Host, with the bridge URL passed as a
 * system property. Each test checks the files the program leaves behind and that the fake javaws
 * script recorded the URL.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BridgeProgramsTest {
    private static final String BRIDGE_URL = "https://app.example.com/bridge.jnlp";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void genericAgentInstallerLogsAndStartsTheBridge() throws Exception {
        Host host = new Host(tmp.getRoot(), null).with("five9.toolbars.webserviceagentbridge", BRIDGE_URL);
        host.run(GenericAgentJNLPInstaller.class);
        // started polls for javaws.log because the launch may happen in the background. The script
        // logs only its arguments, here the URL alone.
        assertEquals(BRIDGE_URL, host.started("javaws"));
        assertTrue(new File(host.home, "Five9/Logs/jnlpInstaller").isFile());
    }

    @Test
    public void rightNowPostInstallerZipsTheDllMarksTheVersionAndStartsTheBridge() throws Exception {
        Host host = new Host(tmp.getRoot(), null).with("five9.toolbars.webserviceagentbridge", BRIDGE_URL);
        // The folder is named like a jar, and the test expects the version in that name, 1.4045.0,
        // to be written to ualFinished.
        File cti = new File(host.home, "Five9/UAL/Five9.RightNow.Cti-1.4045.0.jar");
        Host.write(new File(cti, "Five9.RightNow.Installer.dll"), "dll");
        host.run(RightNowJNLPPostInstaller.class);
        ZipFile zip = new ZipFile(new File(cti, "Five9.RightNow.Installer.zip"));
        try {
            // getSize gives the uncompressed size, so 3 bytes, the length of "dll", shows that the
            // whole dll went into the zip.
            assertEquals(3, zip.getEntry("Five9.RightNow.Installer.dll").getSize());
        } finally {
            zip.close();
        }
        assertEquals("1.4045.0", Host.read(new File(host.home, "Five9/UAL/ualFinished")));
        assertEquals(BRIDGE_URL, host.started("javaws"));
    }
}
