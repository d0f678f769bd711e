/*
 * Wraps a plain Dialog holding a ProgressBar for one activity. Callers call showDialog before a
 * request and hideDialog in both of its callbacks.
 */
package com.melvano.matki;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Non-cancelable spinner shown while a request runs.
 */
public class ViewDialog {

    public Activity activity;
    public Dialog dialog;

    public ViewDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        // For a finishing activity nothing is built, so dialog stays null and a later hideDialog
        // does nothing.
        if (activity.isFinishing()) return;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    /**
     * Safe to call more than once, and after the activity finished: a destroyed activity's window
     * is already gone, so dismissing then would throw.
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
