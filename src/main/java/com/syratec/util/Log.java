/*
 * Formats and emits method entry, exit and exception log lines for log4j loggers and LoggerInf
 * wrappers, turning arguments, collections, maps and arrays into bounded text. Every entering and
 * exiting overload funnels into a level-checked variant that builds the message with String.format
 * over the shared templates, so nothing is formatted when the level is disabled. How much of each
 * value is printed depends on the logger's effective level, not the message level: below DEBUG
 * everything verbatim; from DEBUG up strings are cut to 512 characters and filtered through the
 * replacements, and collections show at most 20 items at DEBUG or only their size above it.
 */
package com.syratec.util;

import com.syratec.util.logger.LoggerInf;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

public class Log {

    /**
     * Used by every overload that takes no Level, so plain entering/exiting calls appear only when
     * DEBUG is enabled.
     */
    public static final Level DEFAULT_LEVEL = Level.DEBUG;

    /**
     * Argument 1 is the class name, 2 the method name and 3 the pre-rendered value text; e.g.
     * PARAM_EXIT with ("Foo", "bar", "42") gives "RETURN: Foo.bar - 42". PARAM_ENTER has no
     * separator of its own because expandArray supplies " - [...]" or nothing.
     */
    public static final String SIMPLE = "%1$s.%2$s",
            PARAM = "%3$s",
            ENTER = " ENTRY: ",
            EXIT = "RETURN: ",
            SIMPLE_ENTER = ENTER + SIMPLE,
            SIMPLE_EXIT = EXIT + SIMPLE,
            PARAM_ENTER = ENTER + SIMPLE + PARAM,
            PARAM_EXIT = EXIT + SIMPLE + " - " + PARAM;

    private static final String SEPARATOR = ", ";
    private static final int DEFAULT_COLLECTION_LIMIT = 20;
    private static final int DEFAULT_STRING_LENGTH_LIMIT = 512;
    /**
     * Maps a regex pattern to its replacement text. ConcurrentHashMap lets threads register
     * entries while others log, but its iteration order is unspecified, so overlapping patterns
     * may apply in any order.
     */
    private static final Map<String, String> REPLACEMENTS = new ConcurrentHashMap<String, String>();

    /**
     * The pattern is a java.util.regex expression and the replacement may use $ group references;
     * adding the same pattern again overwrites its replacement.
     */
    public static void addReplacement(String pattern, String replacement) {
        REPLACEMENTS.put(pattern, replacement);
    }

    public static void removeReplacement(String pattern) {
        REPLACEMENTS.remove(pattern);
    }

    public static void entering(org.apache.log4j.Logger log, String className, String methodName, Object... params) {
        entering(log, DEFAULT_LEVEL, className, methodName, params);
    }

    public static void entering(LoggerInf log, String className, String methodName, Object... params) {
        entering(log, DEFAULT_LEVEL, className, methodName, params);
    }

    public static void entering(org.apache.log4j.Logger log, Class<?> cls, String methodName, Object... params) {
        entering(log, cls.getSimpleName(), methodName, params);
    }

    /**
     * isEnabledFor is checked first so argument rendering is skipped for dropped messages; params
     * are rendered at the logger's effective level, so a logger set to TRACE prints whole
     * collections even in a DEBUG-level entry line.
     */
    public static void entering(org.apache.log4j.Logger log, Level lvl, String className, String methodName, Object... params) {
        if (log.isEnabledFor(lvl)) {
            log.log(lvl, String.format(PARAM_ENTER, className, methodName, expandArray(params, log.getEffectiveLevel())));
        }
    }

    public static void entering(LoggerInf log, Level lvl, String className, String methodName, Object... params) {
        if (log.isEnabledFor(lvl)) {
            log.log(lvl, String.format(PARAM_ENTER, className, methodName, expandArray(params, log.getEffectiveLevel())));
        }
    }

    public static void entering(org.apache.log4j.Logger log, Level lvl, Class<?> cls, String methodName, Object... params) {
        entering(log, lvl, cls.getSimpleName(), methodName, params);
    }

    public static void exiting(org.apache.log4j.Logger log, String className, String methodName) {
        exiting(log, DEFAULT_LEVEL, className, methodName);
    }

    public static void exiting(LoggerInf log, String className, String methodName) {
        exiting(log, DEFAULT_LEVEL, className, methodName);
    }

