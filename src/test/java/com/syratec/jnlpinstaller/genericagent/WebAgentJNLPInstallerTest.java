/*
 * Exercises the generic web agent installer's install, uninstall and replaced-application modes,
 * mostly through preference-based registrars whose values are read back in a separate run.
 * preferenceRegistrars builds the shared host, with an unknown class name in slot 2 whose
 * ClassNotFoundException the install test expects. preferences reads the four values those
 * registrars own, in a fixed index order. Later tests cover a failing unregister, a separate
 * registrar list for a replaced application, the Windows update of an older toolbar install, and
 * one registrar driven in-process through system properties.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.InvalidParameterException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebAgentJNLPInstallerTest {
    /**
     * Registrar keys are this prefix followed by a 1-based slot number.
     */
    private static final String REGISTRAR = "five9.jnlpinstaller.genericagent.registrar";
    private static final String BRIDGE = "/com/five9/integrations/client/bridge/AgentBridge";
    private static final String CLIENT = "/com/syratec/integrations/client/Generic";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * os goes straight to the host; tests pass null or Host.WINDOWS.
     */
    private Host preferenceRegistrars(String os) throws Exception {
        return new Host(tmp.getRoot(), os)
                .with("five9.provider.hosts", "app.example.com, other.example.com")
                .with("five9.jnlpinstaller.genericagent.title", "Agent Desktop Toolkit")
                .with(REGISTRAR + "1", "AgentBridgeRegistrar")
                .with(REGISTRAR + "2", "MissingRegistrar")
                .with(REGISTRAR + "3", "ComponentsVersionRegistrar")
                .with(REGISTRAR + "4", "GenericAgentUrlRegistrar")
                .with("five9.toolbars.crm", "ns")
                .with("five9.integrations.components.version", "https://app.example.com/components/version")
                .with("five9.toolbars.toolbar.url", "https://app.example.com/toolbar?crm=generic&x=1")
                .with("five9.toolbars.toolbar.subkey", "Generic");
    }

    private String[] preferences(Host host) throws Exception {
        // Result order: [0] bridge crm, [1] components version URL, [2] client URL, [3] client
        // Version; each is "-" when absent.
        return host.registry("pref|" + BRIDGE + "|crm", "pref|/com/syratec/integrations|components.version.url",
                "pref|" + CLIENT + "|URL", "pref|" + CLIENT + "|Version");
    }

    @Test
    public void installRunsEachRegistrarThenThePostInstallClassAndUninstallRemovesTheirValues() throws Exception {
        // The post-install class is named by its fully qualified name.
        Host host = preferenceRegistrars(null)
                .with("five9.jnlpinstaller.postinstall", RightNowJNLPPostInstaller.class.getName());
        // The folder is made before the run; the post-install step leaves ualFinished there
        // holding the installed version.
        File ual = new File(host.home, "Five9/UAL");
        ual.mkdirs();

        String out = host.run(WebAgentJNLPInstaller.class, "install");
        // The count covers all four configured slots, including the class that cannot be loaded.
        assertTrue(out, out.contains("Registrars found: 4"));
        assertTrue(out, out.contains("ClassNotFoundException: com.syratec.jnlpinstaller.genericagent.MissingRegistrar"));
        String[] values = preferences(host);
        assertEquals("ns", values[0]);
        assertEquals("https://app.example.com/components/version", values[1]);
        assertEquals("https://app.example.com/toolbar?crm=generic&x=1", values[2]);
        // No host property supplies this version, so it comes from the installer itself.
        assertEquals("1.4045.0", values[3]);
        assertEquals("1.4045.0", Host.read(new File(ual, "ualFinished")));
        String log = Host.read(new File(host.home, "Five9/Logs/app.example.com/webagent_install.log"));
        assertTrue(log, log.contains("Processing: Generic Agent Link Installer"));

        // Uninstall clears the three registrar values; the Version at index 3 is not checked.
        host.run(WebAgentJNLPInstaller.class, "uninstall");
        values = preferences(host);
        assertEquals("-", values[0]);
        assertEquals("-", values[1]);
        assertEquals("-", values[2]);
    }

    @Test
    public void uninstallLogsAFailingRegistrarAndGoesOn() throws Exception {
        // A first install with only the bridge registrar gives the later uninstall a crm value to
        // remove.
        Host host = new Host(tmp.getRoot(), Host.WINDOWS).with(REGISTRAR + "1", "AgentBridgeRegistrar")
                .with("five9.toolbars.crm", "ns");
        host.run(WebAgentJNLPInstaller.class, "install");
        assertEquals("ns", host.registry("pref|" + BRIDGE + "|crm")[0]);
        // a link with a path and no name makes ShortCutRegistrar.unregister throw
        host.with(REGISTRAR + "1", "ShortCutRegistrar").with(REGISTRAR + "2", "AgentBridgeRegistrar")
                .with("five9.create.link.path1", "{JAVA_WS}");
        // The failing registrar now sits in slot 1; the logged message and the cleared crm show
        // that slot 2 still ran after it.
        String out = host.run(WebAgentJNLPInstaller.class, "uninstall");
        assertTrue(out, out.contains("Exception caught, continue uninstallation"));
        assertEquals("-", host.registry("pref|" + BRIDGE + "|crm")[0]);
    }

    @Test
    public void uninstallReplacedApplicationUsesItsOwnRegistrarList() throws Exception {
        Host host = preferenceRegistrars(null);
        host.run(WebAgentJNLPInstaller.class, "install");
        // The replaced application has its own title and registrar keys, here listing only the
        // bridge registrar.
        host.with("five9.jnlpinstaller.genericagent.replaced_application.title", "Old Toolkit")
                .with("five9.jnlpinstaller.genericagent.replaced_application.registrar1", "AgentBridgeRegistrar");
        String out = host.run(WebAgentJNLPInstaller.class, "uninstall_replaced_application");
        assertTrue(out, out.contains("Registrars found: 1"));
        String[] values = preferences(host);
        assertEquals("-", values[0]);
        // The components URL survives because its registrar is not on the replaced application's
        // list.
        assertEquals("https://app.example.com/components/version", values[1]);
    }

    @Test
    public void windowsUpdateTakesThePreviousVersionAndRemovesItsKeyAndFolder() throws Exception {
        Host host = preferenceRegistrars(Host.WINDOWS);
        // The trailing backslash lets an older toolbar's subkey name be appended.
        String toolbars = "SOFTWARE\\Five9\\Toolbars\\";
        // Seeds an older toolbar's URL and Version under HKLM, then an old DLL in the Program
        // Files folder, so the install finds a previous version.
        host.registry("set|HKEY_LOCAL_MACHINE|" + toolbars + "Netsuite|URL|https://old", "set|HKEY_LOCAL_MACHINE|" + toolbars + "Netsuite|Version|1.0");
        File oldFolder = Host.win(host.programFiles, "\\Five9\\Five9 Toolbars");
        new File(oldFolder, "Five9Toolbar.dll").getParentFile().mkdirs();
        Host.write(new File(oldFolder, "Five9Toolbar.dll"), "old");

        String out = host.run(WebAgentJNLPInstaller.class, "install");
        // The update path logs both registration tools.
        assertTrue(out, out.contains("Previous versions found: performing update..."));
        assertTrue(out, out.contains("regsvr32.exe"));
        assertTrue(out, out.contains("RegSvrEx.exe"));
        String[] values = host.registry("pref|/com/syratec/integrations/client/Netsuite|URL",
                "get|HKEY_LOCAL_MACHINE|" + toolbars + "Netsuite|URL", "pref|" + CLIENT + "|URL");
        // The old URL moves to a preference node named after the old subkey, with crm=generic
        // rewritten to the configured "ns".
        assertEquals("https://app.example.com/toolbar?crm=ns&x=1", values[0]);
        // The old HKLM value and the old folder are removed, while the new client URL is written
        // as usual.
        assertEquals("-", values[1]);
        assertEquals("https://app.example.com/toolbar?crm=generic&x=1", values[2]);
        assertFalse(oldFolder.exists());
    }

    @Test
    public void genericAgentUrlRegistrarReportsWhetherItIsRegistered() throws Exception {
        // This test runs in the test JVM through system properties; finally clears them so later
        // tests start without them.
        System.setProperty("five9.toolbars.toolbar.url", "https://app.example.com/toolbar");
        System.setProperty("five9.toolbars.toolbar.subkey", "RegisteredTest");
        try {
            GenericAgentUrlRegistrar registrar = new GenericAgentUrlRegistrar();
            registrar.register();
            assertTrue(registrar.isRegistered());
            registrar.unregister();
            assertFalse(new GenericAgentUrlRegistrar().isRegistered());
            // Without the subkey the constructor throws InvalidParameterException, caught below;
            // the AssertionError line runs only if it does not.
            System.clearProperty("five9.toolbars.toolbar.subkey");
            new GenericAgentUrlRegistrar();
            throw new AssertionError("no subkey accepted");
        } catch (InvalidParameterException expected) {
            assertEquals("five9.toolbars.toolbar.url property is not defined.", expected.getMessage());
        } finally {
            System.clearProperty("five9.toolbars.toolbar.url");
            System.clearProperty("five9.toolbars.toolbar.subkey");
        }
    }
}
