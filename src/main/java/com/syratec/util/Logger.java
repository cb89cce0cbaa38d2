/*
 * Sets up process-wide log4j output and provides per-class logger objects with entry/exit tracing.
 * The configureDefaultLogging chain resolves a log file path (system property, then environment
 * variable, then a default under the application data directory) and attaches to the root logger
 * one AsyncAppender feeding a console appender and a daily rolling file appender, so every logger
 * shares that output. The MDC carries a process id set at configuration and an account id set
 * later, both printed by the pattern layout. Instances wrap a LoggerInf and the simple class name
 * and pass tracing calls to Log; Log4jOutputStream lets System.out and System.err be sent into
 * loggers.
 */
package com.syratec.util;

import com.syratec.util.logger.ApacheLoggerInf;
import com.syratec.util.logger.LoggerInf;
import com.syratec.util.logger.PrefixedLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class Logger {

    /**
     * Read first as a system property, then as an environment variable, to choose the log file
     * path.
     */
    public static final String LOG4J_LOGNAME = "log4j.log.name";
    private static final String MDC_ACCOUNT_ID = "account.id",
                                MDC_PROCESS_ID = "process.id",
                                LOG4J_CONFIGURATION = "log4j.configuration";
    /**
     * Prints ISO8601 time, level padded to 5, thread name padded or cut to 20 characters, the MDC
     * account and process ids (empty when unset), then the message.
     */
    private static final PatternLayout PATTERN_LAYOUT =
            new PatternLayout("%d{ISO8601} %-5p [%20.20t]%X{" + MDC_ACCOUNT_ID + "} %X{" + MDC_PROCESS_ID + "} - %m%n");
    /**
     * Used whenever a log name has no parent directory; it ends with a separator because FIVE9_DIR
     * does.
     */
    public static final String DEFAULT_DIR = LaunchUtils.FIVE9_DIR + "Logs" + File.separator;
    /**
     * Backup count handed to RollingDailyFileAppender by the shorter overloads.
     */
    private static final int MAX_BACKUP_INSTANCE = 3;
    
    public static void configureDefaultLogging(ClassLoader cl) {
        String logName = System.getProperty(LOG4J_LOGNAME);
        if(logName==null){
            // fall back to the environment
            logName = System.getenv(LOG4J_LOGNAME);
        }
        if(logName==null){
            logName = new File(DEFAULT_DIR, "five9.log").getPath();
            System.err.println("Log file name is not specified.\nLogging will be done to file: " + logName);
        }
        configureDefaultLogging(cl, logName);
    }
    public static void configureDefaultLogging(ClassLoader cl, String logName){
        File file = new File(logName);
        String parent = file.getParent();
        // "app.log" has no parent and lands in DEFAULT_DIR; "/var/x/app.log" splits into directory
        // "/var/x" and name "app.log".
        configureDefaultLogging(cl, parent==null ? DEFAULT_DIR : parent, parent==null ? logName : file.getName());
    }

    public static void configureDefaultLogging(ClassLoader cl, String logDir, String logName) {
        Logger.configureDefaultLogging(cl, logDir, logName, MAX_BACKUP_INSTANCE, PATTERN_LAYOUT);
    }
    
    public static void configureDefaultLogging(ClassLoader cl, String logDir, String logName, int maxBackupInstance, Layout layout){
        // Sets the log4j.appid system property on every call to a .log path built from the
        // five9.log.file.prefix property (empty if unset) and the current time to the millisecond.
        System.setProperty("log4j.appid", "c:/logs/" + System.getProperty("five9.log.file.prefix", "") + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS").format(new Date()) + ".log");

        {
           // MDC values are held per thread, so this sets the JVM runtime name only in the calling
           // thread's context.
           MDC.put(  
                MDC_PROCESS_ID,  
                 ManagementFactory.getRuntimeMXBean().getName()  
             );  
        }

        // An explicit log4j.configuration property is left alone; otherwise the same-named
        // environment variable is copied into the property and loaded as a properties URL, and a
        // malformed URL only prints a stack trace before the default setup below runs.
        if (System.getProperty(LOG4J_CONFIGURATION) == null) {
            String envLog4j = System.getenv(LOG4J_CONFIGURATION);
            if (envLog4j != null) {
                System.setProperty(LOG4J_CONFIGURATION, envLog4j);
                try {
                    PropertyConfigurator.configure(new URL(envLog4j));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
            // The first ConsoleAppender already on the root is detached and reused inside the
            // async appender, keeping its settings without printing each event twice; if none
            // exists a new one with an INFO threshold is made.
            ConsoleAppender consoleAppender = null;
            org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
            Enumeration<?> allAppenders = rootLogger.getAllAppenders();
            while(allAppenders.hasMoreElements()){
                Object appender = allAppenders.nextElement();
                if(appender instanceof ConsoleAppender){
                    consoleAppender = (ConsoleAppender)appender;
                    rootLogger.removeAppender((Appender)appender);
                    break;
                }
            }
            if(consoleAppender==null){
                consoleAppender = new ConsoleAppender(PATTERN_LAYOUT);
                consoleAppender.setThreshold(Level.INFO);
            }
            Exception exception = null;
            String logFileName = new File(logDir, logName).getPath(); 
            RollingDailyFileAppender fileAppender = null;
            // On failure a file with an ".error" suffix is tried instead (in DEFAULT_DIR when
            // logDir is null); if that also fails, fileAppender stays null and only the console is
            // used.
            try {
                fileAppender = new RollingDailyFileAppender(layout, logFileName, maxBackupInstance);
            } catch (Exception e) {
                System.err.println("Wrong Log file name:" + logFileName + " from "+logDir+";"+logName);
                e.printStackTrace();
                exception = e;
                String path = new File(logDir==null ? DEFAULT_DIR : logDir, (logName==null?"five9.log":logName)+ ".error").getPath();
                try {
                    fileAppender = new RollingDailyFileAppender(layout, path, maxBackupInstance);
                } catch (Exception e1) {
                    System.err.println("Wrong Log file name:" + path);
                    e1.printStackTrace();
                }
            }
        
            // Attached appenders receive events on AsyncAppender's dispatcher thread instead of
            // the logging thread.
            AsyncAppender asyncAppender = new AsyncAppender();
            asyncAppender.addAppender(consoleAppender);

            if (fileAppender != null) {
                asyncAppender.addAppender(fileAppender);
            }
            rootLogger.addAppender(asyncAppender);
            // The failure is logged through the just-attached appenders and then rethrown, so the
            // caller learns the name was rejected even though logging already works.
            if(exception!=null){
                Logger logger = new Logger(Logger.class);
                String error = "Wrong Log file name:" + logFileName + " from " + logDir + ";" + logName;
                logger.error(error, exception);
                throw new RuntimeException(error, exception);
            }

    }

    public static  void redirectStdoutAndStderrToLog4j(){
        // stderr goes to a logger named "STDERR" at ERROR and stdout to "STDOUT" at INFO.
        System.setErr(new PrintStream(new Log4jOutputStream(org.apache.log4j.Logger.getLogger("STDERR"), Level.ERROR)));
        System.setOut(new PrintStream(new Log4jOutputStream(org.apache.log4j.Logger.getLogger("STDOUT"), Level.INFO)));
    }

    public static void setAccountId(String id) {
        // The leading space separates the id from the thread bracket in the layout, which prints
        // nothing while no id is set.
        MDC.put(MDC_ACCOUNT_ID, " " + id);
    }

    /**
     * Registers the regex in Log's shared table, so it affects traced values of every logger.
     */
    public static void addReplacement(String pattern, String replacement) {
        com.syratec.util.Log.addReplacement(pattern, replacement);
    }

    public static void removeReplacement(String pattern) {
        com.syratec.util.Log.removeReplacement(pattern);
    }

    /**
     * Delegate that emits events; createSubLogger may wrap it in PrefixedLogger layers.
     */
    private final LoggerInf log;
    /**
     * Simple class name printed as the class part of ENTRY and RETURN lines.
     */
    private final String classname;

    public Logger(Class<?> cls) {
        // The log4j logger takes the fully qualified name so package-level settings in the log4j
        // hierarchy apply, while messages show only the simple name.
        this(new ApacheLoggerInf(org.apache.log4j.Logger.getLogger(cls.getName())), cls.getSimpleName());
    }

    private Logger(LoggerInf log, String className) {
        this.log = log;
        this.classname = className;
    }

    public Logger createSubLogger(Object prefix){
        // String.valueOf turns a null prefix into "null"; the class name is kept, and nesting
        // wraps the current delegate each time.
        return new Logger(new PrefixedLogger(log, String.valueOf(prefix)), classname);
    }

    public org.apache.log4j.Logger getImpl(){
        return log.getImpl();
    }

    public String getClassName() {
        return classname;
    }

    public void entering(String method, Object... args) {
        com.syratec.util.Log.entering(log, classname, method, args);
    }

    public void entering(Level level, String method, Object... args) {
        com.syratec.util.Log.entering(log, level, classname, method, args);
    }

    public void exiting(String method) {
        com.syratec.util.Log.exiting(log, classname, method);
    }

    public void exiting(Level level, String method) {
        com.syratec.util.Log.exiting(log, level, classname, method);
    }

    public void exiting(String method, Object result) {
        com.syratec.util.Log.exiting(log, classname, method, result);
    }

    public void exiting(Level level, String method, Object result) {
        com.syratec.util.Log.exiting(log, level, classname, method, result);
    }

    /**
     * Logs and returns in one statement, e.g. return log.exitAndReturn("find", item); the result
     * passes through unchanged.
     */
    public <Result> Result exitAndReturn(String method, Result result) {
        exiting(method, result);
        return result;
    }

    public <Result> Result exitAndReturn(Level level, String method, Result result) {
        exiting(level, method, result);
        return result;
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    public void trace(Object obj) {
        log.trace(obj);
    }

    public void trace(Object obj, Throwable t) {
        log.trace(obj, t);
    }

    public void debug(Throwable t) {
        log.debug("", t);
    }

    public void debug(Object obj) {
        log.debug(obj);
    }

    public void debug(Object obj, Throwable t) {
        log.debug(obj, t);
    }

    public void info(Throwable t) {
        log.info("", t);
    }

    public void info(Object obj) {
        log.info(obj);
    }

    public void info(Object obj, Throwable t) {
        log.info(obj, t);
    }

    public void warn(Throwable t) {
        log.warn("", t);
    }

    public void warn(Object obj) {
        log.warn(obj);
    }

    public void logAll(Object obj) {
        log.log(Level.ALL, obj);
    }

    public void warn(String context, Throwable e) {
        log.warn(context, e);
    }

    public void error(Throwable t) {
        log.error("", t);
    }

    public void error(Object obj) {
        log.error(obj);
    }

    public void error(String context, Throwable e) {
        log.error(context, e);
    }

    /**
     * Turns byte output into log events at one fixed level; nothing is buffered, so each write
     * call becomes its own event.
     */
    public static class Log4jOutputStream extends OutputStream {
        private final org.apache.log4j.Logger logger;
        private final Level level;

        public Log4jOutputStream(org.apache.log4j.Logger logger, Level level){
             this.logger = logger;
             this.level = level;
        }

        /**
         * Each byte other than CR or LF is logged as a separate one-character event; the char cast
         * reads a single byte, so multi-byte characters are split.
         */
        @Override
        public void write(int b) {
            if(b!='\r' && b!='\n'){
                logger.log(level, (char)b );
            }
        }

        /**
         * Bounds checks follow OutputStream's contract. A chunk that is only "\n" or "\r\n", as a
         * PrintStream may write after the text, is dropped to avoid blank events; other chunks are
         * decoded with the platform default charset and logged whole, trailing line break
         * included.
         */
        @Override
        public void write(byte[] b, int off, int len) {
            if (b == null) {
                throw new NullPointerException();
            } else if ((off < 0) || (off > b.length) || (len < 0) ||
                    ((off + len) > b.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if ((len == 0) ||
                    (len == 1 && b[off] == '\n') ||
                    (len == 2 && b[off] == '\r' && b[off + 1] == '\n')) {
                return;
            } else {
                logger.log(level, new String(b, off, len));
            }
        }

        /**
         * Goes through the checked variant; a null array fails on b.length with
         * NullPointerException.
         */
        @Override
        public void write(byte b[]) throws IOException {
            write(b, 0, b.length);
        }
        
        /**
         * close and flush defer to OutputStream, whose versions do nothing, since this stream
         * holds no state.
         */
        @Override
        public void close() throws IOException {
            super.close();
        }
        
        @Override
        public void flush() throws IOException {
            super.flush();
        }
    }
}
