package com.jalralin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalralin.instashou.R;

/**
 * The screen could not start (its layout or the native libraries failed): says so, and closing
 * the dialog finishes the activity.
 */
public class ErrorDialogHelper {
    private final Activity activity;

    public ErrorDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        DebugLog.log("ErrorDialogHelper", "cannot start " + activity.getClass().getSimpleName());
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.oom_tip)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            // no window to show it in: the activity ends all the same
            e.printStackTrace();
            activity.finish();
        }
    }
}
