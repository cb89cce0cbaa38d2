/*
 * Static helpers for this package. A class initializer decides once whether an external log4j
 * configuration is named by an environment variable, and which Program Files directory to use.
 * Lazily created Preferences nodes under the user root hold per-user settings, and
 * getCrmQueryParam reads one of them. File and stream helpers copy, read, drain and delete data;
 * regSvrEx builds on copyFile and ignoreInputSteam to run a bundled executable for a DLL. The URL
 * helpers append query parameters.
 */
package com.syratec.ws.agent;

import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.common.PathUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CTIUtils {

    private static final Logger LOG = Logger.getLogger(CTIUtils.class);
    /**
     * This flag is false only when the environment variable is unset. Both fallbacks keep the raw
     * value, so a value naming a missing file still counts as enabled.
     */
    public static final boolean IS_CUSTOM_LOG4J_CONF_ENABLED;
    public static final String PROGRAM_FILES_DIR;
    public static final String F9_CTI_ENABLE = "F9_CTI_ENABLE";
    public static final String LOG_CONF_FILE = "FIVE9_CTI_LOG4J_FILE";
    private static final String REGSVREX_FILE_NAME = "RegSvrEx.exe";

    private static Preferences userPrefs = null;
	private static Preferences appletPrefs = null;
	private static Preferences bridgePrefs = null;
    
    public static String getExternalLogConfig() {
    	return System.getenv(LOG_CONF_FILE);
    }
    

    /**
     * When the variable holds a URL whose path exists as a file, only that path is returned; for
     * example, file:/opt/conf/log4j.xml gives /opt/conf/log4j.xml. Any other value, including a
     * plain path that fails URL parsing, is returned unchanged, and null stays null.
     */
    public static String getExternalLogConfigPath() {
    	String fullConfigFileName = getExternalLogConfig();
    	URL configFileNameUrl = null;
    	String configFileName = null;
    	
        try {
        	configFileNameUrl = new URL(fullConfigFileName);
        	configFileName = configFileNameUrl.getPath();
        	
        	if (new File(configFileName).exists() == false){
        		configFileName = fullConfigFileName;
        	}
        } catch (Throwable th) {
        	configFileName = fullConfigFileName;
        }

        return configFileName;
    }

    static {
    	// This repeats the resolution in getExternalLogConfigPath, but only whether the result is
    	// null is kept.
    	String fullConfigFileName = getExternalLogConfig();
    	URL configFileNameUrl = null;
    	String configFileName = null;
    	
        try {
        	configFileNameUrl = new URL(fullConfigFileName);
        	configFileName = configFileNameUrl.getPath();
        	
        	if (new File(configFileName).exists() == false){
        		configFileName = fullConfigFileName;
        	}
        	
        } catch (Throwable th) {
        	configFileName = fullConfigFileName;
        }
        
        IS_CUSTOM_LOG4J_CONF_ENABLED = (configFileName != null);

        // If the environment variable is missing, the x86 directory is used when it exists;
        // otherwise the plain Program Files directory is used.
        String programFiles = System.getenv("ProgramFiles");
        if (programFiles == null) {
            programFiles = "C:\\Program Files (x86)";
            if (!new File(programFiles).isDirectory()) {
                programFiles = "C:\\Program Files";
            }
        }
        PROGRAM_FILES_DIR = programFiles;
        
    }

    /**
     * Each of these getters creates its node on the first call and returns the same instance
     * afterwards. Being synchronized, they stop two threads from both creating it.
     */
    public static synchronized Preferences getUserPrefs() {
        if (userPrefs == null) {
            userPrefs = Preferences.userRoot().node("com/five9/integrations/client/bridge/AgentBridgeApp");
        }
        return userPrefs;
	}
	
	public static synchronized Preferences getAppletPrefs() {
		if (appletPrefs == null) {
			appletPrefs = Preferences.userRoot().node("com/five9/integrations/client/applet/AgentBridgeApplet");
		}
		return appletPrefs;
	}
	
	public static synchronized Preferences getBridgePrefs() {
		if (bridgePrefs == null) {
			bridgePrefs = Preferences.userRoot().node("com/five9/integrations/client/bridge/AgentBridge");
		}
		return bridgePrefs;
	}
	
    // Deletes all files and subdirectories under dir, then the dir itself.
    // Returns the result of deleting the dir itself.
    public static boolean deleteDirectory(File path) {
    	LOG.trace("deleteDirectory("+ (path != null ? path.getName() : "null") + ")");
        if (path != null && path.exists()) {
        
            File[] files = path.listFiles();
            // Individual delete failures are ignored here. A child that stays behind makes the
            // final delete of the directory fail, so the return value shows whether the whole tree
            // went.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        // A null or missing path returns false.
        return (path != null && path.delete());
    }

    /**
     * Overwrites fullFileName and copies until read returns 0 or -1. The input stream is left
     * open; the file is closed on an error too.
     */
    public static void copyFile(InputStream is, String fullFileName) throws IOException {
    	LOG.trace("copyFile("+ is + ", " + fullFileName + ")");
    	
    	FileOutputStream output = new FileOutputStream(fullFileName);

		try {
			byte[] buffer = new byte[4096];

			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			output.close();
		}
    }
    
    /**
     * Calls RegSvrEx.exe with given parameters for given DLL when passing
     * registry related parameters - that allows to register DLL
     * from user profile
     * @param dll DLL to be registered
     * @param params Parameters to be passed to RegSvrEx.exe
     * regarding registry
     * @throws Exception If any failure occurs
     */
    public static void regSvrEx(String dll, String [] params) throws Exception {
    	// paramsStr is used only for the trace message. The command itself is passed as an
    	// argument array, so its parts need no quoting.
    	String paramsStr = "";
    	
    	for (String parameter : params){
    		paramsStr += " ";
    		paramsStr += parameter;
    	}
    	
    	LOG.trace("regSvrEx(" + dll + "," + paramsStr + ")");
    	
    	// The executable sits in a Softphone folder suffixed with the build version. It is
    	// extracted from the classpath only when missing, so an existing copy is reused.
    	String regSvrExPath = PathUtils.FIVE9_BASE_DIR + "\\Softphone" + Version.BUILD_SOFTPHONE + "\\" + REGSVREX_FILE_NAME;
    	
    	if (new File(regSvrExPath).exists() == false){
	    	ClassLoader classLoader = CTIUtils.class.getClassLoader();
	    	
	    	// copy RegSvrEx from the resources
	    	InputStream is = classLoader.getResourceAsStream(REGSVREX_FILE_NAME);
		    	
	    	try {
	    		copyFile(is, regSvrExPath);
	    	} finally {
	    		is.close();
	    	}
    	}

        // Passing envp replaces the child's whole environment, so the process sees only this one
        // variable.
        String[] envp = {"OAPERUSERTLIBREG=1"};

        ArrayList<String> args = new ArrayList<String>();
        
        // The argument order is executable, then params as given, then the DLL last; for example,
        // params {"-x"} with "a.dll" give [exe, -x, a.dll].
        args.add(regSvrExPath);
         
        for (String param : params){
        	args.add(param);
        }
        	
        args.add(dll);

        String[] cmd = args.toArray(new String[args.size()]);
        String strCmd = "Executing:";
        for(String arg : cmd) {
            strCmd += "\n\t" + arg;
        }
        Runtime run = Runtime.getRuntime();
        int processResult = 0;

        LOG.debug(strCmd);
        
        Process process = run.exec(cmd,envp);
        // Standard input is closed at once, so the child cannot wait on it.
        process.getOutputStream().close();
        // Both outputs are drained, the error output on its own thread, so a full pipe cannot
        // stop RegSvrEx.exe.
        final InputStream errorStream = process.getErrorStream();
        new Thread() {
            public void run() {
                ignoreInputSteam(errorStream);
            }
        }.start();
        ignoreInputSteam(process.getInputStream());

        processResult = process.waitFor();
        
        // Any non-zero exit code is turned into an Exception that carries the code.
        if (processResult != 0) {
            throw new Exception("RegSvrEx.exe error code = "+Integer.toString(processResult));
        }
    }

    /**
     * The F9_CTI_ENABLE value is hashed with MD5 as UTF-8 bytes, and the 16 digest bytes are
     * compared one by one with mode. An unset variable throws inside the try and yields false. A
     * mode shorter than 16 bytes also yields false, through a mismatch or an index error, and
     * bytes after the sixteenth are ignored.
     */
    public static boolean isModeEnabled(byte[] mode) {
        boolean equal = true;

        try
        {
            String value = System.getenv(F9_CTI_ENABLE);
            byte[] bytes = value.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);

            for(int idx = 0; idx < digest.length; idx++)
            {
                if(digest[idx] != mode[idx])
                {
                    equal = false;
                    break;
                }
            }
        } catch (Throwable e)
        {
            return false;
        }

        return equal;
    }

    /**
     * Reads the stream to its end and discards the text, so the stream gets closed by
     * readStreamAsString. Every error is swallowed.
     */
    public static void ignoreInputSteam(InputStream is)
    {
        try
        {
            readStreamAsString(is);
        } catch (Throwable e) {
        }
    }

    public static String readStreamAsString(InputStream srcStream) throws IOException {
        return readStreamAsString(srcStream, null);
    }

    /**
     * A null encoding means the platform default charset. Closing the reader also closes
     * srcStream, whether the read succeeds or fails.
     */
    public static String readStreamAsString(InputStream srcStream, String encoding) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        InputStreamReader inputStreamReader = null;

        if (encoding != null) {
            inputStreamReader = new InputStreamReader(srcStream, encoding);
        } else {
            inputStreamReader = new InputStreamReader(srcStream);
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);

        try {
            char[] buf = new char[1024];
            int numRead=0;
            while((numRead=reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }
        } finally {
            reader.close();
        }
        return fileData.toString();
    }

    public static byte[] readStreamAsBytes(InputStream srcStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads are done in chunks of 256 bytes.
        byte buffer[]=new byte[256];
        try {
            while(true) { 
                int readBytes = srcStream.read(buffer);
                // Stops on 0 as well as -1. srcStream is always closed, on an error too.
                if (readBytes <= 0) break;
                out.write(buffer, 0, readBytes);
            }
        } finally {
            srcStream.close();
        }
        return out.toByteArray(); 
    }
    
    public static String getCrmQueryParam() {
    	// The crm value is added without encoding. When it is unset, the string concatenation
    	// yields "crm=null".
    	return "crm=" + getBridgePrefs().get("crm", null);

    }
    
    public static String addQueryToUrl (String url, String query) {
    	try {
			// The URL's own query and fragment are kept as they are encoded; only the added query
			// is quoted.
			URI originUri = new URI(url);
			String newQuery = concatQuery(originUri.getRawQuery(), new URI(null, null, null, query, null).getRawQuery());
			String fragment = originUri.getRawFragment();
		
			return url.split("[?#]", 2)[0] + "?" + newQuery + (fragment == null ? "" : "#" + fragment);	
		} catch (URISyntaxException e) {
			LOG.error("Can't add query to URL: " + url, e);
			return url;
		}
    	
	}
    
    /**
     * An & is added only after a non-empty first query. So ("a=1", "") gives "a=1&", ("", "b=2")
     * gives "b=2", and two empty or null inputs give "".
     */
    public static String concatQuery (String query1, String query2) {
    	StringBuilder resultQuery = new StringBuilder();
    	
    	if (StringUtils.isNotEmpty(query1)) {
    		resultQuery.append(query1).append("&");
    	}
    	
    	if (StringUtils.isNotEmpty(query2)) {
    		resultQuery.append(query2);
    	}
    	
    	return resultQuery.toString();
	}
}
