package com.nd.android.pandareaderlib.util;

import android.util.Log;

/**
 * The app's log. Each entry is tagged with the class and line that wrote it; a throwable is
 * logged with its stack trace.
 */
public final class Logger {

    private static final String TAG = "NdReader";

    private Logger() {
    }

    public static void debug(Object message) {
        write(Log.DEBUG, message);
    }

    public static void info(Object message) {
        write(Log.INFO, message);
    }

    public static void warn(Object message) {
        write(Log.WARN, message);
    }

    public static void error(Object message) {
        write(Log.ERROR, message);
    }

    /** Logs where it was called from: the calling method and line. */
    public static void trace() {
        write(Log.DEBUG, "trace");
    }

    /** Pushes out what the log has written so far. */
    public static void flush() {
        System.out.flush();
        System.err.flush();
    }

    private static void write(int priority, Object message) {
        String text;
        if (message instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) message);
        } else {
            text = String.valueOf(message);
        }
        Log.println(priority, TAG, caller() + " " + text);
    }

    /** "Class.method:line" of the first frame outside this class. */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement frame : stack) {
            if (!frame.getClassName().equals(Logger.class.getName())) {
                String cls = frame.getClassName();
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + frame.getMethodName() + ":" + frame.getLineNumber();
            }
        }
        return "";
    }
}
