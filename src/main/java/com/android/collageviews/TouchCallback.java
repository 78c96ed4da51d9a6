package com.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives each touch of a view through TouchListenerWrapper.
 */
public interface TouchCallback {
    /**
     * Called for every event of the gesture, from down through moves to up.
     */
    void callback(View view, MotionEvent touchEvent);
}
