package com.pelvavex.photosuit.api;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * A loopj response handler of an activity's request: the answer reaches the activity through
 * onSuccessResponce and onFailureResponce.
 */
public abstract class ActivityResponseHandler extends AsyncHttpResponseHandler {

    /**
     * The answer is delivered on the activity's main thread.
     */
    public ActivityResponseHandler(Activity activity) {
        // Passing the main looper makes loopj run onSuccess and onFailure on the UI thread, so
        // subclasses may touch the activity's views directly.
        super(activity.getMainLooper());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Passes everything on unchanged; this class adds only the thread choice made in the
        // constructor.
        onSuccessResponce(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailureResponce(statusCode, headers, responseBody, error);
    }

    public abstract void onSuccessResponce(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailureResponce(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
