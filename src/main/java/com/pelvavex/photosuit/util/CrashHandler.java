package com.pelvavex.photosuit.util;

import android.app.Activity;

/**
 * Logs an uncaught exception with the screen it happened on, then hands it to the handler that
 * was in place before (which ends the process as usual).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The screen whose class name goes into the crash log.
     */
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        // Read while this handler is not yet installed, so it is the handler in place before this
        // screen.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // a handler of an earlier launcher screen is passed over, so the chain does not grow
        this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.reportException(activity, "uncaught on " + thread.getName(), e);
        // With no earlier default handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
