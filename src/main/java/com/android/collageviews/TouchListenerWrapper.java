package com.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * An OnTouchListener that hands each touch to a TouchCallback and keeps the gesture, so the
 * callback also gets its moves and its end.
 */
public class TouchListenerWrapper implements View.OnTouchListener {

    private final TouchCallback callback;

    public TouchListenerWrapper(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        callback.callback(view, event);
        // Returning true claims the gesture; with false the view would get nothing after the down.
        return true;
    }
}
