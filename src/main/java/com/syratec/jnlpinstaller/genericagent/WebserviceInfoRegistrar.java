/*
 * Registers the startup command for the web-service agent bridge, whose URL comes from a system
 * property that must be set when a registrar is constructed. register() first copies an icon
 * resource into an Integrations folder under APPDATA, on Windows only, choosing a separate icon on
 * Windows 8. It then passes the URL to the AutoStartManager as the startup command and decides
 * whether startup is enabled. unregister() only switches startup off.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.AutoStartManager;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;
import java.util.Objects;

public class WebserviceInfoRegistrar implements Registrar {

	private static final String RESOURCE_ICON_URL = "resources/toolbars/webagent.ico";
	private static final String RESOURCE_ICON_URL_WIN81 = "resources/toolbars/webagent_win81.ico";

    private static final Logger LOG = new Logger(
			WebserviceInfoRegistrar.class);
    private static final String urlPropertyName = "five9.toolbars.webserviceagentbridge";
	private static String webserviceURL;
    private static final String APPDATA="APPDATA";
    private static final String WEBSERVICE_NO_AUTOSTARTUP_PROP = "five9.integrations.install.no_ws_autostartup";
    
    private final AutoStartManager autoStartManager;

	public WebserviceInfoRegistrar() throws InvalidParameterException {
	    autoStartManager = AutoStartManager.create();
		
		try {
			// webserviceURL is static, so each new instance overwrites the URL that every instance
			// uses. An unset property is reported below.
			webserviceURL = Objects.requireNonNull(System.getProperty(urlPropertyName));
		} catch (Exception e) {
			throw new InvalidParameterException(urlPropertyName+" property is not defined.");
		}
	}

	/**
	 * When the no-autostartup property is set, it decides the outcome. Boolean.valueOf is true
	 * only for "true" in any case, so "true" turns startup off and any other value turns it on.
	 * When the property is unset, the manager's current setting is kept. Failures are logged, not
	 * thrown, so register() still returns normally.
	 */
	private void initializeWebServicesStartUp(){
		try {
		    String wsNoStartUp = System.getProperty(WEBSERVICE_NO_AUTOSTARTUP_PROP); 
		    Boolean isAutoStartUpEnabled;
		    if (wsNoStartUp != null) {
		        isAutoStartUpEnabled = !Boolean.valueOf(wsNoStartUp);
		    } else {
		    	isAutoStartUpEnabled = autoStartManager.isStartUpEnabled();
		    }
		    
		    // The command is set before enabling, so the enable call acts on the current URL.
		    autoStartManager.setStartUpCommand(webserviceURL);
		    autoStartManager.enableStartUp(isAutoStartUpEnabled);
		    
		} catch (Exception ex) {
			LOG.error("Error registering auto run",ex);
		}
	}

    /**
     * Missing directories are created, and an existing file of the same name is deleted first. The
     * URL's content is then written to the file. The source stream is closed even when writing
     * fails.
     */
    public static void installFile(String fileName, String dstDir, URL srcURL)
            throws Exception {
        // create destination dir if it is not done yet
        File libDir = new File(dstDir);
        if (!libDir.exists()) {
            libDir.mkdirs();
        }

        File file = new File(libDir, fileName);
        if (file.exists()) {
            file.delete(); // recreate the file
        }

        // copy file
        URLConnection urlConn = srcURL.openConnection();
        InputStream is = urlConn.getInputStream();
        try {
            InstallerUtils.writeFile(file, is);
        } finally {
            is.close();
        }
    }

	@Override
	public void register() throws Exception {
		LOG.entering("register()");

		if(OSDetector.isWindows()) {
		    String appDataDir = System.getenv().get(APPDATA);

            String dstDirPath = appDataDir + "\\Five9\\Integrations";
            // The resource is looked up through the UninstallerRegistrar class loader.
            URL iconUrl = UninstallerRegistrar.class.getClassLoader().getResource(
                    OSDetector.isWin8() ? RESOURCE_ICON_URL_WIN81 : RESOURCE_ICON_URL);

            // install files
            installFile( "five9.ico", dstDirPath, iconUrl );
		}

    	// This runs on every platform after the icon copy, so an exception from installFile leaves
    	// startup unconfigured.
    	initializeWebServicesStartUp();

		LOG.exiting("register()");
	}

	@Override
	public void unregister() throws Exception {
		LOG.entering("unregister()");
		
		// The icon copied by register() is not removed here.
		autoStartManager.enableStartUp(false);
	}

	@Override
	public String getName() {
		return "Five9 CTI Web Services Autorun Installer";
	}

}
