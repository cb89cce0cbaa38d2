/*
 * Moves a Windows desktop CTI adapter to the version named in system properties, then starts it.
 * main first runs OldAgentUninstaller to clear a legacy machine-wide install found under
 * HKEY_LOCAL_MACHINE. It then compares the target version and beta flag with the values stored
 * under HKEY_CURRENT_USER, and either refuses a beta-to-non-beta change, uninstalls and
 * reinstalls, or only updates the agent config. Installs and uninstalls run through
 * WebAgentJNLPInstaller.main with a command word, and a successful install writes the new version
 * and beta flag back to the registry. Version parses dotted version strings and orders them.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.IntInstallUtils;
import com.syratec.util.Logger;
import com.syratec.util.RegistryUtils;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

public class SalesforceAgentStarter {
	private static final Logger LOG = new Logger(SalesforceAgentStarter.class);
	private static final String SF_VERSION_PROPERTY_NAME = "five9.salesforce.version";
	private static final String SF_BETA_PROPERTY_NAME = "five9.salesforce.isbeta";
	private static final String PRODUCT_KEY_NAME = "SOFTWARE\\Five9\\Toolbars";
	private static final String PRODUCT_SUBKEY_NAME = "SOFTWARE\\Five9\\Toolbars\\SF";
	private static final String SF_VERSION_KEY_NAME = "SF Version";
	private static final String SF_BETA_KEY_NAME = "Is Beta";
	
	private static final String APPDATA = "APPDATA";
	
	/**
	 * Launches the CTI executable under the user's APPDATA folder without waiting for it. A failed
	 * start is only logged.
	 */
	public static void startSalesforceCTI() {
		try {
			String appData = System.getenv(APPDATA);
			String[] cmd = new String[] {
					"\""+appData+"\\Five9\\Integrations\\SalesforceAgent\\SalesforceCTI.exe\""
					}; 
			Runtime.getRuntime().exec(cmd);
		}
		catch (Exception ex)
		{
			LOG.error("Error starting Five9 CTI Web Services:",ex);
		}
	}
	
	public static void main(String[] args) {
        InstallerUtils.configureLog4jLogger();
        InstallerUtils.setupShutdownHook();
        try
        {
        	// A failure of the legacy removal is logged and does not stop the install that
        	// follows.
        	LOG.info("Trying to remove old version");
            final OldAgentUninstaller oldAgent = new OldAgentUninstaller();
            oldAgent.doUninstall();
        }
        catch (Exception e)
        {
            LOG.error("Error during old bridge removal", e);
        }
        // A null currentVersion later means nothing usable is installed, so a plain install runs.
        // Example: a missing registry key leaves it null.
        Version sfVersion = null;
        Version currentVersion = null;
        boolean isCurrentBeta = false;
        boolean isNewBeta = false;
        try { //detect system version
        	LOG.info("Is user in Local Administrators group: "+IsAdmin.check());

        	// If the version property is absent, the constructor throws before currentVersion is
        	// read, so both versions stay null. A missing HKEY_CURRENT_USER subkey makes
        	// openSubKey throw, with the same effect for currentVersion.
        	sfVersion = new Version(System.getProperty(SF_VERSION_PROPERTY_NAME));
			RegistryKey key = Registry.HKEY_CURRENT_USER.openSubKey(PRODUCT_SUBKEY_NAME);
			currentVersion = new Version(key.getStringValue(SF_VERSION_KEY_NAME));
			key.closeKey();
			LOG.info("Current SF version: " + currentVersion + ", to" + sfVersion);
        } catch (Exception e) {
        	LOG.warn("Failed reading SF version from registry");
        }
        try { //check beta flags
    		// isNewBeta is set before the registry is touched, so it keeps its value even when the
    		// registry read fails. Boolean.valueOf returns true only for "true" (any case), and
    		// false for null.
    		isNewBeta = Boolean.valueOf(System.getProperty(SF_BETA_PROPERTY_NAME));
			RegistryKey key = Registry.HKEY_CURRENT_USER.openSubKey(PRODUCT_SUBKEY_NAME);
			isCurrentBeta = Boolean.valueOf(key.getStringValue(SF_BETA_KEY_NAME));
			key.closeKey();
			if (isCurrentBeta) LOG.info("SF 4.0 version detected");
        } catch (Exception e) {
        	LOG.debug("Failed reading beta flag from registry");
        }
        
        // Only a change of the beta flag counts. Example: new=true and current=false gives
        // upgrade; current=true and new=false gives downgrade; equal flags give neither.
        boolean upgrade = isNewBeta && !isCurrentBeta;
        boolean downgrade = isCurrentBeta && !isNewBeta;
        // A downgrade is refused only when an installed version was read. exit(0) also skips
        // starting the bridge and the CTI executable at the end of main.
        if (currentVersion!=null && downgrade) {
            String message = "Installer can't perform update of Five9 Adapter for Salesforce 4.0 to previous version.\n " +
            		"You must manually uninstall the current version of the Salesforce.com CTI Adapter before installing this version";
            InstallerUtils.showErrorMessageBox(
                    message,
                    "Can't perform update."
            		);
            System.exit(0);
        }
    	// The installed files are checked with the installer that matches the installed beta flag.
    	// If the check fails, currentVersion is cleared, so the flow below installs without
    	// uninstalling first.
    	if (!isCurrentBeta) {
			if (!SalesforceAgentInstaller.checkInstallation()) currentVersion = null;
    	} else
			if (!Salesforce4AgentInstaller.checkInstallation()) currentVersion = null;
		// && binds tighter than ||, so upgrade alone makes this true even when currentVersion is
		// null. Example: installed "3.2", target "3.10": 2 compared with 10 is negative, so the
		// versions differ.
		boolean isDifferentVersions = currentVersion!=null && currentVersion.compare(sfVersion)!=0 || upgrade;
        if (currentVersion!=null) {
        	if (isDifferentVersions) {
        		LOG.info("Starting SF upgrade from: " + currentVersion + " to: " + sfVersion);
    			//run uninstall
    			try {
    				String[] argv;
    				// A beta upgrade removes the replaced application with its own command word. A
    				// plain version change uses "uninstall".
    				if (upgrade) 
    					argv = new String[] {"uninstall_replaced_application"};
    				else 
    					argv = new String[] {"uninstall"};
    				// A failed uninstall is logged, and the install below still runs.
    				WebAgentJNLPInstaller.main(argv);
    			} catch (Exception e) {
    				LOG.error("Error during uninstallation ", e); 
    			}
        	}
        } else {
        	LOG.info("Installing SF: "+sfVersion);
        }
        
        // The same version, installed and verified, only gets its config refreshed. Every other
        // case, including a fresh install, goes through a full install.
        if (currentVersion!=null && !isDifferentVersions) {
    		SalesforceAgentInstallerCommon.updateAgentConfig();
        } else {
			try {
			    //touch product key
				RegistryKey key = RegistryUtils.createSubKey(Registry.HKEY_CURRENT_USER, PRODUCT_KEY_NAME);
				key = RegistryUtils.createSubKey(Registry.HKEY_CURRENT_USER, PRODUCT_SUBKEY_NAME);

				String[] argv = new String[] {"install"};
				if (currentVersion!=null) {
					// Set only when replacing an existing install. The property is set in this JVM
					// before WebAgentJNLPInstaller.main runs in the same process.
					System.setProperty("com.syratec.jnlpinstaller.noconfigdialog", "true");
				}
	            WebAgentJNLPInstaller.main(argv);

	            //store version
	            RegistryUtils.setStringValue(key, SF_VERSION_KEY_NAME, System.getProperty(SF_VERSION_PROPERTY_NAME));
	            if (isNewBeta) RegistryUtils.setStringValue(key, SF_BETA_KEY_NAME, System.getProperty(SF_BETA_PROPERTY_NAME));
			} catch (Exception e) {
                LOG.error("Error during installation ",e);
			}
        }
        
		// Reached on every path except the refused downgrade, including after a logged install
		// failure.
		InstallerUtils.startWebserviceAgentBridge();
   		startSalesforceCTI();
	}
	
	/**
	 * Removes a legacy install in two independent parts, the agent and the CTI web services. Each
	 * part is gated by a registry check whose result is cached on first call. Directories from
	 * both parts are collected in toDelete and removed together at the end of doUninstall.
	 */
	private static class OldAgentUninstaller {
		
		private static final String SALESFORCE_CTI_PROCESS  = "SalesforceCTI.exe";
		private static final String PROGRAM_PATH            = "\\Five9\\SalesforceAgent";
		private static final String PRODUCT_KEY_NAME = "SOFTWARE\\Five9\\Toolbars";
		private static final String AUTORUN_KEY = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";
		private static final String START_KEY_NAME           = "Five9 CTI Web Services"; 
		private static final String PROGRAM_FILES            = "ProgramFiles";
		public static final String LOG_DIR_KEY = "LogDir";
		
		private final String productSubkey = "SOFTWARE\\Five9\\Toolbars\\SF";
	    private Boolean isAgentUninstallRequired = null;
	    private Boolean isCTIWSUninstallRequired = null;
	    private String startCmd = null;
	    /**
	     * Static and a set, so a path queued twice is deleted once, and the queue is shared by
	     * every instance.
	     */
	    private static Set<String> toDelete = new HashSet<String>();
	    String[] filesToUnregister = {
	    		"msxml6.dll",
	    		"SF_MSApi4.dll",
	    		"Five9CTIAdapter.dll"
	    		};

		private static void addPathToDelete(String path) {
			toDelete.add(path);
		}

		/**
		 * Writes a temporary VBScript that asks WMI for processes with exactly this name, runs it
		 * with cscript, and scans the echoed lines. Any error gives false, and the script file is
		 * removed in finally either way.
		 */
		public static boolean isProcessRunning(String process) {
			boolean found = false;
			File scriptFile = null;
			try {
		        scriptFile = File.createTempFile("checkprocess", ".vbs");
		        FileWriter fw = new FileWriter(scriptFile);
		        String vbs = "Set WshShell = WScript.CreateObject(\"WScript.Shell\")\n"
		        	+ "Set locator = CreateObject(\"WbemScripting.SWbemLocator\")\n"
		        	+ "Set service = locator.ConnectServer()\n"
		        	+ "Set processes = service.ExecQuery _\n"
		        	+ " (\"select name from Win32_Process where name='"
		        	+ process
		        	+ "'\")\n"
		        	+ "For Each process in processes\n"
		        	+ "wscript.echo process.Name \n"
		    		+ "Next\n"
		    		+ "Set WSHShell = Nothing\n";
		        fw.write(vbs);
		        fw.close();
		        ArrayList<String> args = new ArrayList<String>();
		        args.add("cscript");
		        args.add("//NoLogo");
		        args.add(scriptFile.getPath());
		        String[] cmd = args.toArray(new String[args.size()]);
		        Process p = Runtime.getRuntime().exec(cmd);
		        BufferedReader input = new BufferedReader
		            (new InputStreamReader(p.getInputStream()));
		        String line = null;
		        do
		        {
		            line = input.readLine();
		            // The match is exact and case-sensitive against the name passed in.
		            if ((line != null) && line.equals(process)) {
		                found = true;
		            }
		        }
		        while (line!=null);
		        input.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (scriptFile!=null) scriptFile.delete();
			}
			return found;
		}
	    /**
	     * Treats the local bridge as running if its WSDL URL answers a GET and the body can be
	     * read. Any exception, such as a refused connection or a read longer than 10 seconds,
	     * returns false.
	     */
	    private static boolean checkBridgeStarted() {

	    	HttpURLConnection connection = null;
	        URL bridgeUrl = null;
	        BufferedReader rd = null;
			
	        try {
				//Create connection
				bridgeUrl = new URL("http://localhost:8080/AgentBridge?wsdl");
				connection = (HttpURLConnection)bridgeUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				connection.setReadTimeout(10000);
				connection.connect();

				//Get Response	
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while(rd.readLine() != null);
				rd.close();
				return true;
			} catch (Exception ex) {
		    	//probably the app is not running
				LOG.info("Bridge is not running...");
				return false;
			} finally {
				if (connection != null) connection.disconnect();
			}
	   }

		/**
		 * Deletes a registry subtree recursively
		 * @param subKeyName
		 */
		public static void deleteSubKeyRecursively(RegistryKey registryRoot, String subKeyName) {
			LOG.trace("deleteSubKeyRecursively("+registryRoot+", "+subKeyName+")");
			try
			{
				RegistryKey subKey;
				try
				{
					subKey = registryRoot.openSubKey(subKeyName, 4);
				}
				catch (NoSuchKeyException e)
				{
					// A missing key means there is nothing to delete.
					return;
				}

				// Children are deleted depth-first, so the key is empty when its parent deletes it
				// below.
				for (final Object name : Collections.list(subKey.keyElements()))
				{
					deleteSubKeyRecursively(subKey, (String)name);
				}

				// The handle is closed before the key itself is removed.
				subKey.closeKey();

				registryRoot.deleteSubKey(subKeyName);
			}
			catch (RegistryException ex)
			{
				// A registry error stops this branch after logging, which can leave part of the
				// subtree in place.
				LOG.error("Exception caught:", ex);
			}
		}

	    /**
	     * Removes one .lnk from the program folder, then the folder itself once it is empty. So
	     * the last shortcut removed also takes the folder with it.
	     */
	    private void deleteShortCut(String name) {
	        String shortcutPath = IntInstallUtils.getProgramFolder()+"\\"+name+".lnk";
	        File f = new File(shortcutPath);
	        if(f.exists())
	        	f.delete();
	        String five9Dir = IntInstallUtils.getProgramFolder();
	        File folder = new File(five9Dir);
	        if(folder.isDirectory() && folder.exists() && folder.list().length == 0 )
	           folder.delete();
	    }
	    
		/**
		 * Loops until the process is gone or the user picks skip. Skip returns false.
		 */
		private boolean checkProcess(String process) {
			while(isProcessRunning(process)) {
				if(!InstallerUtils.retrySkipMessageBox("Uninstall","'"+process+"' is running. Please, shutdown it and retry.")) {
					return false;
				}
			}
			return true;
		}
		
	    public void doUninstall()  {
	    	if (isAgentUninstallRequired()) {
	    		LOG.info("OldAgentUninstaller.doUninstall()");

	    		// Skipping returns from all of doUninstall, so the web services part and the final
	    		// cleanup do not run either.
	    		if (!checkProcess(SALESFORCE_CTI_PROCESS)) {
	    			LOG.info("Salesforce agent uninstall skipped!");
	    			return;
	    		}
	            
	            deleteShortCut("Five9 Adapter for Salesforce");

	            String progPath = System.getenv(PROGRAM_FILES) + PROGRAM_PATH;
	            // Each DLL is unregistered silently (/s /u) and waited for in turn. A failure is
	            // logged and the next DLL is still tried.
	            for(String file: filesToUnregister) {
		    		ArrayList<String> args = new ArrayList<String>();
		    		args.add(System.getenv("windir")+"\\System32\\regsvr32.exe");
		    		args.add("/s");
		    		args.add("/u");
		    		args.add(progPath + "\\" + file);
		    		String[] cmd = args.toArray(new String[args.size()]);
			        Process p;
					try {
						String strCmd="Executing:";
						for (String arg: cmd) strCmd+="\n\t" + arg;
						LOG.info(strCmd);
				        p = Runtime.getRuntime().exec(cmd);
						p.waitFor();
					} catch (Exception ex) {
						LOG.error("Exception caught:", ex);
					}
	            }
	            // The folder is only queued here and deleted at the end, after both parts have
	            // run.
	            addPathToDelete(progPath);

			    //delete Five9VirtualCallCenter.xml
			    String ccPath = System.getenv(PROGRAM_FILES) + "\\Five9\\Five9VirtualCallCenter.xml";
			    File cc = new File(ccPath);
			    if (cc.exists()) {
			    	LOG.info("Deleting: "+ccPath);
			    	cc.delete();
			    }

	            // Removing this subkey makes isAgentUninstallRequired false on a later run.
	            deleteSubKeyRecursively(Registry.HKEY_LOCAL_MACHINE, productSubkey); 
	    	}

	    	if (isCTIWSUninstallRequired()) {
	            // Skipping here also skips preferences cleanup and folder deletion, even when the
	            // agent part already ran.
	            while(checkBridgeStarted()) {
	            	if(!InstallerUtils.retrySkipMessageBox("Uninstall","Five9 CTI Web Services is running, please, stop it and retry")) {
	            		LOG.info("Five9CTIWebServices uninstall skipped!");
	            		return;
	            	}
	            }
				
	            deleteShortCut("Five9 CTI Web Services");
	            deleteShortCut("Uninstall Five9 Integrations Components");

				ArrayList<String>args = new ArrayList<String>();
				// startCmd is split after its ".exe" (else at its first space) into the executable
				// and the rest, with the leading space kept. For example, "C:\Program Files\b.exe -x 1"
				// becomes "C:\Program Files\b.exe", "-uninstall", " -x 1"; a command with no rest
				// gets no third argument. startCmd is set by isCTIWSUninstallRequired() just above.
				int exeEnd = startCmd.toLowerCase().indexOf(".exe");
				exeEnd = exeEnd >= 0 ? exeEnd + ".exe".length() : startCmd.indexOf(" ");
				if (exeEnd < 0) exeEnd = startCmd.length();
				args.add(startCmd.substring(0, exeEnd));
				args.add("-uninstall");
				if (exeEnd < startCmd.length()) args.add(startCmd.substring(exeEnd));
				String[] cmd = args.toArray(new String[args.size()]);
		        Process p;
				try {
					String strCmd="Executing:";
					for (String arg: cmd) strCmd+="\n\t" + arg;
					LOG.trace(strCmd);
					p = Runtime.getRuntime().exec(cmd);
					p.waitFor();
				} catch (Exception ex) {
					LOG.error("Exception caught:", ex);
				}

				try {		
					LOG.info("delete CTIWS autorun key");
					// The autorun value is removed from HKEY_CURRENT_USER, then its template from
					// HKEY_LOCAL_MACHINE. Each failure is logged and the next step still runs.
					RegistryKey key = Registry.HKEY_CURRENT_USER.openSubKey(AUTORUN_KEY, RegistryKey.ACCESS_WRITE);
					key.deleteValue(START_KEY_NAME);
				} catch (RegistryException ex) {
					LOG.error("Exception caught:", ex);
				}

				try {		
					LOG.info("delete CTIWS autorun key template");
					RegistryKey key = Registry.HKEY_LOCAL_MACHINE.openSubKey(PRODUCT_KEY_NAME, RegistryKey.ACCESS_WRITE);
					key.deleteValue(START_KEY_NAME);
				} catch (RegistryException ex) { 
					LOG.error("Exception caught:", ex);
				}

				// Only files ending in ".log" directly inside the folder are removed. list()
				// returns null when the folder is missing, which skips the loop.
				String logPath = System.getenv(PROGRAM_FILES)+"\\Five9";
				File dir = new File(logPath);
				if (dir.list()!=null) {
					for (String file : dir.list())
						if (file.endsWith(".log")) {
							File log = new File(logPath+File.separator+file);
							try {
								log.delete();
							} catch (Exception ex) {
								LOG.error("Exception caught:", ex);
							}
						}
				}
	    	}
	    	// The fields are unboxed directly. Any path that reaches this line has already called
	    	// both check methods above, so neither is null here.
	    	if(isAgentUninstallRequired || isCTIWSUninstallRequired) {

				try {
				    LOG.info("Cleanup preferences");
				    // The whole system preferences node is removed. The two user nodes lose only
				    // their LogDir entry, and sync writes the change out.
				    Preferences prefs = Preferences.systemRoot().node("/com/syratec/integrations");
				    prefs.removeNode();
				    Preferences appletPrefs = Preferences.userRoot().node("/com/syratec/integrations/client/applet").node("AgentBridgeApplet");
				    appletPrefs.remove(LOG_DIR_KEY);
				    appletPrefs.sync();
				    Preferences bridgePrefs = Preferences.userRoot().node("/com/syratec/integrations/client/bridge").node("AgentBridgeApp");
				    bridgePrefs.remove(LOG_DIR_KEY);
				    bridgePrefs.sync();
				} catch (Exception e) {
				    LOG.error("Failed to cleanup preferences",e);
				}

				String uninstallPath = System.getenv(PROGRAM_FILES)+"\\Five9\\Uninstall";
				addPathToDelete(uninstallPath);

	            try {
	            	// One failed deletion ends the loop, so directories later in the set are left
	            	// in place.
	            	for (String path : toDelete) {
		    			LOG.info("Deleting '" + path + "'...\n");
			            InstallerUtils.deleteDirectory(new File(path));
	            	}
				} catch (Exception e) {
		            LOG.error("Failed to delete file",e);
				}
	    	}
	    }
	    
		/**
		 * Checks once and caches the result. The HKEY_LOCAL_MACHINE product subkey being openable
		 * means a legacy agent is installed.
		 */
		public boolean isAgentUninstallRequired() {
			if (isAgentUninstallRequired==null) {
	    		try {
	    			Registry.HKEY_LOCAL_MACHINE.openSubKey(productSubkey).closeKey();
	    			isAgentUninstallRequired = true;
	    		}
	    		catch(RegistryException ex) {
	    			LOG.info("Agent uninstall is not required");
	    			isAgentUninstallRequired = false;
	    		}
			}
    		return isAgentUninstallRequired;
		}
		/**
		 * As a side effect this sets startCmd, which doUninstall splits into arguments. Any
		 * RegistryException, such as a missing key or value, caches false and leaves startCmd
		 * null.
		 */
		public boolean isCTIWSUninstallRequired() {
			if (isCTIWSUninstallRequired==null) {
	            try {		
					RegistryKey key = Registry.HKEY_LOCAL_MACHINE.openSubKey(PRODUCT_KEY_NAME);
					startCmd = key.getStringValue(START_KEY_NAME);
					key.closeKey();
					isCTIWSUninstallRequired = true;
				} catch (RegistryException ex) { 
					LOG.info("Five9CTIWebservices uninstall is not required");
					isCTIWSUninstallRequired = false;
				}
			}
	        return isCTIWSUninstallRequired;
		}
		
	}
	
    /**
     * Holds one Integer per dot-separated part, in order, for ordering versions.
     */
    public static class Version {
            private Integer v[] = null;

            /**
             * Creates version object from a string of customized format
             * <version> ::= <v1> [ '.' <v2> [ '.' <v3> [ '.' .... ]]]
             * <vN> ::= integer
             * @param versionString - string with dot separated version
             * @throws Exception
             */
            public Version(String versionString) throws Exception {
                    // Splits on a literal dot. Example: "3.2.1" becomes [3, 2, 1]. A null string
                    // throws here.
                    String[] data = versionString.split("\\.");
                    if (data!=null) {
                            v = new Integer[data.length];
                            for (int idx=0;idx!=data.length;idx++) {
                                    try {
                                            v[idx] = Integer.parseInt(data[idx]);
                                    } catch(NumberFormatException ex) {
                                            // A non-numeric part counts as 0. Example: "4.0.beta"
                                            // becomes 4.0.0.
                                            v[idx] = 0; //set number as zero to ignore it in compare		
                                    }
                            }
                    }
            }

            /**
             * Compares two versions
             * @param arg - to compare
             * @return value less than zero - this version is lower than arg 
             * 		 zero - this version is equals to arg
             * 		 more than zero - this version is greater than arg 
             */
            public int compare(Version arg) {
                    // Parts are compared left to right up to the shorter length. Then the one with
                    // more parts is greater. Example: "4.0" against "4.0.1" gives 2 - 3 = -1.
                    // "4.0.0" against "4.0" gives 1, so the two do not count as equal.
                    int min = Math.min(v.length, arg.v.length);
                    for (int idx = 0; idx<min; idx++) {
                            int cmp = v[idx].compareTo(arg.v[idx]);
                            if (cmp!=0) return cmp;
                    }

                    return v.length - arg.v.length;
            }
            
            @Override
            public String toString() {
            	// Joins the parsed numbers, not the original text. Example: "4.x" prints as "4.0".
            	StringBuffer b = new StringBuffer();
            	for (int idx=0;idx<v.length;idx++) {
            		b.append(v[idx]);
            		if (idx!=v.length-1) b.append(".");
            	}
            	return b.toString();
            }
    }
}