    /**
     * Exit without a result prints only "RETURN: Class.method" through SIMPLE_EXIT.
     */
    public static void exiting(org.apache.log4j.Logger log, Level lvl, String className, String methodName) {
        if (log.isEnabledFor(lvl)) {
            log.log(lvl, String.format(SIMPLE_EXIT, className, methodName));
        }
    }

    public static void exiting(LoggerInf log, Level lvl, String className, String methodName) {
        if (log.isEnabledFor(lvl)) {
            log.log(lvl, String.format(SIMPLE_EXIT, className, methodName));
        }
    }

    public static void exiting(org.apache.log4j.Logger log, Class<?> cls, String methodName) {
        exiting(log, DEFAULT_LEVEL, cls.getSimpleName(), methodName);
    }

    public static void exiting(org.apache.log4j.Logger log, Class<?> cls, String methodName, Object result) {
        exiting(log, DEFAULT_LEVEL, cls.getSimpleName(), methodName, result);
    }

    public static void exiting(org.apache.log4j.Logger log, String className, String methodName, Object result) {
        exiting(log, DEFAULT_LEVEL, className, methodName, result);
    }

    public static void exiting(LoggerInf log, String className, String methodName, Object result) {
        exiting(log, DEFAULT_LEVEL, className, methodName, result);
    }

    /**
     * The result goes through objectToString directly, not expandArray, so it is not bracketed: a
     * two-item list at DEBUG prints "RETURN: Foo.bar - [SIZE=2; a, b]".
     */
    public static void exiting(org.apache.log4j.Logger log, Level lvl, String className, String methodName, Object result) {
        if (log.isEnabledFor(lvl)) {
            log.log(lvl, String.format(PARAM_EXIT, className, methodName, objectToString(result, log.getEffectiveLevel())));
        }
    }

    public static void exiting(LoggerInf log, Level lvl, String className, String methodName, Object result) {
        if (log.isEnabledFor(lvl)) {
            log.log(lvl, String.format(PARAM_EXIT, className, methodName, objectToString(result, log.getEffectiveLevel())));
        }
    }

    /**
     * A null class name targets the root logger; Level.toLevel falls back to DEBUG for an
     * unrecognised level name.
     */
    public static void setLevel(String className, String level) {
        org.apache.log4j.Logger logger = className == null ? org.apache.log4j.Logger.getRootLogger() : org.apache.log4j.Logger.getLogger(className);
        logger.setLevel(Level.toLevel(level));
    }

    public static void configureDefaultLogging(ClassLoader cl, String logName) {
        Logger.configureDefaultLogging(cl, logName);
    }

