package com.nd.android.pandareader.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * A "please wait" dialog over a screen while a task runs in the background. The dialog closes
 * when the task ends, or earlier by {@link #dismiss()} (from any thread).
 */
public final class Wait {

    private static ProgressDialog dialog;

    private Wait() {
    }

    /** Shows the dialog over the screen and runs the task on a worker thread. */
    public static void show(final Activity activity, final Runnable task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (Wait.class) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new ProgressDialog(activity);
                    dialog.setMessage(activity.getString(R.string.common_message_isLoading));
                    dialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    dismiss();
                }
            }
        }).start();
    }

    /** Closes the dialog if one is showing. */
    public static void dismiss() {
        final ProgressDialog shown;
        synchronized (Wait.class) {
            shown = dialog;
            dialog = null;
        }
        if (shown == null) {
            return;
        }
        Activity owner = shown.getOwnerActivity();
        Runnable close = new Runnable() {
            @Override
            public void run() {
                if (shown.isShowing()) {
                    shown.dismiss();
                }
            }
        };
        if (owner != null) {
            owner.runOnUiThread(close);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(close);
        }
    }
}
