/*
 * Forwards every interfaces.Logger call unchanged to a delegate that a subclass supplies through
 * setLogger; until it is set, each call throws NullPointerException.
 */
package com.syratec.util;

public class LoggerDecorator implements com.syratec.util.interfaces.Logger {

    private com.syratec.util.interfaces.Logger logger;
    
    protected void setLogger(com.syratec.util.interfaces.Logger logger) {
        this.logger = logger;
    }
     
    @Override
    public org.jboss.logging.Logger getLogger() {
        return logger.getLogger();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * The varargs array is passed on as is, so the delegate receives the caller's arguments rather
     * than one nested array.
     */
    @Override
    public void debug(Object... args) {
        logger.debug(args);
    }

    @Override
    public void error(Object... args) {
        logger.error(args);
    }

    @Override
    public void fatal(Object... args) {
        logger.fatal(args);
    }

    @Override
    public void info(Object... args) {
        logger.info(args);
    }

    @Override
    public void trace(Object... args) {
        logger.trace(args);
    }

    @Override
    public void warn(Object... args) {
        logger.warn(args);
    }
    
    @Override
     public void setSubCompName(String name){
        logger.setSubCompName(name);
    }
    
}
