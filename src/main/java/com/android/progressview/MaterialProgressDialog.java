/*
 * Wraps a title-less Dialog whose only content is a 56 dp square loading indicator; run shows it
 * and ClosePD dismisses it, each checking isShowing first so repeated calls do nothing.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A busy dialog that shows a loading indicator until it is closed.
 */
public class MaterialProgressDialog {

    private final Dialog dialog;
    private final AVLoadingIndicatorView indicator;

    public MaterialProgressDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it; only ClosePD does.
        dialog.setCancelable(false);
        indicator = new AVLoadingIndicatorView(context);
        // E.g. density 2 gives 112 px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        dialog.setContentView(indicator, new android.view.ViewGroup.LayoutParams(size, size));
        // The window background is cleared so only the indicator shows, without a dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setLoaderColor(int color) {
        indicator.setIndicatorColor(color);
    }

    /** Shows the dialog. */
    public void run() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Closes the dialog. */
    public void ClosePD() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
