/*
 * Implements auto-start on macOS by writing or deleting a launch-agent property list under the
 * user's Library/LaunchAgents folder. Enabling first records the flag, then fills a bundled
 * template by replacing its placeholder with the launch URL stored by setStartUpCommand. Disabling
 * records the flag and removes the file. Failures are logged and not rethrown, so the stored flag
 * may already have changed when the file work fails.
 */
package com.syratec.integrations.client.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Detector and controller of auto-start of the application for MACOSX
 * 
 */
class OSXAutoStartManager extends AutoStartManager {

    private static final Logger LOG = Logger.getLogger(OSXAutoStartManager.class);
    
    private static final String LAUNCH_FILENAME = System.getProperty("user.home") + "/Library/LaunchAgents/com.syratec.ctiwebservices.plist";
    private static final String URI_TO_JNLP_PLACEHOLDER = "URI_TO_JNLP";

    private static final String LAUNCHFILE_TEMPLATE = "resources/autostart/com.syratec.ctiwebservices.plist.template";
    
    @Override
    public void enableStartUp(boolean enable) {
        try {
            setLaunchOnStartUp(enable);
            
            if (enable) {
                createLaunchFile();
            } else {
                removeLaunchFile();
            }
        } catch (Exception e) {
            LOG.error("Exception caught during enableStartUp(" + enable + ")", e);
        }
    }

    /**
     * Read file stream into String
     * @param is InputStream to read
     * @return String with file contents 
     * @throws IOException 
     */
    private String readIntoString(InputStream is) throws IOException {
        // Reads in 1024-character chunks and appends only the count actually read, so a short
        // final read adds no stale characters; decoding uses the platform default charset.
        char [] buf = new char[1024];
        int read;
        
        InputStreamReader isr = new InputStreamReader(is);
        
        try {
            StringBuilder sb = new StringBuilder();
            while ((read = isr.read(buf)) != -1) {
                sb.append(buf, 0, read);
            }
            return sb.toString();
            
        } finally {
            // Closing the reader also closes the resource stream, even when reading throws.
            isr.close();
        }
    }
    
    /**
     * Create file for launching the app on startup
     * 
     * @throws Exception 
     */
    private void createLaunchFile() throws Exception {
        LOG.trace("createLaunchFile()");
        ClassLoader loader = OSXAutoStartManager.class.getClassLoader();
        String templateContents = readIntoString(loader.getResourceAsStream(LAUNCHFILE_TEMPLATE));
        
        // Only the first occurrence of the placeholder is replaced.
        int stubIndex = templateContents.indexOf(URI_TO_JNLP_PLACEHOLDER);

        String jnlp_url = Preferences.userRoot().node(PRODUCT_KEY_NAME).get(JNLP_KEYNAME, "");
        // The empty default stands for a missing key, so enabling fails unless setStartUpCommand
        // ran earlier.
        if (jnlp_url.isEmpty()) {
            throw new Exception("JNLP URL was not found in preferences. Verify that installation was OK.");
        }
        
        StringBuilder fileContents = new StringBuilder();
        fileContents.append(templateContents.substring(0, stubIndex));
        fileContents.append(jnlp_url);
        fileContents.append(templateContents.substring(stubIndex + URI_TO_JNLP_PLACEHOLDER.length()));
        
        File file = new File(LAUNCH_FILENAME);
        // Parent folders are created when the file is absent; an existing file is overwritten by
        // the writer below, not appended to.
        if (!file.isFile()) {
            LOG.trace("createLaunchFile(): " + LAUNCH_FILENAME + "does not exist");
            file.getParentFile().mkdirs();
            file.createNewFile();
        } 
        BufferedWriter output = new BufferedWriter(new FileWriter(file));
        
        output.write(fileContents.toString());
        output.close();
    }
    
    private void removeLaunchFile() throws IOException {
        LOG.trace("removeLaunchFile()");
        File myFile = new File(LAUNCH_FILENAME);
        // A missing file is not an error, so disabling twice is harmless.
        if (myFile.exists()) {
            myFile.delete();
        } 
    }   

}
