/*
 * Installs and removes a Windows desktop CTI adapter for the current user. Install copies bundled
 * classpath files into a folder under APPDATA, registers COM servers through an external
 * registration tool, unpacks a Firefox extension, writes the agent config file, sets log-path
 * registry values and adds an autostart entry. The constructor reads the silent-install flag and
 * the provider host, and looks up Firefox in the registry once; a null firefoxBin then switches
 * off every Firefox-specific step. The static regsvrPath and regsvrParams pick the registration
 * tool that operateCOMServer runs, so register and unregister must set them before any COM
 * registration.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.IntUtils;
import com.syratec.util.Logger;
import com.syratec.util.RegistryUtils;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class SalesforceAgentInstaller implements Registrar {

    /**
     * Marker thrown by registerCOMServers only when a Firefox-specific file fails to register
     * while enabling; register catches it and carries on, so this failure is not fatal to the
     * install.
     */
    private static class FireFoxRegisterException extends Exception{}

    /**
     * Throws if the provider hosts property is absent, because split on null fails inside the try
     * and is rewrapped with the property name.
     */
    public SalesforceAgentInstaller() throws Exception {
        LOG.entering("<init>");
        String silent = System.getProperty(SILENT_INSTALL_PROP);
        // Only "yes" or "true", in any case, turn on silent mode; an absent or other value leaves
        // dialogs enabled.
        isSilentInstall = (silent != null && (silent.equalsIgnoreCase("yes") ||
                                              silent.equalsIgnoreCase("true")));
        firefoxBin = getFirefoxPath(new SalesforceAgentStarter.Version(FIREFOX_REQUIRED_VERSION));
        try {
            // Only the first entry is kept, e.g. " hostA , hostB" gives "hostA"; the host later
            // names the log subfolder.
            String[] split = System.getProperty(PROVIDER_HOSTS_PROP).split(",");
            providerHost = split[0].trim();
        } catch (Exception ex) {
            throw new Exception("Error reading providers ('" +
                                PROVIDER_HOSTS_PROP + "' property)!", ex);
        }
    }

    /**
     * If APPDATA is unset, StringBuilder appends the text "null" in its place, giving a relative
     * path.
     */
    private static String getDestinationPath() {
        StringBuilder sb = new StringBuilder();

        sb.append(System.getenv(APPDATA));
        sb.append("\\Five9\\Integrations\\SalesforceAgent");
        return sb.toString();
    }

    /**
     * Walks the subkeys of HKLM\SOFTWARE\Mozilla in enumeration order and returns bin\PathToExe of
     * the first "Mozilla Firefox <version>" key that passes the version test, or null if none
     * does. An error on one subkey is logged and the scan moves on to the next.
     */
    private String getFirefoxPath(SalesforceAgentStarter.Version required) {
        LOG.trace("getFirefoxPath(" + required + ")");
        try {
          RegistryKey key =
            Registry.HKEY_LOCAL_MACHINE.openSubKey(MOZILLA_BASE_KEY);
          for (int idx = 0; idx < key.getNumberSubkeys(); ++idx) {
            try {
              String subKeyName = key.regEnumKey(idx);
              LOG.trace("checking " + MOZILLA_BASE_KEY + File.separatorChar +
                        subKeyName);
              if ( subKeyName.startsWith(MOZILLA_FIREFOX_NAME) ) {
                // For "Mozilla Firefox 3.6.13" the prefix is 16 characters long, so k becomes 16
                // and currentVersion is "3.6.13".
                int k = subKeyName.lastIndexOf(MOZILLA_FIREFOX_NAME);
                k += MOZILLA_FIREFOX_NAME.length();
                String currentVersion = subKeyName.substring(k);
                LOG.trace("found Firefox version '" + currentVersion + "'");
                // A result of zero or less is taken as the found version meeting the required one.
                if ( required.compare(new SalesforceAgentStarter.Version(currentVersion)) <= 0 ) {
                  RegistryKey ffKey = key.openSubKey(subKeyName);
                  RegistryKey ffBinKey = ffKey.openSubKey("bin");
                  return(ffBinKey.getStringValue("PathToExe"));
                }
              }
            }
            catch (RegistryException e) {
              LOG.error("Error reading registry", e);
            } catch (Exception e) {
              LOG.error("Error", e);
            }
          }
        }
        catch (NoSuchKeyException e) {
            LOG.trace("Mozilla wasn't installed?");
        }
        catch (RegistryException e) {
          LOG.error("Error accessing registry", e);
        }
        LOG.info("Required or later version of Firefox (" + required + ") wasn't found!");
        return(null);
    }

    /**
     * Leaves the extension alone if its install.rdf already declares FIREFOX_PLUGIN_VERSION.
     * Otherwise it deletes the extension folder and unpacks the .xpi from the destination folder
     * into it, offering retry on I/O failure.
     */
    private static void startFirefoxExtensionInstall(String firefoxBin) {
        LOG.trace("startFirefoxExtensionInstall(" + firefoxBin + ")");
        StringBuilder path = new StringBuilder();

        path.append(System.getenv(APPDATA));
        path.append(File.separatorChar);
        path.append(FIREFOX_EXTENSIONS_DIR);
        path.append(File.separatorChar);

        File dir = new File(path.toString());
        // Runs once: the early return ends the method on a version match, while the break or an
        // IOException, such as a missing install.rdf, falls through to the reinstall below.
        do {
            if (dir.exists() && dir.isDirectory()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(path + "//install.rdf"))) {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        // The whole tag must sit on one line as written, e.g.
                        // "<em:version>3.0</em:version>"; extra spaces inside it would not match.
                        if (line.indexOf("<em:version>" + FIREFOX_PLUGIN_VERSION + "</em:version>") != -1) {
                            LOG.info("Salesforce plugin for Firefox version=" + FIREFOX_PLUGIN_VERSION + " found already installed.");
                            return;
                        }
                    }

                    break;
                } catch (IOException ex) {}

            }
        } while (false);

        // The whole folder is deleted so the unpack starts from empty, which is why the folder has
        // to be created again just below.
        removeFirefoxExtension();

        try {
            if (!dir.isDirectory()) {
                // If the folder cannot be created, nothing is unpacked and the failure is only
                // logged.
                if (!dir.mkdirs()) {
                    LOG.error("Error creating directory: " + dir.getAbsolutePath());
                    return;
                }
            }
            StringBuilder jarFile = new StringBuilder();
            // The .xpi is one of destinationFiles, so register has already copied it here before
            // this method runs.
            jarFile.append(getDestinationPath());
            jarFile.append(File.separatorChar);
            jarFile.append(FIREFOX_EXTENSION_PACKAGE);
            boolean done = false;
            while (!done) {
                try {
                    InstallerUtils.expandZip(jarFile.toString(), path.toString(), true);
                    done = true;
                } catch (IOException ex) {
                    // A false answer means the user chose skip and the extension stays
                    // uninstalled; a true answer repeats the unpack.
                    if (!InstallerUtils.retrySkipMessageBox("Five9 Adapter for Salesforce Installer",
                                ("Installation couldn't update some files.\n" +
                                "Please check that Firefox isn't running. " +
                                "If so, please, shutdown it and retry."))) {
                      // return as user choose skip the operation
                      return;
                    }
                }
            }
        } catch (Exception ex) {
            LOG.error("Error registering Firefox extension:", ex);
        }
    }

    /**
     * Sets the default log files for CTI and Browser half of the connector.
     * The settings may be safely predefined and then changed in Firefox plugin.
     * 
     * Important: This function will overwrite any user settings for the
     *            log file paths!
     * 
     */
    private void setSalesforceCTIdefaultSettings() {
      LOG.trace("setSalesforceCTIdefaultSettings()");
      try {
        // Values go under HKEY_CURRENT_USER, so they apply only to the installing user.
        RegistryKey salesforceRoot = Registry.HKEY_CURRENT_USER.createSubKey(SALESFORCE_CTI_KEY,
                                                                         null);
                                                                         
        // Logs go under %APPDATA%\Five9\Logs\<providerHost>\, e.g.
        // ...\Logs\hostA\cti_connector.log, or directly under C:\ when the variable is unset.
        String appData = System.getenv(APPDATA);

        String logDir = null;
        if (appData != null) {
          logDir = appData + "\\Five9\\Logs\\" + providerHost +
                  File.separatorChar;
        } else {
          logDir = "C:\\";
        }
        // Only the paths are stored; the log folder itself is not created here.
        String browserLog = logDir + "browser_connector.log";
        String ctiLog = logDir + "cti_connector.log";

        RegStringValue keyBrowserLog = new RegStringValue(salesforceRoot,
                                                          SALESFORCE_CTI_BROWSERLOG_KEY,
                                                          browserLog);
        RegStringValue keyCTIlog = new RegStringValue(salesforceRoot,
                                                      SALESFORCE_CTI_CTICONN_KEY,
                                                      ctiLog);
        salesforceRoot.setValue(keyBrowserLog);
        salesforceRoot.setValue(keyCTIlog);
      } catch (Exception ex) {
        // Failures are logged and swallowed so register still goes on to the autostart setup.
        LOG.error("Error setting defauld :", ex);
      }
    }

    /**
     * Registers or unregisters the COM files that exist in the destination folder. The shared list
     * always runs, and the Firefox list runs only when Firefox was found. Passing envp to
     * Runtime.exec replaces the child's whole environment, so the tool sees only the variables
     * built here.
     */
    private void registerCOMServers(boolean enable) throws Exception {
      LOG.trace("registerCOMServers(" + enable + ")");
      String[] envp = null;
      if (firefoxBin != null) {
        LOG.info("Firefox detected in " + firefoxBin);
        envp = new String[2];
        // Puts Firefox's install folder first in PATH, e.g. C:\Program Files\Mozilla
        // Firefox\firefox.exe gives C:\Program Files\Mozilla Firefox.
        String firefoxPath = firefoxBin.substring(0, firefoxBin.lastIndexOf(File.separatorChar));
        envp[0] = "OAPERUSERTLIBREG=1";
        envp[1] = PATH_VAR + "=" + firefoxPath + ";" + System.getenv(PATH_VAR);
      }
      else {
        envp = new String[1];
        envp[0] = "OAPERUSERTLIBREG=1";
      }

      if (envp != null) {
        for (String env: envp) {
          LOG.trace("ENVITONEMENT: " + env);
        }
      }
      
      // Missing files are skipped. A failure while enabling aborts with the original exception,
      // while during removal it is logged so the remaining files still get unregistered.
      for (String fileName : destinationFilesForRegistering) {
        try {
            File destinationFile = new File(getDestinationPath() + File.separatorChar + fileName);
            if ( destinationFile.exists() ) {
              operateCOMServer(destinationFile.getAbsolutePath(),
                                envp, enable);
            }
          } catch (Exception ex) {
            if ( enable ) throw ex;
            LOG.error("Exception caught: ", ex);
          }
      }

      if ( firefoxBin != null ) {
        // While enabling, a failure here becomes FireFoxRegisterException, which register treats
        // as non-fatal; during removal it is only logged.
        for (String fileName : firefoxFilesForRegistering ) {
          try {
            File destinationFile = new File(getDestinationPath() + File.separatorChar + fileName);
            if ( destinationFile.exists() ) {
              operateCOMServer(destinationFile.getAbsolutePath(),
                                envp, enable);
            }
          } catch (Exception ex) {
            LOG.error("Exception caught: ", ex);
            if ( enable ) throw new FireFoxRegisterException();
          }
        }
      }
    }
    
    /**
     * True only when every file in destinationFiles and the agent config file exist under the
     * destination folder; it returns false at the first missing one and needs no instance.
     */
    public static boolean checkInstallation() {
      LOG.trace("checkInstallation()");    
      for (String fileName : destinationFiles) {
        File destinationFile = new File(getDestinationPath() + File.separatorChar + fileName);
        if ( !destinationFile.exists() ) {
          LOG.trace("Destination file doesn't exist " + destinationFile.getAbsolutePath());
          return(false);
        }
        destinationFile = new File(getDestinationPath() + File.separatorChar + destinationAgentConfig);
        if ( !destinationFile.exists() ) {
          return(false);
        }
      }
      return(true);
    }

    /**
     * Installs files and registers COM servers.
     * 
     * @throws Exception
     */
    @Override
    public void register() throws Exception {
      LOG.trace("register()");
      File destinationDir = new File(getDestinationPath());
      try {
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        // Resources are read from the classpath under "sf/", e.g. "sf/msjava.dll" is written to
        // <destination>\msjava.dll.
        for (String fileName : destinationFiles) {
          updateFile(fileName, getDestinationPath(), SALESFORCE_DIR + fileName);
        }

        // The registration tool comes from the classpath root, not from "sf/", and is not listed
        // in destinationFiles.
        updateFile(REGSVREX_DLL, getDestinationPath(), REGSVREX_DLL);
        // Replaces the default regsvr32 /s with the bundled tool and /c before any registration.
        // Because the fields are static, later calls in the same JVM use this tool too.
        regsvrPath = getDestinationPath() + File.separatorChar + REGSVREX_DLL;
        regsvrParams = new String[] {"/c"};
        try {
          registerCOMServers(true);
          // The extension is unpacked only after COM registration succeeds; a
          // FireFoxRegisterException jumps past this step.
          if (firefoxBin != null) {
            startFirefoxExtensionInstall(firefoxBin);
          }
          else {
            LOG.info("Skipping Firefox extension registration...");
          }
        } catch ( FireFoxRegisterException ex ) {
          if ( !isSilentInstall ) {
            InstallerUtils.showErrorMessageBox(Messages.FIREFOX_EXTENSION_ERROR, Messages.INSTALLER_DIALOG_TITLE);
          }
        }

        // Writes AgentConfig.xml into the same folder; checkInstallation reports false without it.
        SalesforceAgentInstallerCommon.updateAgentConfig();

        setSalesforceCTIdefaultSettings();
        enableAutoStartup();
      } catch (Exception exception) {
        LOG.error("Exception caught during register", exception);
        throw exception;
      }
    }

    /**
     * Stores the start command under the adapter value name both in the per-user adapter key and
     * in the per-user Run key, then deletes the agentStartCommand value from Run. Any other
     * failure, including a key that will not open, is logged and leaves the rest undone.
     */
    private void enableAutoStartup() {
        LOG.trace("enableAutoStartup()");
        try {
          RegistryKey sfRootKey = Registry.HKEY_CURRENT_USER.openSubKey(SF_REG_SUBKEY,
                  4);
          
          RegistryKey keyAutorun = Registry.HKEY_CURRENT_USER.openSubKey(autoRunKey,
                  RegistryKey.ACCESS_WRITE);
          try {
              String webserviceURL = System.getProperty(SF_ADAPTER_URL_PROPERTY);
              String javaWsCmd = IntUtils.getJavaWsCmd(webserviceURL);
              String appStartCmd = IntUtils.getAppStartCommand(javaWsCmd);
              RegistryUtils.setStringValue(sfRootKey, adapterStartCommand, appStartCmd);
              RegistryUtils.setStringValue(keyAutorun, adapterStartCommand, appStartCmd);
          } catch (NoSuchValueException ex) {
              LOG.info("Exception caught:", ex);
          }
          try {
              LOG.debug("removing " + agentStartCommand + "from autostart");
              keyAutorun.deleteValue(agentStartCommand);
          } catch (NoSuchValueException ex) {
              // ignore exception as if value don't exists it's ok.
          }
          sfRootKey.closeKey();
          keyAutorun.closeKey();
        } catch (Exception ex) {
            LOG.error("Error registring autorun", ex);
        }
   }

    private void operateCOMServer(String fullFileName, String[] envp, boolean register) throws Exception {
      LOG.trace("operateCOMServer(" + fullFileName + ", " + register + ")");
      Runtime run = Runtime.getRuntime();

      ArrayList<String> args = new ArrayList<String>();
      args.add(regsvrPath);
      for(String param: regsvrParams) args.add(param);
      if ( !register ) {
        args.add("/u");
      }
      
      args.add(fullFileName);
      String[] cmd = args.toArray(new String[args.size()]);
      String strCmd = "Executing:";
      for (String arg: cmd) strCmd += "\n\t" + arg;
      int processResult = 0;
      LOG.debug(strCmd);
      Process process = null;
      // With null envp the child inherits this process's environment.
      if ( envp==null ) {
        process = run.exec(cmd);
      }
      else {
        process = run.exec(cmd, envp);
      }
      processResult = process.waitFor();
      if ( processResult != 0 ) {
        throw new Exception("ERROR operating COM server: register error code = " + Integer.toString(processResult));
      }
    }

    /**
     * Deletes the file, then rewrites it from the classpath resource. If writing fails for a
     * Firefox-connector or CTI file, the user is asked to close that program: OK retries and
     * Cancel rethrows; a silent install rethrows without asking. A failure on any other file is
     * skipped silently.
     */
    private void updateFile(String fname, String path, String resource) throws Exception {
      ClassLoader classLoader = Salesforce4AgentInstaller.class.getClassLoader();

      LOG.trace("updateFile(" + fname + ", " + path + ", " + resource + ")");
              
      File destinationFile = new File(path + File.separatorChar + fname);
      
      // The old copy is deleted first, and the return value is ignored; if the file is locked, the
      // write below fails and goes to the retry handling.
      if (destinationFile.exists()) {
        LOG.trace("delete file " + destinationFile.getAbsolutePath()); 
        destinationFile.delete();
      }
      
      do {
        // The stream is reopened on each pass because the finally block closes it after every
        // attempt, including one that ends in continue.
        InputStream is = classLoader.getResourceAsStream(resource);
          try {
              InstallerUtils.writeFile(destinationFile, is);
              break; // All done if no exception is thrown
          } catch (Exception ex) {
              LOG.trace("Exception caught in updateFile");
              // The silent check comes first so a silent install never opens a dialog and fails on
              // the first error for these files.
              if (isSilentInstall && (firefoxFilesForRegistering.contains(fname) || ctiFilesForRegistering.contains(fname))) {
                  throw ex;
              } else if (firefoxFilesForRegistering.contains(fname)) {
                  int result = JOptionPane.showConfirmDialog(null, FIREFOX_CLOSE_CAUTION,
                                                      "Error updating '" + fname + "'!",
                                                      JOptionPane.OK_CANCEL_OPTION,
                                                      JOptionPane.ERROR_MESSAGE);
                  // continue goes to the while (true) test, so OK repeats the write after the
                  // stream is closed.
                  if (result == JOptionPane.OK_OPTION) continue;
                  throw ex;
              } else if ( ctiFilesForRegistering.contains(fname) ) {
                  int result = JOptionPane.showConfirmDialog(null, CTI_CLOSE_CAUTION,
                                                      "Error updating '" + fname + "'!",
                                                      JOptionPane.OK_CANCEL_OPTION,
                                                      JOptionPane.ERROR_MESSAGE);
                  if (result == JOptionPane.OK_OPTION) continue;
                  throw ex;
              }
              
              // Got exception on a file that can probably be edge case and skip.
              break;
          } finally {
              is.close();
          }
      } while (true);
    }

    /**
     * Uses the bundled tool with /c if it is present in the destination folder; otherwise the
     * current static tool and params stay. Everything happens only when the destination folder
     * exists.
     */
    @Override
    public void unregister() throws Exception {
      LOG.trace("unregister()");
      String regSvrEx = getDestinationPath() + File.separatorChar + REGSVREX_DLL;
      File regSvrExFile = new File(regSvrEx);
      if ( regSvrExFile.exists() ) {
        regsvrPath = regSvrEx;
        regsvrParams = new String[] {"/c"};
      }
      File destinationDir = new File(getDestinationPath());
      if (destinationDir.exists()) {
        // COM servers are unregistered before their files are deleted, since the tool needs the
        // files; with false, errors are only logged.
        registerCOMServers(false);

        for (String fileName : destinationFiles) {
            String fullFileName = getDestinationPath() + File.separatorChar + fileName;
            File destinationFile = new File(fullFileName);
            if (destinationFile.exists()) {
              LOG.trace("removing " + destinationFile.getAbsolutePath());
              destinationFile.delete();
            }
        }
        
        File destinationFile = new File(getDestinationPath() + File.separatorChar + destinationAgentConfig);
        if (destinationFile.exists()) {
          try {
            LOG.trace("removing " + destinationFile.getAbsolutePath());
            destinationFile.delete();
          } catch (Exception exception) {
            LOG.error("Exception caught during unregistering", exception);
          }
        }
        try {
            LOG.trace("removing directory " + destinationDir.getAbsolutePath());
            // File.delete removes only an empty directory and signals failure by returning false
            // rather than throwing, so files left behind keep the folder.
            destinationDir.delete();
        } catch (Exception exception) {
          LOG.error("Exception caught during removing dir", exception); 
        }
        // The extension is removed last, and only when the destination folder existed.
        removeFirefoxExtension();
      }
    }
    
    /**
     * Deletes the whole extension folder under APPDATA if present and logs any error. It is shared
     * by reinstall and uninstall.
     */
    private static void removeFirefoxExtension() {
      LOG.trace("removeFirefoxExtension()");
      try {
        StringBuilder path = new StringBuilder();

        path.append(System.getenv(APPDATA));
        path.append(File.separatorChar);
        path.append(FIREFOX_EXTENSIONS_DIR);
        path.append(File.separatorChar);

        File dir = new File(path.toString());

        if (dir.exists() && dir.isDirectory()) {
          LOG.info("Found installed Firefox plugin, removing...");
          InstallerUtils.deleteDirectory(dir);
        }
      } catch (Exception e) {
        LOG.error("Exception caught during removing extension", e);
      }
    }

    @Override
    public String getName() {
        return("Salesforce Agent Installer");
    }

    /**
     * Relative to APPDATA; both users of this path wrap it with separators.
     */
    private static final String FIREFOX_EXTENSIONS_DIR = "Mozilla\\Extensions\\" +
                                               "{ec8030f7-c20a-464f-9b0e-13a3a9e97384}\\" +
                                               "salesforcecti@salesforce.com";
    private static final Logger LOG =
        new Logger(SalesforceAgentInstaller.class);
    private static final String APPDATA = "APPDATA";
    private static final String PATH_VAR = "PATH";

    /**
     * Minimum Firefox version that getFirefoxPath accepts.
     */
    private static final String FIREFOX_REQUIRED_VERSION = "3.5.0";
    /**
     * The trailing space is part of the prefix, so its 16 characters are cut off to leave just the
     * version.
     */
    private static final String MOZILLA_FIREFOX_NAME = "Mozilla Firefox ";
    private static final String MOZILLA_BASE_KEY = "SOFTWARE\\Mozilla";
    private static final String SALESFORCE_CTI_KEY = "SOFTWARE\\Salesforce.com\\CTI";
    private static final String SALESFORCE_CTI_BROWSERLOG_KEY = "BrowserConnectorLogFile";
    private static final String SALESFORCE_CTI_CTICONN_KEY = "CtiConnectorLogFile";
    private static final String REGSVREX_DLL = "RegSvrEx.exe";
    private static final String SALESFORCE_DIR = "sf/";
    private static final String PROVIDER_HOSTS_PROP =
          "five9.provider.hosts";
    /**
     * Set once in the constructor; it becomes a folder name in the log paths.
     */
    private String providerHost;
    /**
     * Null when no suitable Firefox was found; that skips the PATH change, the Firefox COM file
     * and the extension.
     */
    private String firefoxBin = null;
    
    /**
     * The default tool, which register and unregister replace with the bundled one. It is static,
     * so every instance shares it.
     */
    private static String regsvrPath = (System.getenv("windir") +
            "\\System32\\regsvr32.exe");
    private static String[] regsvrParams = {"/s"};

    private static final String FIREFOX_EXTENSION_PACKAGE = "sfdcffextension.xpi";
    /**
     * Version the existing install.rdf must declare for the extension to be left as is.
     */
    private static final String FIREFOX_PLUGIN_VERSION = "3.0";
    private static final String SILENT_INSTALL_PROP = "five9.integrations.install.silent";
    private boolean isSilentInstall = false;
    /**
     * Copied by register, deleted by unregister and checked by checkInstallation. It includes the
     * .xpi so the extension can be unpacked from the destination folder.
     */
    private static String[] destinationFiles = {
        "SalesforceCTI.exe", 
        "SFDCFirefoxConnector.dll",
        "SFDCFirefoxConnectorPS.dll",
        "msjava.dll",
        "msxml6.dll",
        "Five9CTIAdapter.dll", 
        "SF_MSApi4.dll",
        "msxml6r.dll",
        "CrashSender.exe",
        "crashrpt_lang.ini",
        "dbghelp.dll",
        FIREFOX_EXTENSION_PACKAGE
    };
    
    
    
    /**
     * Registered whenever present, in this array order, whether or not Firefox was found.
     */
    private static String[] destinationFilesForRegistering = {
      "msxml6.dll", "SF_MSApi4.dll", "Five9CTIAdapter.dll"
    };

    private static final String FIREFOX_CLOSE_CAUTION =
        "Application upgrade is in progress. " +
        "Please close all instances of Mozilla Firefox.";
    /**
     * Used both to gate Firefox-only registration and to choose the close-Firefox prompt in
     * updateFile.
     */
    private static List<String> firefoxFilesForRegistering = 
      Arrays.asList(
        "SFDCFirefoxConnector.dll"
      );
    
    private static final String CTI_CLOSE_CAUTION =
        "Application upgrade is in progress. " +
        "Please close Five9 Adapter for Salesforce.";
    /**
     * Used only to choose the close-adapter prompt in updateFile; it does not control
     * registration.
     */
    private static List<String> ctiFilesForRegistering = 
      Arrays.asList(
        "SalesforceCTI.exe",
        "SFDCFirefoxConnectorPS.dll",
        "Five9CTIAdapter.dll"
      );
    
    /**
     * Name of the file updateAgentConfig writes; it is checked and deleted in the same destination
     * folder.
     */
    private static String destinationAgentConfig = "AgentConfig.xml";
    /**
     * Per-user Run key where the autostart value is written and the old start entry is removed.
     */
    private static final String autoRunKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";
    private static final String adapterStartCommand = "SF Adapter";
    private static final String SF_ADAPTER_URL_PROPERTY = "five9.toolbars.sfadapter";
    private static final String SF_REG_SUBKEY = "SOFTWARE\\Five9\\Toolbars\\SF";

    /**
     * Value name deleted from the Run key; its absence is ignored.
     */
    private static final String agentStartCommand = "Five9 CTI Web Services";
}