    /**
     * Return " - [object[0], object[1],...]", or "" for a null or empty array
     */
    public static String expandArray(Object[] array, Level lvl) {
        // Null and empty both give "", so a PARAM_ENTER line then ends right after the method
        // name.
        if (array == null || array.length == 0) {
            return "";
        }
        // E.g. {"x", null, 3} renders as " - [x, null, 3]"; a null element comes back from
        // objectToString as null and is appended as "null".
        final StringBuilder result = new StringBuilder(" - [");
        final int n = array.length;
        for (int i = 0; i < n; i++) {
            final String value = objectToString(array[i], lvl);
            if (i == 0) {
                result.append(value);
            } else {
                result.append(SEPARATOR).append(value);
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * Collections are summarised by collectionToString and a map by its entry set; everything
     * else, including arrays and null, goes to objectToString0, which returns null for null.
     */
    static String objectToString(Object obj, Level lvl) {
        if (obj instanceof Collection) {
            return collectionToString((Collection) obj, lvl);
        } else if (obj instanceof Map) {
            return collectionToString(((Map) obj).entrySet(), lvl);

        } else {
            return objectToString0(obj, lvl);
        }
    }

    /**
     * return as is when level is below debug; otherwise a string longer than DEFAULT_STRING_LENGTH_LIMIT
     * is cut to its first DEFAULT_STRING_LENGTH_LIMIT characters followed with '...',
     * and the registered replacements are applied
     */
    private static String objectToString0(Object obj, Level lvl) {
        String str = toString(obj);
        if (str == null)
            return null;
        // Below DEBUG (TRACE or ALL) the full text is returned and the replacements are not
        // applied.
        if (lvl.toInt() < Level.DEBUG.toInt()) {
            return str;
        }
        // A 600-character string becomes its first 512 characters plus "...", 515 in all;
        // truncation comes before replacement, so a pattern straddling the cut is not matched.
        if (str.length() > DEFAULT_STRING_LENGTH_LIMIT) {
            str = str.substring(0, DEFAULT_STRING_LENGTH_LIMIT) + "...";
        }
        for (Map.Entry<String, String> e : REPLACEMENTS.entrySet()) {
            str = str.replaceAll(e.getKey(), e.getValue());
        }
        return str;
    }

    static String collectionToString(Collection<?> items, Level lvl) {
        return collectionToString(items, DEFAULT_COLLECTION_LIMIT, lvl);
    }

    /**
     * Level below debug: all items
     * Level debug: at most collectionLimit items
     * Level above debug: count only
     * @return [SIZE=$size] label followed with string representations of the selected items
     */
    static String collectionToString(Collection<?> items, int collectionLimit, Level lvl) {
        if (items == null) {
            return null;
        }

        // limit stays 0 above DEBUG, so only the size is printed; the second test holds only for
        // DEBUG itself, because lower levels took the first branch.
        int limit = 0;
        if (lvl.toInt() < Level.DEBUG.toInt()) {
            limit = items.size();
        } else if (Level.DEBUG.isGreaterOrEqual(lvl)) {
            limit = Math.min(items.size(), collectionLimit);
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("[SIZE=").append(items.size());

        final Iterator<?> iter = items.iterator();
        // The "; " separator appears only if an item will follow, so an empty list prints
        // "[SIZE=0]" at any level.
        if (items.size() > 0 && limit > 0) {
            sb.append("; ");
        }
        for (int i = 0; i < limit && iter.hasNext(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            // Items recurse through objectToString, so a nested collection is limited by the same
            // level rule.
            sb.append(objectToString(iter.next(), lvl));
        }
        // With 25 items at DEBUG the output is "[SIZE=25; i1, ..., i20, ...]"; when limit is 0 the
        // size alone tells the count, so no marker is added.
        if (items.size() > limit && limit > 0) {
            sb.append(", ...");
        }
        sb.append("]");

        return sb.toString();
    }

    // *************************************
    // ** Error **
    // *************************************
    public static void error(org.apache.log4j.Logger log, Throwable e) {
        error(log, "", e);
    }

    public static void error(org.apache.log4j.Logger log, Level lvl, Throwable e) {
        error(log, lvl, "", e);
    }

    public static void error(org.apache.log4j.Logger log, String className, String methodName, Throwable e) {
        error(log, className + "." + methodName + ":", e);
    }

    /**
     * Without an explicit level, the throwable's stack trace is kept only when DEBUG is enabled
     * for this logger.
     */
    public static void error(org.apache.log4j.Logger log, String context, Throwable e) {
        error(log, Level.DEBUG, context, e);
    }

    /**
     * Always emits at ERROR whatever lvl is; lvl only chooses detail: enabled passes the throwable
     * itself, otherwise only its toString is appended, e.g. "ctx java.io.IOException: msg".
     */
    public static void error(org.apache.log4j.Logger log, Level lvl, String context, Throwable e) {
        if (log.isEnabledFor(lvl)) {
            log.error(context, e);
        } else {
            log.error(context + " " + e);
        }
    }

    // *************************************
    // ** Info **
    // *************************************
    public static void info(org.apache.log4j.Logger log, Level lvl, String context, Throwable e) {
        // Same detail rule as error, emitted at INFO.
        if (log.isEnabledFor(lvl)) {
            log.info(context, e);
        } else {
            log.info(context + " " + e);
        }
    }

    // *************************************
    // ** Other util methods **
    // *************************************
    public static String createInnerClassName(String outer, String inner) {
        // Builds a nested class's binary name, e.g. ("a.Outer", "Inner") gives "a.Outer$Inner",
        // the form Class.forName accepts.
        return outer + "$" + inner;
    }

    // ============================================
    // Private
    // ============================================
    final static String toString(Object obj) {
        // Arrays, primitive ones included, are rendered element by element instead of the
        // type@hash form of Object.toString.
        return obj == null ? null : obj.getClass().isArray() ? arrayToString(obj) : obj.toString();
    }

    /**
     * java.lang.reflect.Array reads any array type; nested arrays recurse through toString, so new
     * int[][]{{1,2},{3}} gives "[[1, 2], [3]]".
     */
    private final static String arrayToString(Object array) {
        final StringBuilder sb = new StringBuilder("[");
        final int size = Array.getLength(array);
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(toString(Array.get(array, i)));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Protected constructor: utility class.
     */
    protected Log() {
    }
}
