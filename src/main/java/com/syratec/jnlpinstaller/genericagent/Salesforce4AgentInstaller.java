/*
 * Installs, registers and removes a Windows desktop CTI adapter for the current user. register()
 * copies bundled classpath resources into a per-user folder under APPDATA, then registers the COM
 * libraries there, writes the agent config and log-path registry values, and sets up autostart.
 * unregister() unregisters those libraries and deletes the copied files and the folder. The static
 * regsvrPath and regsvrParams are shared state: register() and unregister() switch them to the
 * bundled RegSvrEx.exe helper before any COM call, so this switch must come first. Because these
 * fields are static, the switch also stays in effect for later calls in the same JVM.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.IntUtils;
import com.syratec.util.Logger;
import com.syratec.util.RegistryUtils;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class Salesforce4AgentInstaller implements Registrar {
	private static final Logger LOG = new Logger(Salesforce4AgentInstaller.class); 

	/**
	 * Environment variable whose value is the root of both the install folder and the log folder.
	 */
	private static final String APPDATA = "APPDATA";
	private static final String SALESFORCE_CTI_KEY = "SOFTWARE\\Salesforce.com\\CTI";
	private static final String SALESFORCE_CTI_BROWSERLOG_KEY = "BrowserConnectorLogFile";
	private static final String SALESFORCE_CTI_CTICONN_KEY = "CtiConnectorLogFile";	
	private static final String SALESFORCE_DIR = "sf4/";
	private static final String PROVIDER_HOSTS_PROP = "five9.provider.hosts";
	private String providerHost; 
	 
	/**
	 * Default registrar command and flags, used until register() or unregister() points them at
	 * the bundled helper.
	 */
	private static String regsvrPath = System.getenv("windir") + "\\System32\\regsvr32.exe";
	private static String[] regsvrParams = { "/s" };
	private static String[] destinationFiles = {
			"SalesforceCTI.exe",
			"Interop.Five9CTIAdapter.dll",
			"ConnectorPage.html",
			"SalesforceCTI.exe.config",
			"msjava.dll",
			"msxml6.dll",
			"Five9CTIAdapter.dll",
			"SF_MSApi4.dll",
			"msxml6r.dll",
			"CrashSender.exe",
			"crashrpt_lang.ini",
			"dbghelp.dll",
			"Interop.SHDocVw.dll",
			"Microsoft.mshtml.dll"
	};
	
	/**
	 * Only these files are passed to the registrar, and only if they exist in the install folder;
	 * the other copied files are just data or executables.
	 */
	private static String[] destinationFilesForRegistering = {
			"msxml6.dll",
			"SF_MSApi4.dll", 
			"Interop.SHDocVw.dll", 
			"Microsoft.mshtml.dll",			
			"Five9CTIAdapter.dll",
			"Interop.Five9CTIAdapter.dll"
	};
	
	private static final String CTI_CLOSE_CAUTION = "Application upgrade is in progress. Please close Five9 Adapter for Salesforce.";
	
	/**
	 * Files that a running adapter may hold open; a failed copy of one of these asks the user to
	 * close the adapter and retry, instead of skipping the file.
	 */
	private static List<String> ctiFilesForRegistering = Arrays.asList("SalesforceCTI.exe", "Five9CTIAdapter.dll",
			"Interop.Five9CTIAdapter.dll");

	private static String destinationAgentConfig = "AgentConfig.xml";
		
	private static final String autoRunKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";
	private static final String adapterStartCommand = "SF Adapter";
	private static final String SF_ADAPTER_URL_PROPERTY = "five9.toolbars.sfadapter";
	private static final String SF_REG_SUBKEY = "SOFTWARE\\Five9\\Toolbars\\SF";
	private static final String agentStartCommand = "Five9 CTI Web Services";
	
	/**
	 * Keeps the first host of the comma-separated property, trimmed, so "hostA, hostB" gives
	 * "hostA"; an unset property raises a NullPointerException, which is wrapped with the property
	 * name.
	 */
	public Salesforce4AgentInstaller() throws Exception {
		LOG.entering("<init>");
		
		try {			
			String[] split = System.getProperty(PROVIDER_HOSTS_PROP).split(",");
			providerHost = split[0].trim();
			
		} catch (Exception ex) {
			throw new Exception("Error reading providers ('" + PROVIDER_HOSTS_PROP + "' property)!", ex);
		}
	}
	
	/**
	 * Rebuilt on each call from APPDATA; if APPDATA is unset, the path starts with the text
	 * "null".
	 */
	private static String getDestinationPath(){
		StringBuilder sb = new StringBuilder();
		sb.append(System.getenv(APPDATA));
		sb.append("\\Five9\\Integrations\\SalesforceAgent");
			
		return sb.toString();
	}

	/**
	 * Writes two log-file paths under the HKCU CTI key; any failure is logged and install goes on.
	 */
	private void setSalesforceCTIdefaultSettings()
	{
		LOG.trace("setSalesforceCTIdefaultSettings()");
		try
		{
			RegistryKey salesforceRoot = Registry.HKEY_CURRENT_USER.createSubKey(SALESFORCE_CTI_KEY,null);
			
			String appData = System.getenv(APPDATA);			
			String logDir = null;
			
			if (appData != null)
			{
				// Logs for each provider go in a folder named after the first provider host, so
				// two providers don't share log files.
				logDir = appData + "\\Five9\\Logs\\" + providerHost + File.separatorChar;
			}						
			else
			{
				logDir = "C:\\";
			}
			
			String browserLog = logDir + "browser_connector.log";
			String ctiLog = logDir + "cti_connector.log";
			
			RegStringValue keyBrowserLog = new RegStringValue(salesforceRoot,SALESFORCE_CTI_BROWSERLOG_KEY,browserLog);
			RegStringValue keyCTIlog = new RegStringValue(salesforceRoot,SALESFORCE_CTI_CTICONN_KEY,ctiLog);
			
			salesforceRoot.setValue(keyBrowserLog);
			salesforceRoot.setValue(keyCTIlog);
		} 
		catch (Exception ex)
		{
			LOG.error("Error setting defauld :", ex);	
		}
	}
	
	private void registerCOMServers(boolean enable) throws Exception {
		LOG.trace("registerCOMServers(" + enable +")");
		
		// Passing envp gives the child process only this one variable, not the parent's
		// environment.
		String [] envp = new String[1];
		envp[0] = "OAPERUSERTLIBREG=1";		
		
		for (String fileName : destinationFilesForRegistering) {
			try {
				File destinationFile = new File(getDestinationPath() + File.separatorChar + fileName);
				if (destinationFile.exists()) {
					operateCOMServer(destinationFile.getAbsolutePath(), envp,  enable);
				}	
			} catch (Exception ex) {
				// register - throw an error up the call stack
				// unregister - just log an error
				if (enable) {
					throw ex;
				} else {
					LOG.error("Exception caught: ", ex);
				}
			}
		}
	}

	/**
	 * True only when every file in destinationFiles and AgentConfig.xml exist in the install
	 * folder; the first missing one returns false.
	 */
	public static boolean checkInstallation() {
		LOG.trace("checkInstallation()");
		for (String fileName : destinationFiles) {
			File destinationFile = new File(getDestinationPath() + File.separatorChar + fileName);
			
			if(!destinationFile.exists()) {
				LOG.trace("Destination file doesn't exist " + destinationFile.getAbsolutePath());
				return false;
			}
			destinationFile = new File(getDestinationPath() + File.separatorChar + destinationAgentConfig);
			if (!destinationFile.exists()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void register() throws Exception {
        LOG.trace("register()");
        File destinationDir = new File(getDestinationPath());
		try {					
			if(! destinationDir.exists()){
				destinationDir.mkdirs();
			}
			
			// Each resource is read from the sf4/ folder on the classpath and written under its
			// plain file name.
			for (String fileName : destinationFiles) {
				updateFile(fileName, getDestinationPath(), SALESFORCE_DIR + fileName);
			}
			
			updateFile("RegSvrEx.exe", getDestinationPath(), "RegSvrEx.exe");
			// The helper must be copied and selected before registerCOMServers, which builds every
			// command from these static fields.
			regsvrPath = getDestinationPath() + File.separatorChar + "RegSvrEx.exe";
			regsvrParams = new String[] {"/c"};  
			
			// Registration errors are rethrown here, so the config, registry and autostart steps
			// run only after all libraries are registered.
			registerCOMServers(true);
			
			SalesforceAgentInstallerCommon.updateAgentConfig();
			
			setSalesforceCTIdefaultSettings();
			
			enableAutoStartup();
			
		} catch (Exception exception) {
			LOG.error("Exception caught during register", exception);
			throw exception;
		}
	}
	
	private void enableAutoStartup() {
		LOG.trace("enableAutoStartup()");				
		try {
			// The second argument is a raw access mask, passed as given.
			RegistryKey sfRootKey = Registry.HKEY_CURRENT_USER.openSubKey(SF_REG_SUBKEY, 4);
			
			RegistryKey keyAutorun = Registry.HKEY_CURRENT_USER.openSubKey(autoRunKey, RegistryKey.ACCESS_WRITE);
			
			try {				
				String webserviceURL = System.getProperty(SF_ADAPTER_URL_PROPERTY);
				
				String javaWsCmd = IntUtils.getJavaWsCmd(webserviceURL);
				
				String appStartCmd = IntUtils.getAppStartCommand(javaWsCmd);
				
				// The same start command goes to the adapter's own key and to the per-user Run
				// key, so the adapter starts at logon.
				RegistryUtils.setStringValue(sfRootKey, adapterStartCommand, appStartCmd);
																
				RegistryUtils.setStringValue(keyAutorun, adapterStartCommand, appStartCmd);
				
			}catch (NoSuchValueException ex) {
				LOG.info("Exception caught:", ex);
			}
			try {				
				LOG.debug("removing " + agentStartCommand + "from autostart");
				// Removes the older agent start entry from autostart; if it is absent, that is
				// ignored.
				keyAutorun.deleteValue(agentStartCommand);
			} catch (NoSuchValueException e) {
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
		for (String param : regsvrParams) {
			args.add(param);
		}
		if (! register) {
			args.add("/u");
		}
		args.add(fullFileName);
		
		String[] cmd = args.toArray(new String[args.size()]);		
		
		String strCmd = "Executing:"; 
		for (String arg : cmd) {
			strCmd += "\n\t" + arg;
		}
		int processResult = 0;
		
		LOG.debug(strCmd);
		
		Process process = null; 
		if (envp == null){
			process = run.exec(cmd);	
		}
		else {
			process = run.exec(cmd, envp);	
		}
		
		// Blocks until the registrar exits; any non-zero exit code becomes an exception that
		// carries the code.
		processResult = process.waitFor();		
		
		if (processResult != 0) {
			throw new Exception("ERROR operating COM server: register error code = " + Integer.toString(processResult));
		}
	}
	
	private static void updateFile(String fname, String path, String resource) throws Exception {
		
		ClassLoader classLoader = Salesforce4AgentInstaller.class.getClassLoader();
	
		LOG.trace("updateFile(" + fname + ", " + path + ", " + resource +")");
		
		File destinationFile = new File(path + File.separatorChar + fname);
		if (destinationFile.exists()) {
			LOG.trace("delete file " + destinationFile.getAbsolutePath());
			destinationFile.delete();
		}

		// Each pass reopens the resource, because the stream is closed in finally after a failed
		// write.
		while (true) {
			InputStream is = classLoader.getResourceAsStream(resource);
			try {
				InstallerUtils.writeFile(destinationFile, is);
				return;
			} catch (Exception ex) {
				LOG.trace("Exception caught in updateFile:" + ex);
				if (ctiFilesForRegistering.contains(fname)) {
					int result = JOptionPane.showConfirmDialog(null, 
							CTI_CLOSE_CAUTION,
							"Error updating '" + fname + "'!",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.ERROR_MESSAGE);
					// OK retries the copy, presumably after the user closes the adapter; Cancel or
					// closing the dialog rethrows the write error.
					if (result != JOptionPane.OK_OPTION) {
						throw ex;
					}
				} else {
					// A failed copy of any other file is traced and then skipped, without raising
					// an error.
					return;
				}
			} finally {
				is.close();
			}
		}
	}
			

	@Override
	public void unregister() throws Exception {
		LOG.trace("unregister()");

		String regSvrEx =  getDestinationPath() + File.separatorChar + "RegSvrEx.exe";
		
		File regSvrExFile = new File(regSvrEx);

		// The helper is used only if an earlier install left it in the folder; otherwise the
		// default registrar stays.
		if (regSvrExFile.exists()) {
			regsvrPath = regSvrEx;
			regsvrParams = new String[] {"/c"}; 
		}
		
		File destinationDir = new File(getDestinationPath());		
		if (destinationDir.exists()) {
			// Unregistration errors are only logged, so file removal still runs.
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
					LOG.trace("removing " +  destinationFile.getAbsolutePath());
					destinationFile.delete();
				} catch (Exception exception) {
					LOG.error("Exception caught during unregistering", exception);
				}
			}
			
			try {
				LOG.trace("removing directory " +  destinationDir.getAbsolutePath());
				// File.delete removes a directory only when it is empty, and it reports failure
				// through its return value, not by throwing an exception.
				destinationDir.delete();
			} catch (Exception exception) {
				LOG.error("Exception caught during removing dir", exception);
			}
		}
	}

	@Override
	public String getName() {
		return "Salesforce Agent Installer";
	}

}
