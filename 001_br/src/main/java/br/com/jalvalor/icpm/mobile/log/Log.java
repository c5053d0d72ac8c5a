/*
 * Static logging front end: each level method compares its level with IcpmConstants.LOG_LEVEL and
 * returns early when that level is disabled. Otherwise it derives a tag from the caller and hands
 * the tag, message and throwable to a LogFactory. The factory is resolved lazily by CDI injection,
 * with DefaultLogFactory as the fallback. Injection is retried on later calls while the fallback
 * is in use, so a factory that becomes injectable later takes over.
 */
package br.com.jalvalor.icpm.mobile.log;

import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.platform.LogFactory;

public class Log {
    /**
     * Declaration order is the verbosity order isLogEnabled relies on, from OFF (least) to TRACE
     * (most); reordering the constants changes what prints.
     */
    public enum Level {
        OFF,
        ERROR,
        WARN,
        INFO,
        DEBUG,
        TRACE
    }

    public static final String DEFAULT_TAG = "ICPM";

    private static LogFactory _logFactory = null;

    /**
     * A level passes when it sits at or before the configured one: with LOG_LEVEL = INFO, ERROR
     * (ordinal 1) and WARN pass while DEBUG (4) and TRACE (5) are dropped, and LOG_LEVEL = OFF
     * drops every level method.
     */
    private static boolean isLogEnabled(Level level) {
        return level.compareTo(IcpmConstants.LOG_LEVEL) <= 0;
    }

    public static boolean isTraceEnabled() {
        return isLogEnabled(Level.TRACE);
    }

    public static void trace(Object caller, String message) {
        trace(caller, message, null);
    }

    public static void trace(Object caller, String message, Throwable nullableException) {
        if (!isTraceEnabled()) {
            return;
        }

        getLogFactory().printTraceMessage(getTag(caller), message, nullableException);
    }

    public static boolean isDebugEnabled() {
        return isLogEnabled(Level.DEBUG);
    }

    public static void debug(Object caller, String message) {
        debug(caller, message, null);
    }

    public static void debug(Object caller, String message, Throwable nullableException)  {
        if (!isDebugEnabled()) {
            return;
        }

        getLogFactory().printDebugMessage(getTag(caller), message, nullableException);
    }

    public static boolean isInfoEnabled() {
        return isLogEnabled(Level.INFO);
    }

    public static void info(Object caller, String message) {
        info(caller, message, null);
    }

    public static void info(Object caller, String message, Throwable nullableException)  {
        if (!isInfoEnabled()) {
            return;
        }

        getLogFactory().printInfoMessage(getTag(caller), message, nullableException);
    }

    public static boolean isWarnEnabled() {
        return isLogEnabled(Level.WARN);
    }

    public static void warn(Object caller, String message) {
        warn(caller, message, null);
    }

    public static void warn(Object caller, String message, Throwable nullableException)  {
        if (!isWarnEnabled()) {
            return;
        }

        getLogFactory().printWarnMessage(getTag(caller), message, nullableException);
    }

    public static boolean isErrorEnabled() {
        return isLogEnabled(Level.ERROR);
    }

    public static void error(Object caller, String message) {
        error(caller, message, null);
    }

    /**
     * e is dereferenced for its message before the level check, so it must be non-null even when
     * error logging is off.
     */
    public static void error(Object caller, Throwable e) {
        error(caller, e.getMessage(), e);
    }

    public static void error(Object caller, String message, Throwable e)  {
        if (!isErrorEnabled()) {
            return;
        }

        getLogFactory().printErrorMessage(getTag(caller), message, e);
    }

    /**
     * A Class argument gives its own name, so static code can pass a class literal; any other
     * object gives its runtime class name, and a null caller throws NullPointerException.
     */
    private static String getTag(Object caller) {
        Class<?> callerType = caller instanceof Class<?>
            ? (Class<?>) caller
            : caller.getClass();
        return callerType.getName();
    }

    private static LogFactory getLogFactory() {
        if (_logFactory == null) {
            try {
                // Injection failures are swallowed so that a failing injection cannot stop
                // logging; a null result also leads to the fallback below.
                _logFactory = CDI.inject(LogFactory.class);
            } catch (Exception e) { }

            if (_logFactory == null) {
                _logFactory = new DefaultLogFactory();
            }

            // Printed directly on the factory, bypassing the level check, so the choice is
            // announced on first resolution even when LOG_LEVEL is OFF.
            _logFactory.printDebugMessage(DEFAULT_TAG, "Using '" + _logFactory.getClass() + "' log factory.", null);
        } else if (_logFactory instanceof DefaultLogFactory) {
            // retry injection while still on the fallback factory
            try {
                // If this retry yields null, the fallback factory is kept.
                LogFactory injected = CDI.inject(LogFactory.class);
                if (injected != null) {
                    _logFactory = injected;
                }
            } catch (Exception e) { }
        }

        return _logFactory;
    }
}
