package com.pelvavex.photosuit.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: messages by level, and exceptions, with the screen they came from when known.
 */
public class Logger {

    private static final String TAG = "PhotoSuit";

    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // The exception's own text is the message, and the stack trace follows.
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * Logs an exception with the context and the place it happened in.
     */
    public static void reportException(Context context, String where, Throwable e) {
        // A null context leaves only where. Otherwise the class's simple name and a space come
        // first.
        Log.e(TAG, (context == null ? "" : context.getClass().getSimpleName() + " ") + where, e);
    }
}
