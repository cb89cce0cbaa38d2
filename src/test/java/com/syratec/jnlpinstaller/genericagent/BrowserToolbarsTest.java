/*
 * Runs WebAgentJNLPInstaller in a child JVM through Host, with os.name set to Windows, macOS or
 * left as the build host's. Registrar class names are passed as numbered properties. The tests
 * check the files, registry values, launched commands and log lines that each browser integration
 * leaves. Packages are served from a local "site" folder whose file URI is the toolbars href, so
 * downloads are read from disk. Registry state is set and read through Host.registry.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserToolbarsTest {
    /**
     * Registrar names go under this prefix followed by 1, 2, 3 and so on, so the host helper
     * numbers them from 1 in the order given.
     */
    private static final String REGISTRAR = "five9.jnlpinstaller.genericagent.registrar";
    /**
     * Registry value in the root|key|value-name form that Host.registry passes to RegistryTool.
     */
    private static final String EMULATION = "HKEY_CURRENT_USER|SOFTWARE\\Microsoft\\Internet Explorer\\MAIN\\FeatureControl\\FEATURE_BROWSER_EMULATION|RightNow.CX.exe";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each host gets app.example.com as its provider host and the site folder's URI as the href.
     * The folder is created before toURI runs, so the URI ends with "/" and package names can be
     * appended to it.
     */
    private Host host(String os, String... registrars) throws Exception {
        Host host = new Host(tmp.getRoot(), os).with("five9.provider.hosts", "app.example.com");
        host.with("five9.toolbars.href", host.mkdir("site").toURI().toString());
        for (int i = 0; i < registrars.length; i++) {
            host.with(REGISTRAR + (i + 1), registrars[i]);
        }
        return host;
    }

    /**
     * Resolves to the same folder that host() created, because Host was built on the temporary
     * root.
     */
    private File site(String name) {
        return new File(tmp.getRoot(), "site/" + name);
    }

    /**
     * Writes a zip with one entry, creating parent folders first, for the installer to download as
     * a package.
     */
    private void zip(File file, String entry, String text) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(entry));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Test
    public void chromeOnMacWritesTheExternalExtensionFiles() throws Exception {
        // Each of the two registrars is expected to write its own external-extension JSON file,
        // named by extension id, under the browser's profile folder.
        Host host = host(Host.MAC, "ChromeToolbarRegistrar", "ChromeLeads360ToolbarRegistrar");
        File chrome = host.mkdir("home/Library/Application Support/Google/Chrome");
        host.run(WebAgentJNLPInstaller.class);
        // The JSON must point the browser at the store's update URL.
        String json = Host.read(new File(chrome, "External Extensions/dpbjglmkcdbkbclmdonbkcgeiebaibkf.json"));
        assertTrue(json, json.contains("\"external_update_url\": \"https://clients2.google.com/service/update2/crx\""));
        assertTrue(new File(chrome, "External Extensions/niefphjedpfldilfomglllhcpmghoekp.json").isFile());
    }

    @Test
    public void chromeOnWindowsOpensTheStorePageOnlyWhereChromeIsInstalled() throws Exception {
        Host host = host(Host.WINDOWS, "ChromeNetSuiteToolbarRegistrar");
        // Without the browser's registry key, the installer is expected to log that the browser
        // was not found. Once the key is added under HKEY_LOCAL_MACHINE, the installer goes on to
        // open the store page.
        String out = host.run(WebAgentJNLPInstaller.class);
        assertTrue(out, out.contains("Could not find Google Chrome installed"));
        host.registry("key|HKEY_LOCAL_MACHINE|Software\\Google\\Update\\Clients\\{8A69D345-D564-463c-AFF1-A69D9E530F96}");
        out = host.run(WebAgentJNLPInstaller.class);
        // the store page is opened through the desktop, which a headless run does not have
        assertTrue(out, out.contains("Google Chrome toolbar installation failed: \njava.awt.HeadlessException"));
    }

    @Test
    public void firefoxOnWindowsUnpacksTheDownloadedVersionAndCopiesTheBundledPackages() throws Exception {
        Host host = host(Host.WINDOWS, "FirefoxNetsuiteToolbarRegistrar");
        // Sets up an already installed extension at version 1.0 with an extra file, inside the
        // profile folder under appdata/Mozilla.
        File extension = new File(host.mkdir("appdata/Mozilla"), "Extensions/{ec8030f7-c20a-464f-9b0e-13a3a9e97384}/f9ns@syratec.com");
        Host.write(new File(extension, "install.rdf"), "<em:version>1.0</em:version>");
        Host.write(new File(extension, "old.js"), "old");
        // The package name on the site is the extension id, "__V" and the version, so a newer
        // 1.4045.0 package is found and downloaded.
        zip(site("f9ns__V1.4045.0.xpi"), "install.rdf", "<em:version>1.4045.0</em:version>");

        host.run(WebAgentJNLPInstaller.class);
        // After the upgrade, install.rdf carries the new version, old.js is gone because the
        // folder is replaced as a whole, the downloaded xpi is removed, and the three bundled
        // packages are in both folders.
        assertTrue(Host.read(new File(extension, "install.rdf")).contains("1.4045.0"));
        assertFalse(new File(extension, "old.js").exists());
        assertFalse(new File(extension, "f9ns__V1.4045.0.xpi").exists());
        File integrations = new File(host.appData, "Five9/Integrations");
        for (String name : new String[]{"f9adt.xpi", "f9ns.xpi", "f9lds.xpi"}) {
            assertTrue(name, new File(integrations, "Firefox Extensions/" + name).isFile());
            assertTrue(name, new File(integrations, "old-firefox-xpi/" + name).isFile());
        }

        // the same version is kept without a download
        site("f9ns__V1.4045.0.xpi").delete();
        // The second run has no package on the site. The installed version is expected to be
        // recognised, so no download is needed and the extension stays in place.
        String out = host.run(WebAgentJNLPInstaller.class);
        assertTrue(out, out.contains("Firefox toolbar version=1.4045.0 found already installed."));
        assertTrue(new File(extension, "install.rdf").isFile());
    }

    @Test
    public void firefoxGivesUpOnABundledPackageThatCannotBeWritten() throws Exception {
        Host host = host(Host.WINDOWS, "FirefoxGenericToolbarRegistrar");
        // A plain file at the folder's path makes writing the bundled packages fail with
        // FileNotFoundException. The run is still expected to report success, so this failure is
        // only logged.
        Host.write(new File(host.appData, "Five9/Integrations/Firefox Extensions"), "a file in place of the folder");
        String out = host.run(WebAgentJNLPInstaller.class);
        assertTrue(out, out.contains("Firefox toolbar installation failed: java.io.FileNotFoundException"));
        assertTrue(out, out.contains("Installation finished successfully"));
    }

    @Test
    public void safariOnMacDownloadsThePackageAndOpensItWithSafari() throws Exception {
        Host host = host(Host.MAC, "SafariLeads360ToolbarRegistrar");
        // The installer is expected to save the package under Library/Safari/Extensions without
        // its version suffix, then start "open -a Safari" on that file.
        Host.write(site("f9lds__V1.4045.0.safariextz"), "safari package");
        host.run(WebAgentJNLPInstaller.class);
        File extension = new File(host.home, "Library/Safari/Extensions/f9lds.safariextz");
        assertEquals("safari package", Host.read(extension));
        assertEquals("-a Safari " + extension, host.started("open"));
    }

    @Test
    public void ieToolbarOnWindowsDownloadsTheArchiveThenStopsAtTheRegistrationTool() throws Exception {
        // The silent flag and a named archive make the installer download toolbar.zip into the
        // Integrations toolbar folder.
        Host host = host(Host.WINDOWS, "IEToolbarRegistrar").with("five9.toolbars.file", "toolbar.zip")
                .with("five9.integrations.install.silent", "true");
        zip(site("toolbar.zip"), "Five9Toolbar.dll", "dll");
        String out = host.run(WebAgentJNLPInstaller.class);
        // win joins the paths as strings, so backslash paths built by the code match files whose
        // names contain backslashes on a non-Windows host.
        File root = Host.win(host.appData, "\\Five9\\Integrations\\Five9 Toolbars\\");
        assertTrue(new File(root, "toolbar.zip").isFile());
        assertTrue(Host.win(root, "RegSvrEx.exe").isFile());
        // The registration tool is a Windows program that cannot run here. The run is expected to
        // stop with this IOException after the archive and the tool have been written.
        assertTrue(out, out.contains("Exception caught during installation:\njava.io.IOException: Cannot run program \"" + root + "RegSvrEx.exe\""));
    }

    @Test
    public void ieEmulationWritesTheValueAndNeverLowersAHigherOne() throws Exception {
        // The first run writes 10001. A higher 11001 is kept on the next run, and a lower 9000 is
        // raised back to 10001.
        Host host = host(Host.WINDOWS, "IeEmulationRegistrar");
        host.run(WebAgentJNLPInstaller.class);
        assertEquals("10001", host.registry("get|" + EMULATION)[0]);
        host.registry("dword|" + EMULATION + "|11001");
        host.run(WebAgentJNLPInstaller.class);
        assertEquals("11001", host.registry("get|" + EMULATION)[0]);
        host.registry("dword|" + EMULATION + "|9000");
        host.run(WebAgentJNLPInstaller.class);
        assertEquals("10001", host.registry("get|" + EMULATION)[0]);
    }

    @Test
    public void otherSystemsSkipTheBrowserToolbars() throws Exception {
        // With no os.name override, every registrar takes its other-system branch. None of them
        // stops the run, and no bundled-package folder is created.
        Host host = host(null, "FirefoxGenericToolbarRegistrar", "SafariNetsuiteToolbarRegistrar", "IEToolbarRegistrar",
                "IeEmulationRegistrar", "ChromeToolbarRegistrar");
        String out = host.run(WebAgentJNLPInstaller.class);
        assertTrue(out, out.contains("Firefox toolbar installation failed: java.lang.UnsupportedOperationException: Unsupported OS"));
        assertTrue(out, out.contains("This isn't Mac OS, do nothing for Safari."));
        assertTrue(out, out.contains("This isn't Windows, no IE here."));
        assertTrue(out, out.contains("Installation finished successfully"));
        assertFalse(new File(host.home, "Five9/Integrations/Firefox Extensions").exists());
    }
}
