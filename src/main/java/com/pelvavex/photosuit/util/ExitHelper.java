package com.pelvavex.photosuit.util;

import android.os.SystemClock;

/**
 * Back twice in quick succession leaves the launcher without the exit dialog.
 */
public class ExitHelper {

    private static final long INTERVAL = 2000;
    /**
     * Starts one interval back, so the first press after boot is never counted as quick.
     */
    private static long lastBackPress = -INTERVAL;

    /**
     * Counts a back press; true when the previous one came less than two seconds ago.
     */
    public static boolean canExit() {
        long now = SystemClock.elapsedRealtime();
        boolean quick = now - lastBackPress < INTERVAL;
        // A quick pair resets the clock, so a third press starts a new pair.
        lastBackPress = quick ? -INTERVAL : now;
        return quick;
    }
}
