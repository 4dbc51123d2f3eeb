/*
 * Routes app logging to android.util.Log at info, error and debug levels, under the caller's tag.
 */
package app.core.util;

import android.util.Log;

/**
 * The app's one logger, over android.util.Log.
 */
public class Logger {

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * With a throwable, its string form becomes the message and its stack trace is logged as well.
     */
    public static void log(String tag, Throwable throwable) {
        Log.i(tag, String.valueOf(throwable), throwable);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Gives the same output as logError; both names write at error level.
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
