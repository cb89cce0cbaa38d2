/*
 * Runs the installer's command-line entry point. main sets up logging. On Windows it first finds
 * earlier toolbar components in HKEY_LOCAL_MACHINE, copies their URL and version into user
 * Preferences, and unregisters them from the old DLL. It then picks install, uninstall or
 * replaced-application uninstall from the first argument and loads registrar classes named in
 * numbered system properties. It runs register or unregister on each registrar, then re-registers
 * the earlier components against the new DLL and deletes the old key and directory. Last, it calls
 * an optional post-install class's main with the same arguments. The static LOG and
 * installedComponents are shared state, so main must run before any other method.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

public class WebAgentJNLPInstaller {

    /**
     * Null until main assigns it. Every instance and static method logs through it, so
     * constructing the installer or calling the static helpers before main sets it would throw
     * NullPointerException.
     */
    private static Logger LOG;

    /**
     * Holds a fully qualified class name whose static main(String[]) is invoked after
     * installation.
     */
    private static final String POSTINSTALL_KEY = "five9.jnlpinstaller.postinstall";
    /**
     * Names the component being installed now. reRegisterOldComponents skips that component
     * because the current install handles it.
     */
    private static final String SUBKEY_PROPERTY_NAME = "five9.toolbars.toolbar.subkey";
    /**
     * Contains all available registrars.
     */
    protected Vector<Registrar> registrars = new Vector<>();

    /**
     * UNINSTALL_REPLACED_APPLICATION only switches the title and registrar property names. init
     * and doExtensionInstallation treat every value other than INSTALL as an uninstall.
     */
    public enum InstallType {

        INSTALL,
        UNINSTALL,
        UNINSTALL_REPLACED_APPLICATION;
    }

    private InstallType installAction = InstallType.INSTALL;
    /**
     * Set from the title property at the end of the constructor and read by init to build the
     * header.
     */
    private String PRODUCT_TITLE = null;
    private String INSTALLER_HEADER = "";
    private String SUCCESS_INSTALL_MESSAGE = "finished successfully";
    private String INSTALL_REQ_ADMIN = "requires an Administrator privileges";
    private String productTitlePropertyName;
    private String registrarPropertyName;

    /**
     * Prefixes the message fields, so it must run once after construction. For INSTALL,
     * SUCCESS_INSTALL_MESSAGE becomes "Installation finished successfully". A second call would
     * prefix again.
     */
    protected void init() throws Exception {
        LOG.trace("init()");
        if (installAction == InstallType.INSTALL) {
            INSTALLER_HEADER = PRODUCT_TITLE + " Installation";
            SUCCESS_INSTALL_MESSAGE = "Installation " + SUCCESS_INSTALL_MESSAGE;
            INSTALL_REQ_ADMIN = "Installation " + INSTALL_REQ_ADMIN;
        } else {
            INSTALLER_HEADER = PRODUCT_TITLE + " Uninstallation";
            SUCCESS_INSTALL_MESSAGE = "Uninstallation " + SUCCESS_INSTALL_MESSAGE;
            INSTALL_REQ_ADMIN = "Uninstallation " + INSTALL_REQ_ADMIN;
        }
    }

    /**
     * Loads the registrars named in the numbered registrar properties.
     */
    protected void addRegistrars() {
        // Reads <registrarPropertyName>1, 2, ... until the first missing index. Property order
        // becomes the order in which registrars run.
        List<String> regs = new LinkedList<>();
        String name;
        int idx = 1;
        do {
            name = System.getProperty(registrarPropertyName + (idx++));
            if (name != null) {
                regs.add(name);
            }
        } while (name != null);

        // Clearing first means a repeated call replaces the list rather than appending duplicates.
        registrars.clear();
        LOG.info("Registrars found: " + regs.size());
        ClassLoader loader = this.getClass().getClassLoader();
        for (String reg : regs) {
            try {
                // Property values are simple class names resolved in this class's package. Each
                // needs a public no-argument constructor.
                String classname = this.getClass().getPackage().getName() + "." + reg;
                LOG.info("Loading class: " + classname);
                Class c = loader.loadClass(classname);
                Constructor<Registrar> ctor = c.getConstructor();
                Registrar r = ctor.newInstance();
                registrars.add(r);
            } catch (ClassNotFoundException ex) {
                LOG.error("Error loading registrar", ex);
            } catch (InstantiationException ex) {
                LOG.error("Error creating registrar", ex);
            } catch (IllegalAccessException ex) {
                LOG.error("Error creating registrar", ex);
            } catch (ClassCastException ex) {
                LOG.error("Wrong registrar class", ex);
            } catch (SecurityException ex) {
                LOG.error("Error creating registrar", ex);
            } catch (NoSuchMethodException ex) {
                LOG.error("Error creating registrar", ex);
            } catch (IllegalArgumentException ex) {
                LOG.error("Error creating registrar", ex);
            } catch (InvocationTargetException ex) {
                LOG.error("Error creating registrar", ex);
            }
        }
    }

    /**
     * Constructs installer. Adds all necessary registrars.
     *
     * @param installType kind of installation to perform
     * @throws Exception error
     */
    public WebAgentJNLPInstaller(InstallType installType) throws Exception {
        // Property names must be chosen before addRegistrars, which reads registrarPropertyName.
        switch (installType) {
            case UNINSTALL_REPLACED_APPLICATION:
                productTitlePropertyName = "five9.jnlpinstaller.genericagent.replaced_application.title";
                registrarPropertyName = "five9.jnlpinstaller.genericagent.replaced_application.registrar";
                break;
            default:
                productTitlePropertyName = "five9.jnlpinstaller.genericagent.title";
                registrarPropertyName = "five9.jnlpinstaller.genericagent.registrar";
                break;
        }
        installAction = installType;
        addRegistrars();
        PRODUCT_TITLE = System.getProperty(productTitlePropertyName);
    }

    /**
     * Constructs installer. Adds all necessary registrars.
     *
     * @param installAction install or uninstall
     * @throws Exception error
     */
    public WebAgentJNLPInstaller(boolean installAction) throws Exception {
        // true maps to INSTALL and false to UNINSTALL. The replaced-application mode is only
        // reachable through the enum constructor.
        this(installAction ? InstallType.INSTALL : InstallType.UNINSTALL);
    }

    /**
     * Performs uninstallation from each registrar. Ignores errors and continue
     * uninstallation.
     */
    private void doUninstall() {
        for (Registrar reg : registrars) {
            try {
                LOG.debug("Processing: " + reg.getName());
                reg.unregister();
            } catch (Exception ex) {
                LOG.warn("Exception caught, continue uninstallation", ex);
            }
        }
    }

    /**
     * Performs registration for each registrar.
     *
     * @throws Exception error
     */
    private void doInstall() throws Exception {
        // Unlike doUninstall, the first exception stops the remaining registrars and reaches main.
        // There it skips re-registration and post-install and shows the error box.
        for (Registrar reg : registrars) {
            LOG.debug("Processing: " + reg.getName());
            reg.register();
        }
    }

    /**
     * Runs installation or uninstallation through all registrars.
     *
     * @throws Exception error
     */
    protected void doExtensionInstallation() throws Exception {
        LOG.trace("doExtensionInstallation()");
        LOG.debug(INSTALLER_HEADER);
        LOG.debug("Starting...");
        if (installAction == InstallType.INSTALL) {
            doInstall();
        } else {
            doUninstall();
        }
        LOG.debug(SUCCESS_INSTALL_MESSAGE);
    }

    /**
     * Deletes subkey completely.
     *
     * @param registryRoot parent key
     * @param subKeyName name of the subkey to delete
     */
    public static void deleteSubKeyRecursively(RegistryKey registryRoot, String subKeyName) {
        // Works depth-first: it deletes each child subkey before the parent is removed. If opening
        // the subkey fails, that failure is logged and this branch is abandoned without deleting
        // anything.
        LOG.trace("deleteSubKeyRecursively(" + registryRoot + ", " + subKeyName + ")");
        try {
            RegistryKey subKey;
            try {
                subKey = registryRoot.openSubKey(subKeyName,
                        4);
            } catch (Exception e) {
                LOG.error("Error opening subkey with ACCESS_ALL", e);
                return;
            }
            // Collections.list copies the child names into a list before the recursive deletes
            // start.
            for (Object name : Collections.list(subKey.keyElements())) {
                deleteSubKeyRecursively(subKey, (String) name);
            }
            // The subkey handle is closed before it is deleted through its parent.
            subKey.closeKey();
            registryRoot.deleteSubKey(subKeyName);
        } catch (RegistryException ex) {
            LOG.error("Exception caught:", ex);
        }

    }

    /**
     * Execute OS command.
     *
     * @param cmd command to execute
     * @param envp environment variables
     * @return true if command executed successfully, else otherwise
     */
    private static boolean execCmd(String[] cmd, String[] envp) {
        // Builds a multi-line trace of the command with one argument per line.
        String strCmd = "Executing:";
        for (String arg : cmd) {
            strCmd += "\n\t" + arg;
        }
        LOG.trace(strCmd);
        try {
            Process p;
            // When envp is given, Runtime.exec uses it as the child's entire environment instead
            // of inheriting this process's variables.
            if (envp != null) {
                p = Runtime.getRuntime().exec(cmd, envp);
            } else {
                p = Runtime.getRuntime().exec(cmd);
            }
            // Blocks until the child exits. true means only that the process started and was
            // waited for; the exit code is not checked.
            p.waitFor();
        } catch (Exception ex) {
            LOG.error("Exception caught:", ex);
            return false;
        }
        return true;
    }

    /**
     * Iteration order here sets the order of installedComponents. In regKeys, Rightnow maps to
     * null, which makes unRegisterOldComponents and reRegisterOldComponents skip it. Generic maps
     * to "", which yields a bare "/i:" argument.
     */
    private static String[] componentsSubkeys = new String[]{"Generic", "Leads360", "Netsuite", "Rightnow"};
    /**
     * Maps each subkey to the label passed as regsvr32's or RegSvrEx's /i: argument.
     */
    private static Map<String, String> regKeys = new HashMap<>();
    /**
     * Maps each subkey to the value written into the crm= parameter of the migrated toolbar URL.
     */
    private static Map<String, String> crmKeys = new HashMap<>();

    static {
        regKeys.put("Generic", "");
        regKeys.put("Leads360", "leads360");
        regKeys.put("Netsuite", "netsuite");
        regKeys.put("Rightnow", null);
    }

    static {
        crmKeys.put("Generic", "");
        crmKeys.put("Leads360", "lds");
        crmKeys.put("Netsuite", "ns");
        crmKeys.put("Rightnow", "rnow");
    }

    private static final String dllFullPath
            = System.getenv("ProgramFiles") + "\\Five9\\Five9 Toolbars\\Five9Toolbar.dll";
    private static final String newDllFullPath
            = System.getenv("APPDATA") + "\\Five9\\Integrations\\Five9 Toolbars\\Five9Toolbar.dll";

    /**
     * Filled by uninstallPreviousVersion and read later by unRegisterOldComponents and
     * reRegisterOldComponents. Because it is static, the list built at startup is still available
     * after installation.
     */
    private static List<String> installedComponents = new ArrayList<>();

    private static void unRegisterOldComponents() {
        LOG.trace("uninstallOldComponents()");
        // For each found component with a label, this runs regsvr32 silently in unregister mode
        // against the old ProgramFiles DLL.
        for (String component : installedComponents) {
            String unregLabel = regKeys.get(component);
            if (unregLabel == null) {
                continue;
            }
            ArrayList<String> args = new ArrayList<>();
            args.add(System.getenv("WINDIR") + "\\System32\\regsvr32.exe");
            args.add("/s");
            args.add("/u");
            args.add("/i:" + unregLabel);
            args.add(dllFullPath);
            String[] cmd = args.toArray(new String[args.size()]);
            execCmd(cmd, null);
        }
    }

    private static final String PRODUCT_KEY_NAME = "SOFTWARE\\Five9\\Toolbars";

    /**
     * Re-registers every previously found component except the one named by the subkey property
     * and those with no label, this time against the DLL in the new location. After that it
     * removes the old HKLM product key and the old DLL directory.
     */
    private static void reRegisterOldComponents() {
        LOG.trace("reRegisterOldComponents()");
        String currentComponent = System.getProperty(SUBKEY_PROPERTY_NAME);
        for (String component : installedComponents) {
            if (component.equals(currentComponent)) {
                continue;
            }
            String regLabel = regKeys.get(component);
            if (regLabel == null) {
                continue;
            }
            ArrayList<String> args = new ArrayList<>();
            args.add(System.getenv("APPDATA") + "\\Five9\\Integrations\\Five9 Toolbars\\RegSvrEx.exe");
            args.add("/c");
            args.add("/i:" + regLabel);
            args.add("/s");
            args.add(newDllFullPath);
            String[] cmd = args.toArray(new String[args.size()]);
            // The environment holds only OAPERUSERTLIBREG=1, because execCmd passes envp as the
            // full environment.
            String[] envp = new String[1];
            envp[0] = "OAPERUSERTLIBREG=1";
            execCmd(cmd, envp);
        }
        // The old product key is deleted and the old DLL's directory removed even if some
        // re-registrations failed.
        deleteSubKeyRecursively(Registry.HKEY_LOCAL_MACHINE, PRODUCT_KEY_NAME);
        // Cutting at the last backslash drops the DLL file name, so the directory that held it is
        // deleted.
        InstallerUtils.deleteDirectory(new File(dllFullPath.substring(0, dllFullPath.lastIndexOf('\\'))));
    }

    /**
     * A component counts as installed only when its HKLM key exists and both URL and Version can
     * be read. A missing key is ignored without logging. The crm value up to the next '&' is
     * replaced. For example, "a?crm=x&b=1&c" with crm "ns" becomes "a?crm=ns&b=1&c".
     */
    private static void uninstallPreviousVersion() {
        LOG.trace("uninstallPreviousVersion()");
        String toolBarURL = System.getProperty("five9.toolbars.toolbar.url");
        // If the toolbar URL property is unset, replaceAll throws. The general catch logs it and
        // that component is not counted as installed.
        for (String subkey : componentsSubkeys) {
            String componentSubkey = PRODUCT_KEY_NAME + "\\" + subkey;
            RegistryKey key = null;
            try {
                key = Registry.HKEY_LOCAL_MACHINE.openSubKey(componentSubkey, 1);
                // both values must be present for a previous version to count as installed
                key.getStringValue("URL");
                key.getStringValue("Version");

                // Each component gets its own user Preferences node, named after its subkey.
                Preferences prefs = Preferences.userRoot().node("/com/syratec/integrations/client/" + subkey);
                String crm = crmKeys.get(subkey);
                prefs.put("URL", toolBarURL.replaceAll("crm=[^&]*&", "crm=" + crm + "&"));
                prefs.put("Version", Version.VERSION_ID);
                // A component is added only after both Preferences values are written. The order
                // of componentsSubkeys therefore sets the list order.
                installedComponents.add(subkey);
            } catch (NoSuchKeyException e) {
                //ignore
            } catch (Exception e) {
                LOG.error("Error caught", e);
            } finally {
                try {
                    // The key is closed on every path, including after an error, when it was
                    // opened.
                    if (key != null) key.closeKey();
                } catch (RegistryException e) {
                    LOG.error("Error caught", e);
                }
            }
        }
        // Old registrations are removed only when at least one component was found. Otherwise
        // installedComponents stays empty and main skips reRegisterOldComponents.
        if (installedComponents.size() > 0) {
            LOG.info("Previous versions found: performing update...");
            unRegisterOldComponents();
        } else {
            LOG.info("Previous versions not found.");
        }
    }

    public static void main(String[] args) throws Exception {
        // LOG is created here, before any other call, because every later method logs through it.
        Logger.configureDefaultLogging(WebAgentJNLPInstaller.class.getClassLoader());
        LOG = new Logger(WebAgentJNLPInstaller.class);
        InstallerUtils.configureLog4jLogger();
        InstallerUtils.setupShutdownHook();

        // Previous-version detection runs before the install type is known, so it also runs for
        // uninstall.
        if (OSDetector.isWindows()) {
            uninstallPreviousVersion();
        }

        InstallType installType = InstallType.INSTALL;
        // An unrecognised first argument, or none at all, leaves the type at INSTALL.
        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("uninstall")) {
                installType = InstallType.UNINSTALL;
            } else if (args[0].equalsIgnoreCase("uninstall_replaced_application")) {
                installType = InstallType.UNINSTALL_REPLACED_APPLICATION;
            }
        }

        LOG.info("Installation type: " + installType);

        try {
            WebAgentJNLPInstaller installer = new WebAgentJNLPInstaller(installType);
            installer.init();
            installer.doExtensionInstallation();

            if (installedComponents.size() > 0) {
                // Re-registration runs only after the registrars have finished without an
                // exception, so the new DLL location is used for the earlier components.
                reRegisterOldComponents();
            }

            String postInstallClassName = System.getProperty(POSTINSTALL_KEY);
            if (postInstallClassName != null) {
                Class<?> postInstall = Class.forName(postInstallClassName);
                Method main = postInstall.getMethod("main", String[].class);
                // The post-install class's static main receives the installer's own arguments. The
                // array is wrapped in Object[] so it is passed as one argument rather than spread.
                main.invoke(null, new Object[]{args});
            }
        } catch (Exception e) {
            LOG.error("Exception caught during installation:", e);
            InstallerUtils.showErrorMessageBox(Messages.FATAL_ERROR, Messages.INSTALLER_DIALOG_TITLE);
        }
    }

}
