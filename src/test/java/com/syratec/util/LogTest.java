/*
 * Tests the logging wrapper over log4j: entry and exit lines, value rendering that shortens by
 * level, masking replacements, default file logging with a cap on kept logs, and redirected
 * standard streams. capture attaches an in-memory appender with a "LEVEL message" layout to a
 * named log4j logger and remembers that logger. release removes those appenders and levels after
 * each test, so log4j's shared loggers do not carry them into other tests. Logger here is this
 * package's wrapper, and log4j's own Logger class is written fully qualified.
 */
package com.syratec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loggers changed by capture, so release can undo them.
     */
    private final List<org.apache.log4j.Logger> captured = new ArrayList<org.apache.log4j.Logger>();
    /**
     * One buffer shared by all captured loggers, so lines from different loggers appear in call
     * order.
     */
    private final StringWriter out = new StringWriter();

    /** Sends what the named log4j logger logs to out, one "LEVEL message" line an event. */
    private org.apache.log4j.Logger capture(String name, Level level) {
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(name);
        logger.setLevel(level);
        // Each call adds another appender; capturing the same name twice would write every event
        // twice.
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        captured.add(logger);
        return logger;
    }

    @After
    public void release() {
        for (org.apache.log4j.Logger logger : captured) {
            logger.removeAllAppenders();
            // A null level makes the logger inherit its level again.
            logger.setLevel(null);
        }
    }

    @Test
    public void loggerWritesEntryAndExitLines() {
        // DEBUG lets through the entry and return lines that the wrapper writes when no level is
        // given.
        capture(LogTest.class.getName(), Level.DEBUG);
        Logger log = new Logger(LogTest.class);
        log.entering("install", 1, "x");
        assertEquals("x", log.exitAndReturn("install", "x"));
        log.createSubLogger("[call 7] ").info("answered");
        // The entry line shows the simple class name, the method and the arguments as a list; the
        // return line shows the value; the sub-logger puts its prefix before the message.
        assertEquals("DEBUG  ENTRY: LogTest.install - [1, x]\nDEBUG RETURN: LogTest.install - x\nINFO [call 7] answered\n",
                out.toString());
    }

    @Test
    public void valuesAreRenderedByTheLoggersLevel() {
        // A list of 0 to 24, 25 items, longer than the DEBUG rendering shows.
        List<Integer> items = new ArrayList<Integer>();
        for (int i = 0; i < 25; i++) {
            items.add(i);
        }
        org.apache.log4j.Logger logger = capture(LogTest.class.getName(), Level.INFO);
        Logger log = new Logger(LogTest.class);
        // At INFO only the size is rendered: [[SIZE=25]].
        log.entering(Level.INFO, "m", items);
        assertTrue(out.toString(), out.toString().endsWith(" - [[SIZE=25]]\n"));
        logger.setLevel(Level.DEBUG);
        log.entering("m", items);
        // At DEBUG the list is cut after item 19, so 20 items, then "...".
        assertTrue(out.toString(), out.toString().endsWith("17, 18, 19, ...]]\n"));
        logger.setLevel(Level.TRACE);
        log.entering("m", items);
        // At TRACE all 25 items appear, ending with 23 and 24.
        assertTrue(out.toString(), out.toString().endsWith("23, 24]]\n"));

        logger.setLevel(Level.DEBUG);
        String text = String.join("", Collections.nCopies(600, "a"));
        // A 600-character string renders as 515 characters at DEBUG and stays whole at TRACE.
        assertEquals(515, Log.objectToString(text, Level.DEBUG).length());
        assertEquals(600, Log.objectToString(text, Level.TRACE).length());
        // Replacements are registered on the class and shared, so finally removes this one even if
        // the assertion fails.
        Logger.addReplacement("password=\\w+", "password=***");
        try {
            assertEquals("user=a password=***", Log.objectToString("user=a password=s3cret", Level.DEBUG));
        } finally {
            Logger.removeReplacement("password=\\w+");
        }
    }

    @Test
    public void defaultLoggingWritesToTheNamedFileAndKeepsTheAskedNumberOfLogs() throws Exception {
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        // The root appenders present before the call, so finally removes only the ones
        // configureDefaultLogging adds.
        List<?> before = Collections.list(root.getAllAppenders());
        File dir = tmp.newFolder("logs");
        File file = new File(dir, "app.log");
        // Six old logs whose modification times rise with the day, so day 1 is the oldest; with a
        // limit of 5, app.log plus days 3 to 6 remain, and days 1 and 2 are deleted.
        for (int day = 1; day <= 6; day++) {
            File old = new File(dir, "app.log.2026-01-0" + day);
            old.createNewFile();
            old.setLastModified(day * 86400000L);
        }
        Logger.configureDefaultLogging(getClass().getClassLoader(), dir.getPath(), "app.log", 5,
                new PatternLayout("%-5p - %m%n"));
        try {
            new Logger(LogTest.class).warn("written to the file");
            String text = "";
            // Polls up to 50 times at 100 ms, since the line may not reach the file at once.
            for (int i = 0; i < 50 && !text.contains("written to the file"); i++) {
                Thread.sleep(100);
                text = new String(Files.readAllBytes(file.toPath()));
            }
            // %-5p pads WARN to five characters, hence the two spaces before the dash.
            assertEquals("WARN  - written to the file\n", text);
            assertEquals("[app.log, app.log.2026-01-03, app.log.2026-01-04, app.log.2026-01-05, app.log.2026-01-06]",
                    new TreeSet<String>(Arrays.asList(dir.list())).toString());
        } finally {
            for (Object appender : Collections.list(root.getAllAppenders())) {
                if (!before.contains(appender)) {
                    // Closing the appender as well as removing it releases the log file.
                    root.removeAppender((Appender) appender);
                    ((Appender) appender).close();
                }
            }
        }
    }

    @Test
    public void redirectedStandardStreamsGoToTheirLoggers() {
        // The original streams are kept so finally can put them back after the redirect.
        PrintStream stdout = System.out, stderr = System.err;
        capture("STDOUT", Level.ALL);
        capture("STDERR", Level.ALL);
        Logger.redirectStdoutAndStderrToLog4j();
        try {
            System.out.print("printed");
            System.err.print("failed");
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        // Standard output is logged at INFO under STDOUT and standard error at ERROR under STDERR;
        // a print with no newline still yields one event.
        assertEquals("INFO printed\nERROR failed\n", out.toString());
    }
}
