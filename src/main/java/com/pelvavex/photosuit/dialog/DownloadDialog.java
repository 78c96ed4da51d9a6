/*
 * Builds a titled progress dialog in code and lets its owner drive it: attachTask hands over the
 * running task that Cancel should stop, and setProgress updates the bar and the percent text.
 * Because setProgress touches views, callers must run it on the UI thread.
 */
package com.pelvavex.photosuit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvavex.photosuit.R;

/**
 * Progress of a download in percent, with a Cancel button. Cancel closes the dialog, cancels the
 * task given to attachTask and tells the listener (true).
 */
public class DownloadDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView percent;
    private AsyncTask<?, ?, ?> task;

    public DownloadDialog(Context context, String title, final DialogCancelListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Padding of 16 density-independent pixels converted to physical pixels, e.g. 32 on a
        // density 2.0 screen.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar);
        percent = new TextView(context);
        layout.addView(percent);
        Button cancel = new Button(context);
        cancel.setText(R.string.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, so the listener is told even when no task was attached;
                // cancel(true) also interrupts the worker thread if it is running.
                dismiss();
                if (task != null) {
                    task.cancel(true);
                }
                if (listener != null) {
                    listener.responce(true);
                }
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    public void attachTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    /**
     * Percent done; a negative value (length unknown) shows a running bar without a number.
     */
    public void setProgress(int value) {
        // Example: -1 gives a running bar, progress 0 and empty text; 42 puts the bar at 42 of the
        // max 100 with the text 42 %.
        progressBar.setIndeterminate(value < 0);
        progressBar.setProgress(Math.max(0, value));
        percent.setText(value < 0 ? "" : value + " %");
    }
}
