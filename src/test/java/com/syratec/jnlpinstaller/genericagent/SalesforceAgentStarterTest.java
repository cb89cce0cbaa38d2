package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SalesforceAgentStarterTest {
    /**
     * The trailing bar lets a value name, and for set a value, be appended directly, as in "get|"
     * + SF + "SF Version".
     */
    private static final String SF = "HKEY_CURRENT_USER|SOFTWARE\\Five9\\Toolbars\\SF|";
    /**
     * A complete pref read; a result of "-" means the key was never written, which the rerun and
     * beta tests rely on.
     */
    private static final String CRM = "pref|/com/five9/integrations/client/bridge/AgentBridge|crm";
    private static final String BRIDGE_URL = "https://app.example.com/bridge.jnlp";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The ampersand in this URL lets the same-version test check that it is XML-escaped in the
        // agent config.
        host = new Host(tmp.getRoot(), Host.WINDOWS)
                .with("five9.provider.hosts", "app.example.com")
                .with("five9.salesforce.version", "4.2.1")
                .with("five9.salesforce.staticurl", "https://app.example.com/sf/static?a=1&b=2")
                .with("five9.jnlpinstaller.genericagent.registrar1", "AgentBridgeRegistrar")
                .with("five9.toolbars.crm", "sf")
                .with("five9.toolbars.webserviceagentbridge", BRIDGE_URL);
    }

    /** The files that SalesforceAgentInstaller.checkInstallation looks for. */
    private void installedFiles() throws Exception {
        // Only the existence of these files matters, so each one gets the placeholder content "x".
        File dir = Host.win(host.appData, "\\Five9\\Integrations\\SalesforceAgent");
        for (String name : new String[]{"SalesforceCTI.exe", "SFDCFirefoxConnector.dll", "SFDCFirefoxConnectorPS.dll",
                "msjava.dll", "msxml6.dll", "Five9CTIAdapter.dll", "SF_MSApi4.dll", "msxml6r.dll", "CrashSender.exe",
                "crashrpt_lang.ini", "dbghelp.dll", "sfdcffextension.xpi", "AgentConfig.xml"}) {
            Host.write(new File(dir, name), "x");
        }
    }

    @Test
    public void freshInstallRemovesTheOldAgentInstallsStoresTheVersionAndStartsTheBridge() throws Exception {
        // Seeds the old installation: an HKLM SF key, plus web-services entries under Toolbars and
        // in the user's Run key; the Toolbars command carries arguments after its program path.
        host.registry("key|HKEY_LOCAL_MACHINE|SOFTWARE\\Five9\\Toolbars\\SF",
                "set|HKEY_LOCAL_MACHINE|SOFTWARE\\Five9\\Toolbars|Five9 CTI Web Services|C:\\Program Files\\Five9\\agent.exe -jnlp bridge",
                "set|HKEY_CURRENT_USER|SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run|Five9 CTI Web Services|agent");
        String out = host.run(SalesforceAgentStarter.class);
        assertTrue(out, out.contains("Is user in Local Administrators group: "));
        assertTrue(out, out.contains("Installing SF: 4.2.1"));
        // the old web services are uninstalled through their whole program path
        assertTrue(out, out.contains("Cannot run program \"C:\\Program Files\\Five9\\agent.exe\""));
        // Index order is [0] stored version, [1] CRM preference, then the three old-installation
        // entries, each of which must read "-".
        String[] values = host.registry("get|" + SF + "SF Version", CRM, "get|HKEY_LOCAL_MACHINE|SOFTWARE\\Five9\\Toolbars\\SF|",
                "get|HKEY_LOCAL_MACHINE|SOFTWARE\\Five9\\Toolbars|Five9 CTI Web Services",
                "get|HKEY_CURRENT_USER|SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run|Five9 CTI Web Services");
        assertEquals("4.2.1", values[0]);
        assertEquals("sf", values[1]);
        assertEquals("-", values[2]);
        assertEquals("-", values[3]);
        assertEquals("-", values[4]);
        // The bridge is launched through javaws with the configured bridge URL.
        assertEquals(BRIDGE_URL, host.started("javaws"));
        assertTrue(out, out.contains("SalesforceCTI.exe"));
    }

    @Test
    public void sameVersionRerunOnlyRewritesTheAgentConfig() throws Exception {
        // Placing the installed files and recording the same version as the configured 4.2.1
        // steers the starter away from installing.
        installedFiles();
        host.registry("set|" + SF + "SF Version|4.2.1");
        host.run(SalesforceAgentStarter.class);
        String config = Host.read(Host.win(host.appData, "\\Five9\\Integrations\\SalesforceAgent\\AgentConfig.xml"));
        // The a=1&b=2 query from setUp appears with its ampersand escaped as &amp; inside the XML
        // element.
        assertTrue(config, config.contains("<staticURL>https://app.example.com/sf/static?a=1&amp;b=2</staticURL>"));
        // The CRM preference stays unwritten on a rerun, so the fresh-install path is the only one
        // here that writes it.
        assertEquals("-", host.registry(CRM)[0]);
        assertEquals(BRIDGE_URL, host.started("javaws"));
    }

    @Test
    public void versionChangeUninstallsThenInstalls() throws Exception {
        installedFiles();
        // A recorded 4.2.0 against the configured 4.2.1 makes the starter upgrade.
        host.registry("set|" + SF + "SF Version|4.2.0");
        String out = host.run(SalesforceAgentStarter.class);
        assertTrue(out, out.contains("Starting SF upgrade from: 4.2.0 to: 4.2.1"));
        // The uninstall must be logged before the install; the two markers are distinct strings
        // because "UNINSTALL" does not contain "type: INSTALL".
        assertTrue(out, out.indexOf("Installation type: UNINSTALL") < out.indexOf("Installation type: INSTALL"));
        assertEquals("4.2.1", host.registry("get|" + SF + "SF Version")[0]);
    }

    @Test
    public void betaMetByNonBetaIsRefused() throws Exception {
        // A recorded beta 4.3.0 faces the configured non-beta 4.2.1; the starter shows an error,
        // runs no installation, and leaves the stored version and CRM preference as they were.
        host.registry("set|" + SF + "SF Version|4.3.0", "set|" + SF + "Is Beta|true");
        String out = host.run(SalesforceAgentStarter.class);
        assertTrue(out, out.contains("Error message shown: Installer can't perform update"));
        assertFalse(out, out.contains("Installation type"));
        assertEquals("4.3.0", host.registry("get|" + SF + "SF Version")[0]);
        assertEquals("-", host.registry(CRM)[0]);
    }
}
