/*
 * Runs the generic web agent installer with one registrar at a time on throwaway hosts. The tests
 * check the files the two agent installers copy and then remove, that a silent install fails on a
 * blocked file, and how the admin installer fills the call center XML. The registration tool
 * cannot be launched on the test host. The tests therefore expect the "Cannot run program"
 * exception in the output and check that installation and removal still complete.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SalesforceInstallersTest {
    /**
     * Each test fills only slot 1 of the registrar list.
     */
    private static final String REGISTRAR = "five9.jnlpinstaller.genericagent.registrar1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Installs on the Windows stand-in up to the registration tool, then uninstalls. */
    private void agentInstallerCopiesItsFilesAndUnregisterRemovesThem(String registrar, String... files) throws Exception {
        Host host = new Host(tmp.getRoot(), Host.WINDOWS).with(REGISTRAR, registrar)
                .with("five9.provider.hosts", "app.example.com");
        // The folder where the agent installers place their files, checked after install and again
        // after uninstall.
        File dir = Host.win(host.appData, "\\Five9\\Integrations\\SalesforceAgent");
        String out = host.run(WebAgentJNLPInstaller.class);
        for (String name : files) {
            assertTrue(name, new File(dir, name).isFile());
        }
        // The registration helper is copied beside the agent files; the install then reaches its
        // register step, where launching the helper fails and the exception is logged with the
        // helper's full path.
        assertTrue(new File(dir, "RegSvrEx.exe").isFile());
        assertTrue(out, out.contains("Exception caught during register\njava.io.IOException: Cannot run program \""
                + new File(dir, "RegSvrEx.exe") + "\""));

        // The "uninstall" argument switches to removal; launching the unregistration fails the
        // same way, yet every listed file must be gone afterwards.
        out = host.run(WebAgentJNLPInstaller.class, "uninstall");
        assertTrue(out, out.contains("Exception caught: \njava.io.IOException: Cannot run program"));
        for (String name : files) {
            assertFalse(name, new File(dir, name).exists());
        }
    }

    @Test
    public void salesforceAgent() throws Exception {
        // A sample of the files this installer copies, not a complete list.
        agentInstallerCopiesItsFilesAndUnregisterRemovesThem("SalesforceAgentInstaller",
                "SalesforceCTI.exe", "SFDCFirefoxConnector.dll", "Five9CTIAdapter.dll", "sfdcffextension.xpi");
    }

    @Test
    public void silentSalesforceAgentInstallFailsOnAFileInUseWithoutAsking() throws Exception {
        Host host = new Host(tmp.getRoot(), Host.WINDOWS).with(REGISTRAR, "SalesforceAgentInstaller")
                .with("five9.provider.hosts", "app.example.com").with("five9.integrations.install.silent", "true");
        // a folder that cannot be replaced stands for the adapter holding its program open
        Host.write(new File(Host.win(host.appData, "\\Five9\\Integrations\\SalesforceAgent"), "SalesforceCTI.exe/in use"), "x");
        // With the silent property set, the blocked program file ends the register step with a
        // logged FileNotFoundException.
        String out = host.run(WebAgentJNLPInstaller.class);
        assertTrue(out, out.contains("Exception caught during register\njava.io.FileNotFoundException"));
    }

    @Test
    public void salesforce4Agent() throws Exception {
        agentInstallerCopiesItsFilesAndUnregisterRemovesThem("Salesforce4AgentInstaller",
                "SalesforceCTI.exe", "Interop.Five9CTIAdapter.dll", "ConnectorPage.html", "Microsoft.mshtml.dll");
    }

    @Test
    public void salesforceAdminFillsTheCallCenterPlaceholders() throws Exception {
        Host host = new Host(tmp.getRoot(), null).with(REGISTRAR, "SalesforceAdminInstaller")
                .with("five9.salesforce.domain", "Acme-Corp_0123456789012345678901234567890123456789")
                .with("five9.salesforce.user", "user=agent1");
        File integrations = new File(host.home, "Five9/Integrations");
        host.run(WebAgentJNLPInstaller.class);
        String cti = Host.read(new File(integrations, "Five9VirtualCallCenter.xml"));
        assertTrue(cti, cti.contains(">AcmeCorp012345678901234567890123456789</item>"));
        assertTrue(cti, cti.contains(">agent1</item>"));
        // After the first run no [Today] placeholder is left and no beta marker is present.
        assertFalse(cti, cti.contains("[Today]"));
        assertFalse(cti, cti.contains("(Beta)"));

        // An upper-case TRUE still counts as beta; a domain left as the unreplaced template
        // placeholder falls back to a fixed domain name.
        host.with("five9.salesforce.isbeta", "TRUE").with("five9.salesforce.domain", "[:db.domain_name:]");
        host.run(WebAgentJNLPInstaller.class);
        cti = Host.read(new File(integrations, "Five9VirtualCallCenter.xml"));
        assertTrue(cti, cti.contains("(Beta)"));
        assertTrue(cti, cti.contains(">Five9 Domain</item>"));

        // This product value switches output to the two stateless Open CTI files; the plain one
        // gets an http URL and the Secure one https, both built from the webstatic host plus the
        // same fixed path.
        host.with("five9.salesforce.product", "open cti").with("five9.webstatic.url", "webstatic.example.com");
        host.run(WebAgentJNLPInstaller.class);
        assertTrue(Host.read(new File(integrations, "Five9VirtualCallCenterOpenCTIStateless.xml"))
                .contains(">http://webstatic.example.com/opencti/salesforce/index.html</item>"));
        String secure = Host.read(new File(integrations, "Five9VirtualCallCenterOpenCTIStatelessSecure.xml"));
        assertTrue(secure, secure.contains(">https://webstatic.example.com/opencti/salesforce/index.html</item>"));
    }
}
