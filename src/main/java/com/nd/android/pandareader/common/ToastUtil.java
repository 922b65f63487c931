package com.nd.android.pandareader.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;

/**
 * Short messages to the user. Callable from any thread: the toast is shown on the main thread.
 * One toast is reused, so a new message replaces the one on screen instead of queueing behind it.
 */
public final class ToastUtil {

    private static Handler handler;

    private static Toast toast;

    private ToastUtil() {
    }

    /** Binds the toasts to the main thread; called when the app or a top screen starts. */
    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void show(int resId) {
        post(text(resId), Toast.LENGTH_SHORT, -1);
    }

    public static void show(String text) {
        post(text, Toast.LENGTH_SHORT, -1);
    }

    /** The message placed with the given {@link Gravity} (centred for {@link Gravity#CENTER}). */
    public static void show(int resId, int gravity) {
        post(text(resId), Toast.LENGTH_SHORT, gravity);
    }

    /** The string resource formatted with the arguments. */
    public static void show(int resId, Object... formatArgs) {
        Context context = ApplicationInit.appContext;
        post(context == null ? null : context.getString(resId, formatArgs), Toast.LENGTH_SHORT, -1);
    }

    public static void showLong(int resId) {
        post(text(resId), Toast.LENGTH_LONG, -1);
    }

    private static String text(int resId) {
        Context context = ApplicationInit.appContext;
        return context == null ? null : context.getString(resId);
    }

    private static void post(final String text, final int duration, final int gravity) {
        final Context context = ApplicationInit.appContext;
        if (context == null || text == null) {
            return;
        }
        init();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (ToastUtil.class) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, text, duration);
                    if (gravity != -1) {
                        toast.setGravity(gravity, 0, 0);
                    }
                    toast.show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
