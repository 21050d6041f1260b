/*
 * Logging facade whose instance and static methods all have empty bodies, so no call produces any
 * output.
 */
package com.valbelix.beidanci.util;

public class Logger {
    private String tag = null;

    /**
     * Builds the tag from the bracketed simple class name, for example "[Word]" for Word.class.
     */
    public Logger(Class<?> tagClass) {
        tag = "[" + tagClass.getSimpleName() + "]";
    }

    public void logInfo(Object msg) {
    }

    public void logWarn(Object msg) {
    }

    public void logDebug(Object msg) {
    }

    public void logError(Object msg) {
    }

    public static void logInfo(String tag, Object msg) {
    }

    public static void logInfo(String tag, Object msg, Exception e) {
    }

    public static void logWarn(String tag, Object msg) {
    }

    public static void logWarn(String tag, Object msg, Exception e) {
    }

    public static void logDebug(String tag, Object msg) {
    }

    public static void logError(String tag, Object msg) {
    }

    public static void logError(String tag, Object msg, Exception e) {
    }
}
