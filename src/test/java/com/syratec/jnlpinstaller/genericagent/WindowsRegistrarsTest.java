package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsRegistrarsTest {
    private static final String REGISTRAR = "five9.jnlpinstaller.genericagent.registrar1";
    /**
     * Link properties are this prefix, a field name and a 1-based index, for example
     * five9.create.link.name2.
     */
    private static final String LINK = "five9.create.link.";
    private static final String PROGRAMS = "\\Microsoft\\Windows\\Start Menu\\Programs\\Five9\\";
    /**
     * Reads the web-services entry of the user's Run key, or "-" when it is absent.
     */
    private static final String RUN = "get|HKEY_CURRENT_USER|SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run|Five9 CTI Web Services";
    private static final String BRIDGE_URL = "https://app.example.com/bridge.jnlp";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shortcutsAreWrittenWithTheirVariablesFilledAndRemoved() throws Exception {
        // Links 1, 2 and 4 are defined and slot 3 is empty; the link in slot 4 is never written.
        Host host = new Host(tmp.getRoot(), Host.WINDOWS).with(REGISTRAR, "ShortCutRegistrar")
                .with(LINK + "name1", "Agent").with(LINK + "path1", "{JAVA_WS}")
                .with(LINK + "arguments1", "-open {HOME}/agent.jnlp").with(LINK + "description1", "Agent")
                .with(LINK + "name2", "Console").with(LINK + "path2", "{cmd}").with(LINK + "icon.index2", "3")
                .with(LINK + "name4", "Skipped").with(LINK + "path4", "{JAVA_WS}");
        // Creating system32/cmd.exe under windir gives {cmd} a real path to resolve to.
        Host.write(new File(host.windir, "system32/cmd.exe"), "");
        host.run(WebAgentJNLPInstaller.class);
        String agent = Host.read(Host.win(host.appData, PROGRAMS + "Agent.lnk"));
        // {JAVA_WS} becomes javaws and {HOME} becomes the host's home folder.
        assertTrue(agent, agent.contains("path=javaws\narguments=-open " + host.home + "/agent.jnlp\n"));
        assertTrue(agent, agent.contains("description=Agent\n"));
        String console = Host.read(Host.win(host.appData, PROGRAMS + "Console.lnk"));
        assertTrue(console, console.contains("path=" + new File(host.windir, "system32/cmd.exe") + "\n"));
        // icon.index2 of 3 yields "icon=,3": an empty icon path, then the index.
        assertTrue(console, console.contains("icon=,3\n"));
        assertFalse(Host.win(host.appData, PROGRAMS + "Skipped.lnk").exists());

        host.run(WebAgentJNLPInstaller.class, "uninstall");
        assertFalse(Host.win(host.appData, PROGRAMS + "Agent.lnk").exists());
        assertFalse(Host.win(host.appData, PROGRAMS + "Console.lnk").exists());
    }

    @Test
    public void uninstallerIsCopiedWithItsShortcut() throws Exception {
        Host host = new Host(tmp.getRoot(), Host.WINDOWS).with(REGISTRAR, "UninstallerRegistrar")
                .with("five9.uninstaller.app", "uninstaller.jar");
        // The uninstaller jar is taken from the UAL folder under appData.
        Host.write(new File(host.appData, "Five9/UAL/uninstaller.jar"), "jar");
        File uninstall = Host.win(host.appData, "\\Five9\\Integrations\\Uninstall");
        // The stale file must disappear, so the Uninstall folder is emptied before the copy.
        Host.write(new File(uninstall, "stale.txt"), "stale");
        host.run(WebAgentJNLPInstaller.class);
        assertEquals("jar", Host.read(new File(uninstall, "uninstaller.jar")));
        assertTrue(new File(uninstall, "ICE_JNIRegistry.dll").isFile());
        assertFalse(new File(uninstall, "stale.txt").exists());
        String link = Host.read(Host.win(host.appData, PROGRAMS + "Uninstall Five9 Integrations Components.lnk"));
        // The shortcut starts the jar with javaw through /C START, working in the Uninstall
        // folder.
        assertTrue(link, link.contains("arguments=/C START javaw -jar uninstaller.jar\nworkdir=" + uninstall + "\n"));
    }

    @Test
    public void webServiceInfoOnWindowsInstallsTheIconAndSwitchesAutostart() throws Exception {
        Host host = new Host(tmp.getRoot(), Host.WINDOWS).with(REGISTRAR, "WebserviceInfoRegistrar");
        // Without the bridge URL property the registrar fails, and the output names the missing
        // property.
        String out = host.run(WebAgentJNLPInstaller.class);
        assertTrue(out, out.contains("five9.toolbars.webserviceagentbridge property is not defined."));
        host.with("five9.toolbars.webserviceagentbridge", BRIDGE_URL).run(WebAgentJNLPInstaller.class);
        assertTrue(new File(Host.win(host.appData, "\\Five9\\Integrations"), "five9.ico").isFile());
        // The Run value is the full cmd.exe path, then " /C START javaws ", then the bridge URL.
        assertEquals(new File(host.windir, "system32/cmd.exe") + " /C START javaws " + BRIDGE_URL, host.registry(RUN)[0]);

        // Setting no_ws_autostartup makes the next run delete the Run value the previous run
        // wrote.
        host.with("five9.integrations.install.no_ws_autostartup", "true").run(WebAgentJNLPInstaller.class);
        assertEquals("-", host.registry(RUN)[0]);
    }

    @Test
    public void webServiceInfoOnMacWritesTheLaunchAgent() throws Exception {
        // On Mac the bridge URL goes into a launch agent plist under Library/LaunchAgents instead
        // of the registry.
        Host host = new Host(tmp.getRoot(), Host.MAC).with(REGISTRAR, "WebserviceInfoRegistrar")
                .with("five9.toolbars.webserviceagentbridge", BRIDGE_URL);
        host.run(WebAgentJNLPInstaller.class);
        String plist = Host.read(new File(host.home, "Library/LaunchAgents/com.syratec.ctiwebservices.plist"));
        assertTrue(plist, plist.contains("<string>" + BRIDGE_URL + "</string>"));
    }
}
