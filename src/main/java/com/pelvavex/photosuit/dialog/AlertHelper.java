package com.pelvavex.photosuit.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

/**
 * The screens' alerts and short messages.
 */
public class AlertHelper {

    /** Request code of the update page: the caller checks the server config again on return. */
    public static final int UPDATE_REQUEST = 111;

    /** The last alert shown, for isShowing and dismiss. */
    private AlertDialog dialog;

    public void showAlert(Activity activity, String message) {
        showAlert(activity, null, message);
    }

    public void showAlert(Activity activity, String title, String message) {
        // Nothing is shown on a finishing activity, because its window may already be going away.
        if (activity.isFinishing()) {
            return;
        }
        // This replaces the reference to an earlier alert without closing it, so isShowing and
        // dismiss only ever see the newest one.
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * An alert that can be made impossible to cancel, and whose OK can close the screen.
     */
    public void showAlert(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    /** Whether the last alert is still on screen. */
    public boolean isShowing() {
        // Returns false before the first alert and again once that alert is closed.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** A short message that goes by itself. */
    public void showMessage(Activity activity, String message) {
        // A toast. Unlike the alerts, it is not skipped when the activity is finishing.
        AppUtils.showToastViaApp(activity, message);
    }

    /**
     * Tells of a new version: 1 lets the user go on without it, 2 does not.
     */
    public void showUpdateDialog(final Activity activity, int updateApp, final String url) {
        if (activity.isFinishing()) {
            return;
        }
        // Only the value 2 makes the dialog impossible to cancel. Any other value, including 1,
        // gives an optional update. The dialog is not stored in the dialog field, so isShowing and
        // dismiss do not cover it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.update_title)
                .setMessage(R.string.update_message).setCancelable(updateApp != 2)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Started for a result so that returning from the page reaches
                            // onActivityResult with UPDATE_REQUEST. An unparsable URL or no app to
                            // open it is logged instead of thrown.
                            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), UPDATE_REQUEST);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
        // Without the Later button, a forced update leaves Update as the only way out.
        if (updateApp != 2) {
            builder.setNegativeButton(R.string.later, null);
        }
        builder.show();
    }

    /**
     * The storage permission was refused before: the user can grant it in the app's settings.
     */
    public void showPermissionAlert(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.permission_title).setMessage(R.string.permission_message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own page in the system settings, where the refused
                        // permission can be granted.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null).show();
    }
}
