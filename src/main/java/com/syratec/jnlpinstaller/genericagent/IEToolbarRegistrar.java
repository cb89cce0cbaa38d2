/*
 * Installs and registers an Internet Explorer toolbar DLL, on Windows only. register downloads the
 * archive named by five9.toolbars.file from the five9.toolbars.href prefix into productRootPath,
 * deletes any existing toolbar DLL, unpacks the archive, writes the bundled RegSvrEx.exe beside
 * it, and runs that tool to register the DLL. A non-zero exit code ends the method with an
 * exception. It then deletes four component-category Enum registry keys, ignoring any that are
 * absent. unregister only logs a warning.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;
import com.syratec.util.RegistryUtils;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class IEToolbarRegistrar implements Registrar {

  private static final String TOOLBAR_DLL_FNAME = "Five9Toolbar.dll";
  private static final Logger LOG                     = new Logger(IEToolbarRegistrar.class);
  private static final String urlPropertyName         = "five9.toolbars.toolbar.url";
  private static final String installkeyPropertyName  = "five9.toolbars.toolbar.installkey";
  private static final String SILENT_INSTALL_PROP     = "five9.integrations.install.silent";
  private        boolean silentInstall = false;
  /**
   * productRootPath and installKey are static, so each constructor call overwrites the values
   * shared by all instances.
   */
  private static String     productRootPath;
  private static String     installKey;

  public IEToolbarRegistrar() throws InvalidParameterException {
    try {
      String silent = System.getProperty(SILENT_INSTALL_PROP);
      // Only "yes" or "true", in any letter case, turns on silent mode; any other value or an
      // unset property leaves it off.
      silentInstall = silent != null &&
                      (silent.equalsIgnoreCase("yes") || silent.equalsIgnoreCase("true"));
      String baseDir = System.getenv().get("APPDATA");
      productRootPath = baseDir + "\\Five9\\Integrations\\Five9 Toolbars\\";
      installKey = System.getProperty(installkeyPropertyName);
      if (installKey == null)
      {
        // An unset install key becomes empty, so the tool later receives the bare argument "/i:".
        installKey = "";
      }

    }
    catch (Exception e) {
      throw new InvalidParameterException(urlPropertyName + " property is not defined.");
    }
  }

  @Override
  public void register() throws Exception {
    LOG.entering("register()");

    if (!OSDetector.isWindows()) {
      LOG.warn("This isn't Windows, no IE here.");
      LOG.exiting("register()");
      return;
    }

    String href = System.getProperty("five9.toolbars.href");
    String file = System.getProperty("five9.toolbars.file");
    String sourceURL = href + file;
    // The boolean result of installJar is not checked, so the steps below run even if the download
    // failed.
    InstallerUtils.installJar(file, productRootPath, sourceURL);
    //clean up because IE seems to leave the dll locked 
    File dll = new File(productRootPath + File.separator + TOOLBAR_DLL_FNAME);
    if (dll.exists()) {
    	// A locked DLL is retried for as long as retrySkipMessageBox returns true. In silent mode
    	// one error is logged instead and the loop ends after the first failed delete.
    	do {
    		if (dll.delete()) break;  	
    		if (silentInstall) {
    			LOG.error("Can't update IE Toolbar!");
    			break;
    		}
    	}
    	while(InstallerUtils.retrySkipMessageBox("Install IE Toolbar", "Internet Explorer is running. Please, shutdown it and retry."));
    }
    boolean done = false;
    // Unpacking repeats after each IOException for as long as the prompt returns true, whatever
    // the silent setting; when the prompt returns false, the loop ends and installation continues.
    while (!done) {
    	try {
    		InstallerUtils.expandZip(productRootPath + file, productRootPath, true);
    		done = true;
    	}
    	catch (IOException ex) {
    		if (InstallerUtils.retrySkipMessageBox("Install IE Toolbar", "Installation couldn't update some files. Please check that Internet Explorer isn't running. " +
    				                               "If so, please, shutdown it and retry."))
    		{
    			continue;
    		}
    		break;
    	}
    }

    // The tool is loaded through SalesforceAgentInstaller's class loader, so the resource must be
    // visible to that loader.
    ClassLoader classLoader = SalesforceAgentInstaller.class.getClassLoader();
    InputStream is = classLoader.getResourceAsStream("RegSvrEx.exe");
    try {
      InstallerUtils.writeFile(new File(productRootPath + "RegSvrEx.exe"), is);
    } finally {
      is.close();
    }

    String[] envp = new String[1];
    // Runtime.exec gives the child process only the variables in envp when envp is not null, so
    // this single variable is its whole environment.
    envp[0] = "OAPERUSERTLIBREG=1";
    ArrayList<String> args = new ArrayList<String>();
    args.add(productRootPath + "RegSvrEx.exe");
    args.add("/c");
    args.add("/i:" + installKey);
    args.add("/s");
    // For example, an empty installKey gives the command RegSvrEx.exe /c /i: /s
    // <root>Five9Toolbar.dll.
    args.add(productRootPath + TOOLBAR_DLL_FNAME);
    String[] cmd = args.toArray(new String[args.size()]);
    String strCmd = "Executing:";
    for (String arg : cmd) {
      strCmd += "\n\t" + arg;
    }

    LOG.debug(strCmd);
    Process p = Runtime.getRuntime().exec(cmd, envp);
    // waitFor blocks until the tool exits, so exitValue can be read without an
    // IllegalThreadStateException.
    p.waitFor();
    if (p.exitValue() != 0) {
      // Throwing here skips the registry cleanup below and the exiting log call.
      throw new Exception("Error registering toolbar. Regsvr32 error code: " + p.exitValue());
    }
    //clean up toolbar component category enumerations in HKCR and HKCU

    try {
      // Each of the four deletions has its own try block, so a missing key does not stop the
      // others.
      RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CLASSES_ROOT, "Component Categories\\{00021493-0000-0000-C000-000000000046}\\Enum");
    }
    catch (RegistryException exp){
            //ignore key  - not there anyway
    }
    try {
      RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CLASSES_ROOT, "Component Categories\\{00021494-0000-0000-C000-000000000046}\\Enum");
    }
    catch (RegistryException exp){
            //ignore key  - not there anyway
    }
    try {
      RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Discardable\\PostSetup\\Component Categories\\{00021493-0000-0000-C000-000000000046}\\Enum");
    }
    catch (RegistryException exp) {
            //ignore key  - not there anyway
    }
    try {
      RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Discardable\\PostSetup\\Component Categories\\{00021494-0000-0000-C000-000000000046}\\Enum");
    }
    catch (RegistryException exp) {
            //ignore key  - not there anyway
    }

    LOG.exiting("register()");
  }

  @Override
  public void unregister() throws Exception {
    LOG.warn("Doing nothing. Please use Uninstaller to remove this software!");
  }

  @Override
  public String getName() {
    return "Internet Explorer Toolbar Installer";
  }
}
