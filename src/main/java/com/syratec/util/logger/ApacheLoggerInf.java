/*
 * Adapts a log4j Logger to LoggerInf so that wrappers such as PrefixedLogger can be stacked on top
 * of it. Each method passes its arguments straight to the held logger and returns that logger's
 * result. It keeps no state of its own and does no filtering or formatting, so level checks and
 * output follow whatever the log4j configuration sets for that logger.
 */
package com.syratec.util.logger;

import org.apache.log4j.Level;

/**
 * LoggerInf over an org.apache.log4j.Logger; every call is forwarded as it is.
 */
public class ApacheLoggerInf implements LoggerInf {

    /**
     * Every call goes to this one logger, which is fixed at construction and returned again by
     * getImpl.
     */
    private final org.apache.log4j.Logger impl;

    public ApacheLoggerInf(org.apache.log4j.Logger impl) {
        this.impl = impl;
    }

    @Override
    public boolean isEnabledFor(Level level) {
        return impl.isEnabledFor(level);
    }

    @Override
    public void log(Level level, Object message) {
        impl.log(level, message);
    }

    @Override
    public Level getEffectiveLevel() {
        return impl.getEffectiveLevel();
    }

    /**
     * Returns the wrapped log4j logger itself, so callers can reach log4j features that the
     * interface does not declare.
     */
    @Override
    public org.apache.log4j.Logger getImpl() {
        return impl;
    }

    @Override
    public boolean isDebugEnabled() {
        return impl.isDebugEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return impl.isTraceEnabled();
    }

    @Override
    public void trace(Object message) {
        impl.trace(message);
    }

    @Override
    public void trace(Object message, Throwable t) {
        impl.trace(message, t);
    }

    @Override
    public void debug(Object message) {
        impl.debug(message);
    }

    @Override
    public void debug(Object message, Throwable t) {
        impl.debug(message, t);
    }

    @Override
    public void info(Object message) {
        impl.info(message);
    }

    @Override
    public void info(Object message, Throwable t) {
        impl.info(message, t);
    }

    @Override
    public void warn(Object message) {
        impl.warn(message);
    }

    @Override
    public void warn(Object message, Throwable t) {
        impl.warn(message, t);
    }

    @Override
    public void error(Object message) {
        impl.error(message);
    }

    @Override
    public void error(Object message, Throwable t) {
        impl.error(message, t);
    }
}
