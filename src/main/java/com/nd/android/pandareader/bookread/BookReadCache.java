package com.nd.android.pandareader.bookread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Counts the time the app is in use, for the eye-strain reminder: while it runs (between an
 * activity's resume and pause) the time adds up, and when it reaches the limit chosen in the
 * settings the user is told to rest, the count starts again and the reader is asked to reset its
 * screen (isResetPending).
 */
public final class BookReadCache {
    /** Minutes of the eye-strain options (options_cumulate_time); option 0 is off. */
    private static final int[] LIMIT_MINUTES = {0, 30, 60, 120, 180};
    private static final long CHECK_INTERVAL = 60 * 1000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean running;
    private static long startedAt;
    private static long cumulated;
    private static boolean resetPending;

    private static final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkLimit();
            if (running) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    private BookReadCache() {
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    public static synchronized void start() {
        if (!running) {
            running = true;
            startedAt = SystemClock.elapsedRealtime();
            handler.postDelayed(check, CHECK_INTERVAL);
        }
    }

    public static synchronized void stop() {
        if (running) {
            cumulated += SystemClock.elapsedRealtime() - startedAt;
            running = false;
            handler.removeCallbacks(check);
        }
    }

    public static synchronized boolean isResetPending() {
        return resetPending;
    }

    public static synchronized void setResetPending(boolean pending) {
        resetPending = pending;
    }

    private static synchronized void checkLimit() {
        int option = SettingManager.getInstance().getEyeStrainOption();
        if (option <= 0 || option >= LIMIT_MINUTES.length) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long used = cumulated + (running ? now - startedAt : 0);
        if (used >= LIMIT_MINUTES[option] * 60 * 1000L) {
            cumulated = 0;
            startedAt = now;
            resetPending = true;
            Toast.makeText(ApplicationInit.appContext,
                    ApplicationInit.appContext.getString(R.string.eye_strain_hint, LIMIT_MINUTES[option]),
                    Toast.LENGTH_LONG).show();
        }
    }
}
