/*
 * Declares the log4j-shaped calls that one logger can forward to another, so that implementations
 * can be chained. Through such a chain, getImpl reaches the underlying log4j Logger.
 */
package com.syratec.util.logger;

import org.apache.log4j.Level;

/**
 * The logging calls that com.syratec.util.Logger and Log make on the logger they wrap.
 */
public interface LoggerInf {

    boolean isEnabledFor(Level level);

    void log(Level level, Object message);

    Level getEffectiveLevel();

    org.apache.log4j.Logger getImpl();

    boolean isDebugEnabled();

    boolean isTraceEnabled();

    void trace(Object message);

    void trace(Object message, Throwable t);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);
}
