/*
 * Exercises the client utility classes: date conversion, javaws command building, system-property
 * handling, routing of log and console output, HTTP status requests, OS detection and time-zone
 * listing. Log output is checked by attaching a WriterAppender to named log4j loggers with capture
 * and detaching it with release. OS-specific paths are checked by running the nested Paths main in
 * a child JVM through Host, with os.name overridden.
 */
package com.syratec.integrations.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.syratec.jnlpinstaller.genericagent.Host;

import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared sink for every logger captured in one test. JUnit creates a new instance for each
     * test method, so it starts empty each time.
     */
    private final StringWriter out = new StringWriter();

    /**
     * Level.ALL with the "%p %m%n" layout turns each event into one "LEVEL message" line, so
     * assertions can match whole lines whatever the configured root level is.
     */
    private Logger capture(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setLevel(Level.ALL);
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        return logger;
    }

    /**
     * Removing the appenders and setting the level back to null makes the logger inherit its
     * parent's level again, so later tests see no leftover output.
     */
    private void release(Logger logger) {
        logger.removeAllAppenders();
        logger.setLevel(null);
    }

    @Test
    public void dateTimeConversionsAndParsing() {
        // 3,600,000 ms is one hour after the epoch, so in UTC it is expected to format as
        // "1970-01-01 01:00 am".
        assertEquals("1970-01-01 01:00 am", DateTimeUtils.convertDateTimeToUTC(3600000L, "yyyy-MM-dd hh:mm a"));
        // The expected text is formatted in the JVM's default zone, so this check holds whatever
        // time zone the build runs in.
        String local = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(3600000L));
        assertEquals(local, DateTimeUtils.convertUTCtoLocalTime("1970-01-01 01:00", "yyyy-MM-dd HH:mm"));
        // Unparseable input is expected to give an empty string rather than an exception.
        assertEquals("", DateTimeUtils.convertUTCtoLocalTime("not a date", "yyyy-MM-dd HH:mm"));

        // This value is a whole number of minutes (28,333,334 × 60,000 ms), so the round trip can
        // match exactly even through a format that keeps only minutes.
        long minute = 1700000040000L;
        assertEquals(minute, DateTimeUtils.parseDateTime(DateTimeUtils.convertDateTime(minute)));
        // A date with no time part is expected to be rejected with -1 rather than an exception.
        assertEquals(-1, DateTimeUtils.parseDateTime("2020-12-31"));
        assertTrue(DateTimeUtils.checkWorksheetDateFormat("12/31/2020 10:00"));
        assertFalse(DateTimeUtils.checkWorksheetDateFormat("2020-12-31"));
    }

    @Test
    public void intUtilsCommandsSystemInfoAndJavaLoggers() {
        // The command is expected to be "javaws", then any options, then the URL, joined by single
        // spaces.
        assertEquals("javaws https://h/a.jnlp", IntUtils.getJavaWsCmd("https://h/a.jnlp"));
        assertEquals("javaws -Xnosplash -wait https://h/a.jnlp", IntUtils.getJavaWsCmd(new String[]{"-Xnosplash", "-wait"}, "https://h/a.jnlp"));
        try {
            // Outside Windows, getAppStartCommand is expected to throw. This test therefore needs
            // a non-Windows build host, as the later Linux check also does.
            IntUtils.getAppStartCommand("javaws x");
            throw new AssertionError("a start command off Windows");
        } catch (UnsupportedOperationException expected) {
        }
        IntUtils.enableWSTransportDump();
        assertEquals("true", System.getProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump"));

        // The STDOUT and STDERR loggers are captured because configureJavaLogger is expected to
        // redirect System.out and System.err into them: a print to stdout should arrive as INFO
        // and one to stderr as ERROR.
        Logger intUtils = capture(IntUtils.class.getName());
        Logger stdout = capture("STDOUT");
        Logger stderr = capture("STDERR");
        // The original streams are saved so they can be put back in finally. Otherwise the
        // redirection would outlast this test and send later console output into log4j.
        PrintStream systemOut = System.out, systemErr = System.err;
        try {
            IntUtils.logSysInfo();
            IntUtils.configureJavaLogger();
            System.out.print("to stdout");
            System.err.print("to stderr");
        } finally {
            System.setOut(systemOut);
            System.setErr(systemErr);
            release(intUtils);
            release(stdout);
            release(stderr);
        }
        // logSysInfo is expected to log java.version as a name=value line of its own.
        assertTrue(out.toString(), out.toString().contains("\njava.version=" + System.getProperty("java.version") + "\n"));
        assertTrue(out.toString(), out.toString().endsWith("INFO to stdout\nERROR to stderr\n"));
    }

    @Test
    public void jnlpPropertiesAndArguments() {
        // copyJNLPParams is expected to copy each "JNLP."-prefixed property to the same name
        // without the prefix.
        System.setProperty("JNLP.five9.test.copied", "yes");
        JNLPUtils.copyJNLPParams();
        assertEquals("yes", System.getProperty("five9.test.copied"));

        // Each argument may be wrapped in double quotes and holds name=value pairs separated by
        // semicolons. Only the first "=" splits a pair, so "a=b=c" sets a to "b=c". A pair with an
        // empty name is skipped, and one with no "=" sets nothing.
        JNLPUtils.processJNLPArguments(new String[]{"\"five9.test.a=b=c;five9.test.x=y\"", "=skipped;five9.test.noValue"});
        assertEquals("b=c", System.getProperty("five9.test.a"));
        assertEquals("y", System.getProperty("five9.test.x"));
        assertEquals(null, System.getProperty("five9.test.noValue"));

        JNLPUtils.addPrpoperties(Collections.singletonMap("five9.test.added", "1"));
        assertEquals("1", System.getProperty("five9.test.added"));
    }

    @Test
    public void javascriptLoggingReachesTheNamedLevel() {
        Logger logger = capture(JavascriptLoggingUtils.class.getName());
        try {
            JavascriptLoggingUtils.log("warn", "a");
            JavascriptLoggingUtils.log("ERROR", "b");
            JavascriptLoggingUtils.log("Trace", "c");
            JavascriptLoggingUtils.log("debug", "d");
        } finally {
            release(logger);
        }
        assertEquals("WARN a\nERROR b\nTRACE c\nINFO d\n", out.toString());
    }

    @Test
    public void requestGetGivesTheStatusCode() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress. The handler
        // answers 204, and -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // requestGET is expected to return the status code as a string, not the body.
            assertEquals("204", NetUtils.requestGET("http://127.0.0.1:" + server.getAddress().getPort() + "/status"));
        } finally {
            server.stop(0);
        }
        // A malformed URL is expected to give an empty string rather than an exception.
        assertEquals("", NetUtils.requestGET("not a url"));
    }

    /** Prints the OS and path values of a faked OS, run in a child JVM. */
    public static class Paths {
        /**
         * Prints one value per line, so the parent test can split the output and check each line
         * by position.
         */
        public static void main(String[] args) {
            System.out.println(OSDetector.isWindows() + " " + OSDetector.isWin8() + " " + OSDetector.isMacOsx() + " " + OSDetector.isLinux());
            System.out.println(PathUtils.FIVE9_BASE_DIR);
            System.out.println(PathUtils.LOG_DIR_PATH);
            System.out.println(PathUtils.getWindowsSystemDir());
            System.out.println(IntInstallUtils.getProgramFolder());
        }
    }

    @Test
    public void osDetectorAndPathsOnTheFakedSystems() throws Exception {
        // os.version 6.2 is what the expected first line needs for isWin8 to be true. The SysWOW64
        // folder is created so that it can be reported as the system folder.
        Host windows = new Host(tmp.newFolder(), Host.WINDOWS).with("os.version", "6.2");
        windows.mkdir("windir/SysWOW64");
        File menu = Host.win(windows.profile, "\\Start Menu\\Programs");
        menu.mkdirs();
        // The child JVM may print other output first, so the comparison starts at the first "true
        // ".
        String out = windows.run(Paths.class);
        assertEquals("true true false false\n" + windows.appData + "/Five9\n" + windows.appData + "/Five9/Logs\n"
                + windows.windir + "/SysWOW64\n" + menu + "\\Five9\n", out.substring(out.indexOf("true ")));

        Host mac = new Host(tmp.newFolder(), Host.MAC);
        String[] lines = mac.run(Paths.class).split("\n");
        assertEquals("false false true false", lines[0]);
        // On macOS the base folder is expected under the home's Library/Application Support, and
        // the doubled slash is part of the expected path.
        assertEquals(mac.home + "/Library/Application Support//Five9", lines[1]);
        // Even on macOS, the program folder is expected to be the Windows-style Start Menu path
        // under APPDATA.
        assertEquals(mac.appData + "\\Microsoft\\Windows\\Start Menu\\Programs\\Five9", lines[4]);

        // These checks run in the test JVM itself with no override, so they expect a Linux build
        // host.
        assertTrue(OSDetector.isLinux());
        assertEquals(System.getProperty("user.home") + "/Five9", PathUtils.FIVE9_BASE_DIR);
    }

    @Test
    public void timezoneInfoListsEveryZoneByOffsetNowAndIn1970() {
        // With true the offsets are taken now, and with false as of 1970. The JSON names the
        // default zone as "local" and lists 84 zones in non-decreasing order of offset in minutes.
        JsonObject now = JsonParser.parseString(TimezoneUtils.getTimezoneInfo(true)).getAsJsonObject();
        assertEquals(TimeZone.getDefault().getID(), now.get("local").getAsString());
        JsonArray zones = now.getAsJsonArray("timezones");
        assertEquals(84, zones.size());
        for (int i = 1; i < zones.size(); i++) {
            assertTrue(zones.get(i - 1).getAsJsonObject().get("offset").getAsInt() <= zones.get(i).getAsJsonObject().get("offset").getAsInt());
        }
        String then = TimezoneUtils.getTimezoneInfo(false);
        // Offsets are in minutes: -210 is -3:30 and 330 is +5:30.
        assertTrue(then, then.contains("{\"id\":\"America/St_Johns\",\"name\":\"(GMT-03:30) Newfoundland\",\"offset\":-210}"));
        assertTrue(then, then.contains("{\"id\":\"Asia/Calcutta\",\"name\":\"(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi\",\"offset\":330}"));
        // somewhere in the world daylight saving is in force today
        assertNotEquals(then, TimezoneUtils.getTimezoneInfo(true));
    }
}
