/*
 * Static helpers for an integration client that log chosen JVM system properties, route System.out
 * and System.err through log4j, turn on JAX-WS HTTP message dumping through system properties, and
 * build command strings for launching Java Web Start or a Windows program. The methods share no
 * state beyond the class logger and the global System settings they change.
 */
package com.syratec.integrations.client.common;

import com.syratec.util.Logger.Log4jOutputStream;

import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Utils class which contains useful methods.
 */
public class IntUtils {

    /** Class logger. */
    private static final Logger LOG = Logger.getLogger(IntUtils.class);

    /** Logging system information properties. */
    private static String[] loggingProperties = {"java.class.path", "java.home",
            "java.vendor", "java.vendor.url", "java.version",
            "os.arch", "os.name", "os.version", "path.separator",
            "user.dir", "user.home", "user.name", "user.timezone",
            "user.language"};

    /**
     * Output system info properties into log.
     */
    public static void logSysInfo() {
        Properties sysProps = System.getProperties();
        StringBuffer sb = new StringBuffer();
        for (String key : loggingProperties) {
            // A property that is not set is appended as the text null.
            sb.append(key).append("=").append(sysProps.getProperty(key)).append("\n");
        }
        LOG.info("System info: \n" + sb);
    }

    /**
     * Inits Java System.out / System.err loggers.
     */
    public static void configureJavaLogger() {
        Logger stdout = Logger.getLogger("STDOUT");
        Logger stderr = Logger.getLogger("STDERR");
        stdout.addAppender(new WriterAppender(new PatternLayout(), System.out));
        stderr.addAppender(new WriterAppender(new PatternLayout(), System.err));
        // From here on, anything printed to System.err is logged at ERROR and anything printed to
        // System.out at INFO.
        System.setErr(new PrintStream(new Log4jOutputStream(stderr, Level.ERROR)));
        System.setOut(new PrintStream(new Log4jOutputStream(stdout, Level.INFO)));
    }

    /**
     * Enable JBWS transport dump. It could be used for subsequent analysis of
     * SOAP interaction. Specific names of properties obtained from
     * com.sun.xml.ws.transport.http.client.HttpTransportPipe and
     * com.sun.xml.ws.transport.http.HttpAdapter classes.
     */
    public static void enableWSTransportDump() {
        LOG.trace("Enable ws.transport dump");
        System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "true");
        // Both the com.sun.xml.ws and com.sun.xml.internal.ws names are set, which covers the
        // standalone JAX-WS runtime and the copy bundled in the JDK.
        System.setProperty("com.sun.xml.internal.ws.transport.http.client.HttpTransportPipe.dump", "true");
        System.setProperty("com.sun.xml.ws.transport.http.HttpAdapter.dump", "true");
        System.setProperty("com.sun.xml.internal.ws.transport.http.HttpAdapter.dump", "true");
    }

    public static String getJavaWsCmd(String jnlp) {
        return getJavaWsCmd(null, jnlp);
    }

    /**
     * With args null or empty the result is javaws followed by the JNLP; for example, args
     * {"-verbose"} and "app.jnlp" give "javaws -verbose app.jnlp".
     */
    public static String getJavaWsCmd(String[] args, String jnlp) {
        StringBuilder result = new StringBuilder();
        result.append("javaws");
        if (args != null) {
            for (String arg : args) {
                result.append(" ").append(arg);
            }
        }
        result.append(" ").append(jnlp);
        return result.toString();
    }

    public static String getAppStartCommand(String command) {
        // Non-Windows systems are rejected before any path is built.
        if (!OSDetector.isWindows()) {
            throw new UnsupportedOperationException("Is not supported for non Windows OS.");
        }
        File system32 = new File(PathUtils.getWindowsSystemDir());
        File cmd = new File(system32, "cmd.exe");
        // For example, a system directory of C:\Windows\System32 and the command notepad give
        // "C:\Windows\System32\cmd.exe /C START notepad".
        return cmd.getAbsolutePath() + " /C START " + command;
    }

}
