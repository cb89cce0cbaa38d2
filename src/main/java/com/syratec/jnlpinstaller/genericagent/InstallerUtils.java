/*
 * Static helpers for the installer: downloading and writing files, expanding zip archives while
 * keeping each entry inside the target folder, deleting folders recursively, launching an external
 * process, showing modal Swing dialogs, and generating the log4j configuration. The two option
 * dialogs share messageBoxResult, which is written on the event dispatch thread and read by the
 * caller after invokeAndWait returns, so both dialogs are synchronized on the class.
 * configureLog4jLogger sets providerHost before using it to build the log file path.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.IntUtils;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.integrations.client.common.PathUtils;
import com.syratec.ual.launcher.Launcher;
import com.syratec.ual.launcher.Utils;
import com.syratec.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

public class InstallerUtils {

    private static final Logger LOG = new Logger(InstallerUtils.class);
    /**
     * Index chosen in the last option dialog; -1 means no answer, either because the dialog was
     * closed or because showing it failed.
     */
    private static int messageBoxResult;
    /**
     * Read as a comma-separated list; only the first entry, trimmed, is used.
     */
    private static final String PROVIDER_HOSTS_PROP = "five9.provider.hosts";

    /**
     * Each call adds another hook thread, so Launcher.started runs once per call when the JVM
     * shuts down, including on System.exit.
     */
    public static void setupShutdownHook() {
        LOG.entering("setupShutdownHook");
        Thread thread = new Thread("Installer Shutdown Hook") {

            @Override
            public void run() {
                Launcher.started();
            }
        };
        Runtime.getRuntime().addShutdownHook(thread);
    }

    /**
     * Builds the launch command from the URL in the system property and starts it without waiting
     * for it or reading its output. Any exception is logged and reported to the user with the
     * missing-runtime dialog.
     */
    public static void startWebserviceAgentBridge() {
        LOG.entering(Level.TRACE, "startWebserviceAgentBridge");
        try {
            String urlPropertyName = "five9.toolbars.webserviceagentbridge";
            String webserviceURL = System.getProperty(urlPropertyName);
            String cmd = IntUtils.getJavaWsCmd(webserviceURL);
            LOG.trace("Executing: " + cmd);
            Runtime.getRuntime().exec(cmd);
        } catch (Exception ex) {
            LOG.error("Error starting Five9 CTI Web Services:", ex);
            showErrorMessageBox(Messages.JRE_CANNOT_BE_FOUND, Messages.INSTALLER_DIALOG_TITLE);
        }
    }

    /**
     * Copies the stream into outfile in 4096-byte chunks until read reports end of stream,
     * replacing any existing file. Only the output stream is closed here; the caller owns and
     * closes is.
     */
    public static void writeFile(File outfile, InputStream is) throws IOException {
        LOG.entering(Level.TRACE, "writeFile", new Object[]{outfile.getAbsolutePath(), is});
        FileOutputStream fos = new FileOutputStream(outfile);
        try {
            byte[] buf = new byte[4096];
            int len;

            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Downloads sourceFileURL into pkgLocation/pkgName, creating the folder first. The mkdirs
     * result is ignored, so a folder that can't be created surfaces as an IOException when the
     * file is opened. Any IOException is logged and returns false; other exceptions propagate.
     */
    public static boolean installJar(String pkgName, String pkgLocation, String sourceFileURL) {
        LOG.entering(Level.TRACE, "installJar", new Object[]{pkgName, pkgLocation, sourceFileURL});
        File libDir = new File(pkgLocation);
        if (!libDir.exists()) {
            libDir.mkdirs();
        }
        File jarFile = new File(libDir, pkgName);
        try {
            // Create connection to the file
            URLConnection jarConn = Utils.getSecureConnection(sourceFileURL);

            // Get an input stream to the jar.
            InputStream is = jarConn.getInputStream();
            // The inner finally closes the download stream even when writing fails, before the
            // outer catch turns the error into false.
            try {
                writeFile(jarFile, is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            LOG.error("Exception caught during ", e);
            return false;
        }
        return true;
    }

    /**
     * Extracts each entry below expandLocation. Directory entries only create folders; file
     * entries get their parent folders created and are then written with writeFile, overwriting
     * existing files. Each path goes through resolveZipEntry first, so an escaping entry aborts
     * with an IOException after the earlier entries have already been written. The archive is
     * closed before the optional delete.
     */
    public static void expandZip(String jarFileName, String expandLocation, boolean deleteAfter) throws IOException {
        LOG.entering(Level.TRACE, "expandZip", new Object[]{jarFileName, expandLocation, deleteAfter});
        ZipFile jarFile = new ZipFile(jarFileName);

        // Extract zip files from the jar.
        Enumeration<? extends ZipEntry> enumer = jarFile.entries();

        File expLoc = new File(expandLocation);

        try {
            while (enumer.hasMoreElements()) {
                ZipEntry jarEntry = enumer.nextElement();

                if (jarEntry.isDirectory()) {
                    // Need to create the dirctory and not extract a file.
                    File f = resolveZipEntry(expLoc, jarEntry.getName());

                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    continue;
                }

                File outputFile = resolveZipEntry(expLoc, jarEntry.getName());
                File parentFile = outputFile.getParentFile();

                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                InputStream is = jarFile.getInputStream(jarEntry);

                try {
                    writeFile(outputFile, is);
                } finally {
                    is.close();
                }
            }
        } finally {
            jarFile.close();
        }
        jarFile = null;

        // The delete result is not checked; a warning is logged only when the file doesn't exist.
        if (deleteAfter) {
            File f = new File(jarFileName);
            if (f.exists()) {
                f.delete();
            } else {
                LOG.warn("Can't delete file '" + jarFileName + "'!");
            }
        }
    }

    /**
     * Returns baseDir/entryName after checking that its canonical path is the base itself or lies
     * below it; canonical paths resolve '..' and symbolic links. The separator is appended to the
     * prefix so that a sibling such as /opt/appx isn't accepted as inside /opt/app. Example: with
     * base /opt/app, entry ../etc/x resolves to /opt/etc/x, fails both tests and throws.
     */
    private static File resolveZipEntry(File baseDir, String entryName) throws IOException {
        File entryFile = new File(baseDir, entryName);
        String basePath = new File(baseDir, "").getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Zip entry '" + entryName + "' is outside of the target directory");
        }
        return entryFile;
    }

    /**
     * Deletes children depth-first and ignores their individual results, then returns whether path
     * itself was deleted. That is false if anything beneath it remained, and also when path is
     * null or doesn't exist.
     */
    public static boolean deleteDirectory(File path) {
        LOG.entering(Level.TRACE, "deleteDirectory", new Object[]{path});
        if (path != null && path.exists()) {
            for (File file : path.listFiles()) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        //ignore it - that's quite normal situation - we may not have write permissions for files that are useless anyway
                    }
                }
            }

            return path.delete();
        } else {
            return false;
        }
    }

    /**
     * True only for Retry at index 0; Skip, closing the dialog (-1) or a failed dialog all count
     * as skip.
     */
    public static boolean retrySkipMessageBox(String title, String message) {
        return errorMessageBox(title, message, new Object[]{"Retry", "Skip"}) == 0;
    }

    /**
     * Calls toString on each element and puts the delimiter only between elements, e.g. {1, 2, 3}
     * with ", " gives "1, 2, 3"; a null array gives an empty string.
     */
    public static String join(Object[] data, String delimiter) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (int idx = 0; idx < data.length; ++idx) {
                sb.append(data[idx].toString());
                if (idx != data.length - 1) {
                    sb.append(delimiter);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Shows an information dialog with the given buttons, first one preselected, on the event
     * dispatch thread and blocks until it is answered; returns the chosen index or -1. buttons
     * must be non-empty, and the caller must not be on the event dispatch thread, where
     * invokeAndWait throws an Error.
     */
    public static synchronized int messageBox(final String title, final String message, final Object[] buttons) {
        LOG.trace("errorMessageBox(" + title + ", [" + join(buttons, "], ") + ")");
        try {
            // Reset first so that a failed or interrupted call returns -1 instead of the previous
            // dialog's answer.
            messageBoxResult = -1;
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    messageBoxResult = JOptionPane.showOptionDialog(null,
                                                                    message, title, JOptionPane.YES_NO_OPTION,
                                                                    JOptionPane.INFORMATION_MESSAGE,
                                                                    null,
                                                                    buttons,
                                                                    buttons[0]);
                    // JOptionPane returns -1 when the dialog is closed without a button, so only
                    // in-range indexes are looked up.
                    if (messageBoxResult >= 0 && messageBoxResult < buttons.length) {
                        LOG.trace("Button pressed: " + buttons[messageBoxResult]);
                    } else {
                        LOG.trace("Button pressed: index=" + messageBoxResult);
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            LOG.error("Exception caught during messageBox");
        } catch (InterruptedException e) {
            LOG.warn("Message box interrupted!");
        }
        return messageBoxResult;
    }

    /**
     * Same flow as messageBox but with an error icon. It shares messageBoxResult and the class
     * lock with messageBox, so the two never run at once.
     */
    public static synchronized int errorMessageBox(final String title, final String message, final Object[] buttons) {
        LOG.trace("errorMessageBox(" + title + ", " + message + ", [" + join(buttons, "], ") + ")");
        try {
            messageBoxResult = -1;
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {

                    messageBoxResult = JOptionPane.showOptionDialog(null,
                                                                    message, title, JOptionPane.YES_NO_OPTION,
                                                                    JOptionPane.ERROR_MESSAGE,
                                                                    null,
                                                                    buttons,
                                                                    buttons[0]);
                    if (messageBoxResult >= 0 && messageBoxResult < buttons.length) {
                        LOG.trace("Button pressed: " + buttons[messageBoxResult]);
                    } else {
                        LOG.trace("Button pressed: index=" + messageBoxResult);
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            LOG.error("Exception caught during messageBox");
        } catch (InterruptedException e) {
            LOG.warn("Message box interrupted!");
        }
        return messageBoxResult;
    }
    /**
     * Provider host used as a folder name in the log file path; set by configureLog4jLogger.
     */
    private static String providerHost = "";
    private final static String INSTALL_LOG = "webagent_install.log";
    private final static String LOG4J_CONFIG = "log4j.properties";
    private final static String LOG4J_RESOURCE = "log4j.template";

    /**
     * True when any line of the existing file starts with the listed stdout pattern, which makes
     * configureLog4jLogger regenerate the file. An unreadable file gives false after logging, so
     * the file is kept.
     */
    private static boolean needUpdateLog4JProperties(String log4jLocation) {
        boolean result = false;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(log4jLocation));
            try {
                String line = reader.readLine();
                while (line != null) {
                    if (line.startsWith("log4j.appender.stdout.layout.ConversionPattern=%5p [%t] %c - %m%n")) {
                        result = true;
                    }
                    line = reader.readLine();
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ex) {
            LOG.error("Error needUpdateLog4JProperties:", ex);
        }
        return result;
    }

    /**
     * Takes the provider host from the first property entry, so " a.example, b.example" gives
     * "a.example"; a missing property throws inside the try, and the fallback host is used. Then
     * writes base/Integrations/log4j.properties from the classpath template when the file is
     * absent or outdated, and configures log4j from it. Any failure configures log4j straight from
     * the template, whose log file line is not rewritten.
     */
    public static void configureLog4jLogger() {
        LOG.info("configureLog4jLogger()");
        try {
            String[] split = System.getProperty(PROVIDER_HOSTS_PROP).split(",");
            providerHost = split[0].trim();
        } catch (Exception ex) {
            providerHost = "unknown-host.example";
            LOG.error("Error reading providers ('" + PROVIDER_HOSTS_PROP + "' property), using " + providerHost, ex);
        }
        ClassLoader classLoader = InstallerUtils.class.getClassLoader();
        try {
            StringBuilder sb = new StringBuilder();
            // The regex matches one backslash, so C:\Data becomes C:/Data; forward slashes matter
            // because java.util.Properties reads a backslash as an escape.
            sb.append(PathUtils.FIVE9_BASE_DIR.replaceAll("\\\\", "/"));
            sb.append("/Integrations/");
            File dir = new File(sb.toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            sb.append(LOG4J_CONFIG);
            String log4jproperties = sb.toString();
            File destinationFile = new File(log4jproperties);
            boolean exists = destinationFile.exists();
            boolean needUpdate = false;
            if (exists) {
                needUpdate = needUpdateLog4JProperties(log4jproperties);
            }
            if (!exists || needUpdate) {
                LOG.info("Creating log4j properties file path: " + log4jproperties);
                // A missing template makes the reader constructor throw, which lands in the outer
                // catch and its fallback configuration.
                InputStream is = classLoader.getResourceAsStream(LOG4J_RESOURCE);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                BufferedWriter writer = new BufferedWriter(new FileWriter(destinationFile));
                try {
                    String line = reader.readLine();
                    while (line != null) {
                        // Only the R.File line is rewritten, to
                        // base/Logs/<providerHost>/webagent_install.log; every other template line
                        // is copied unchanged with a \n line ending.
                        if (line.startsWith("log4j.appender.R.File=")) {
                            line = "log4j.appender.R.File=" + PathUtils.FIVE9_BASE_DIR.replaceAll("\\\\", "/") + "/Logs/"
                                    + providerHost + "/" + INSTALL_LOG;
                        }
                        writer.write(line);
                        writer.write('\n');
                        line = reader.readLine();
                    }
                    writer.flush();
                } finally {
                    writer.close();
                    reader.close();
                }
            }
            LOG.info("Using configuration file for log4j: " + log4jproperties);
            org.apache.log4j.PropertyConfigurator.configure(log4jproperties);
        } catch (Exception ex) {
            LOG.error("Error initializing log4j", ex);
            org.apache.log4j.PropertyConfigurator.configure(classLoader.getResource(LOG4J_RESOURCE));
        }
    }

    /**
     * Shows a single-button error dialog on the event dispatch thread and blocks until it is
     * dismissed. It stores no result, so unlike the option dialogs it needs no lock.
     */
    public static void showErrorMessageBox(final String msg, final String caption) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    LOG.info("Error message shown: " + msg);
                    JOptionPane.showMessageDialog(null, msg, caption, JOptionPane.ERROR_MESSAGE);
                }
            });
        } catch (InvocationTargetException ex) {
            LOG.error("Exception caught during messageBox");
        } catch (InterruptedException e) {
            LOG.warn("Message box interrupted!");
        }
    }
    /**
     * The 64-bit path goes through the Wow6432Node registry view. getChromeExtensionRegistryPath
     * picks it on 64-bit Windows and appends the extensions subkey and the id.
     */
    private static final String chromeExtensionsRegPath32 = "Software\\Google";
    private static final String chromeExtensionsRegPath64 = "Software\\Wow6432Node\\Google";

    public static String getChromeExtensionRegistryPath(String extensionId) {
        return ((OSDetector.is64bitWindows() ? chromeExtensionsRegPath64 : chromeExtensionsRegPath32) + "\\Chrome\\Extensions\\" + extensionId);
    }

    /**
     * Appends the platform separator after every folder, so the result always ends with one, e.g.
     * ("a", "b") gives a/b/ on Unix; with no arguments it returns an empty string.
     */
    public static String constructPath(String... folders) {
        StringBuilder buf = new StringBuilder();
        for (String folder : folders) {
            buf.append(folder);
            buf.append(File.separatorChar);
        }
        return buf.toString();
    }
}
