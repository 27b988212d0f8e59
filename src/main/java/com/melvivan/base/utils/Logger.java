/*
 * Every public method, whatever its name, passes a level from android.util.Log and a tag to print,
 * which does all the work. print formats the text only in some cases, adds a trailing Throwable's
 * stack trace on new lines, and writes the result with Log.println. A null tag becomes the default
 * tag, and a null message is logged as "null".
 */
package com.melvivan.base.utils;

import android.util.Log;

/**
 * Log helper: each level takes a message alone, or a tag, a format and its arguments; a
 * Throwable given as the last argument is logged with its stack trace.
 */
public class Logger {

    private static final String DEFAULT_TAG = "utman";

    /**
     * The one-argument forms pass no arguments, so their text is never formatted and a '%' in it
     * is logged as it stands.
     */
    public static void v(String msg) { print(Log.VERBOSE, DEFAULT_TAG, msg); }
    public static void v(String tag, String fmt, Object... args) { print(Log.VERBOSE, tag, fmt, args); }
    public static void verbose(String msg) { print(Log.VERBOSE, DEFAULT_TAG, msg); }
    public static void verbose(String tag, String fmt, Object... args) { print(Log.VERBOSE, tag, fmt, args); }

    public static void d(String msg) { print(Log.DEBUG, DEFAULT_TAG, msg); }
    public static void d(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }
    public static void debug(String msg) { print(Log.DEBUG, DEFAULT_TAG, msg); }
    public static void debug(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }
    public static void log(String msg) { print(Log.DEBUG, DEFAULT_TAG, msg); }
    public static void log(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }
    public static void logFormat(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }
    public static void logFormatted(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }
    public static void printf(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }
    public static void logMessage(String msg) { print(Log.DEBUG, DEFAULT_TAG, msg); }
    public static void logMessage(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, fmt, args); }

    public static void i(String msg) { print(Log.INFO, DEFAULT_TAG, msg); }
    public static void i(String tag, String fmt, Object... args) { print(Log.INFO, tag, fmt, args); }
    public static void info(String msg) { print(Log.INFO, DEFAULT_TAG, msg); }
    public static void info(String tag, String fmt, Object... args) { print(Log.INFO, tag, fmt, args); }

    public static void w(String msg) { print(Log.WARN, DEFAULT_TAG, msg); }
    public static void w(String tag, String fmt, Object... args) { print(Log.WARN, tag, fmt, args); }
    public static void warn(String msg) { print(Log.WARN, DEFAULT_TAG, msg); }
    public static void warn(String tag, String fmt, Object... args) { print(Log.WARN, tag, fmt, args); }

    public static void e(String msg) { print(Log.ERROR, DEFAULT_TAG, msg); }
    public static void e(String tag, String fmt, Object... args) { print(Log.ERROR, tag, fmt, args); }
    public static void error(String msg) { print(Log.ERROR, DEFAULT_TAG, msg); }
    public static void error(String tag, String fmt, Object... args) { print(Log.ERROR, tag, fmt, args); }
    /**
     * The Throwable is moved to the end of args so that print finds it in last place and adds its
     * stack trace.
     */
    public static void error(String tag, Throwable t, String fmt, Object... args) {
        print(Log.ERROR, tag, fmt, append(args, t));
    }
    /**
     * msg is passed as the format with t as the only argument, so the text is not formatted: a
     * lone Throwable doesn't count as an argument.
     */
    public static void logException(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }

    private static Object[] append(Object[] args, Object last) {
        // Copies into an array one longer than args; for example, args ["a"] and t give ["a", t].
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = last;
        return all;
    }

    private static void print(int level, String tag, String fmt, Object... args) {
        String msg = String.valueOf(fmt);
        // The trailing Throwable is taken for the stack trace but stays in args; String.format
        // ignores extra arguments, so it doesn't disturb the format.
        Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        // Formats only with at least one argument besides that Throwable and a '%' in the text:
        // ("id %d", 5) gives "id 5", while a Throwable alone leaves the text unchanged.
        if (args.length > (t == null ? 0 : 1) && msg.contains("%")) {
            try {
                // A bad format, such as %d given a string, throws an IllegalFormatException, which
                // is a RuntimeException and is caught below.
                msg = String.format(msg, args);
            } catch (RuntimeException badFormat) {
                // the message is logged as written
            }
        }
        if (t != null) {
            // Example: "failed" with an IOException becomes "failed", a line break, then the trace
            // text that Log.getStackTraceString returns.
            msg += '\n' + Log.getStackTraceString(t);
        }
        // Log.println takes the priority as a number, so the VERBOSE to ERROR constants used above
        // pass straight through.
        Log.println(level, tag == null ? DEFAULT_TAG : tag, msg);
    }
}
