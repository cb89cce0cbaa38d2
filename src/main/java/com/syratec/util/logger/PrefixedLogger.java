/*
 * Decorates another LoggerInf, which may itself be a PrefixedLogger, so prefixes can stack, and
 * the innermost wrapper's prefix ends up leftmost. Calls that take a message build the prefixed
 * text and pass it on together with any Throwable, unchanged. Level queries, getEffectiveLevel and
 * getImpl go straight through.
 */
package com.syratec.util.logger;

import org.apache.log4j.Level;

/**
 * Puts a fixed prefix in front of every message it forwards to the wrapped logger; level checks
 * and getImpl are forwarded unchanged.
 */
public class PrefixedLogger implements LoggerInf {

    private final LoggerInf log;
    private final String prefix;

    public PrefixedLogger(LoggerInf log, String prefix) {
        this.log = log;
        this.prefix = prefix;
    }

    /**
     * Concatenation turns a non-String message into its toString text and a null into "null". For
     * example, prefix "[sync] " with message 42 gives "[sync] 42". The string is built before the
     * wrapped logger checks its level, so this work happens even for disabled levels.
     */
    private String prefixed(Object message) {
        return prefix + message;
    }

    @Override
    public boolean isEnabledFor(Level level) {
        return log.isEnabledFor(level);
    }

    @Override
    public void log(Level level, Object message) {
        log.log(level, prefixed(message));
    }

    @Override
    public Level getEffectiveLevel() {
        return log.getEffectiveLevel();
    }

    @Override
    public org.apache.log4j.Logger getImpl() {
        return log.getImpl();
    }

    @Override
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    @Override
    public void trace(Object message) {
        log.trace(prefixed(message));
    }

    @Override
    public void trace(Object message, Throwable t) {
        log.trace(prefixed(message), t);
    }

    @Override
    public void debug(Object message) {
        log.debug(prefixed(message));
    }

    @Override
    public void debug(Object message, Throwable t) {
        log.debug(prefixed(message), t);
    }

    @Override
    public void info(Object message) {
        log.info(prefixed(message));
    }

    @Override
    public void info(Object message, Throwable t) {
        log.info(prefixed(message), t);
    }

    @Override
    public void warn(Object message) {
        log.warn(prefixed(message));
    }

    @Override
    public void warn(Object message, Throwable t) {
        log.warn(prefixed(message), t);
    }

    @Override
    public void error(Object message) {
        log.error(prefixed(message));
    }

    @Override
    public void error(Object message, Throwable t) {
        log.error(prefixed(message), t);
    }
}
