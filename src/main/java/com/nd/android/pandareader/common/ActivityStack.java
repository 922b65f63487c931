package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ExistMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, the most recently resumed on top. A screen is pushed each time it
 * resumes (moving it to the top if it is already in) and removed when it is destroyed.
 */
public final class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    /** Index 0 is the top. */
    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    private static final List<Runnable> readyCallbacks = new ArrayList<Runnable>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /** Puts the screen on top; a screen already in the stack moves there. */
    public static void push(BaseActivity activity) {
        List<Runnable> ready;
        synchronized (activities) {
            activities.remove(activity);
            activities.add(0, activity);
            if (!isReady()) {
                return;
            }
            ready = new ArrayList<Runnable>(readyCallbacks);
            readyCallbacks.clear();
        }
        for (Runnable callback : ready) {
            callback.run();
        }
    }

    public static void remove(BaseActivity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /** Forgets all screens (they are not finished): a fresh start of the shelf begins a new stack. */
    public static void clearActivities() {
        synchronized (activities) {
            activities.clear();
        }
    }

    /** Takes the top screen off the stack and returns it, or null when empty. */
    public static BaseActivity popActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.remove(0);
        }
    }

    public static int size() {
        synchronized (activities) {
            return activities.size();
        }
    }

    /** The screen {@code index} places below the top (0 is the top), or null. */
    public static BaseActivity getActivity(int index) {
        synchronized (activities) {
            return index >= 0 && index < activities.size() ? activities.get(index) : null;
        }
    }

    /** The screen nearest the top that the matcher accepts, or null. */
    public static BaseActivity findActivity(ExistMatcher matcher) {
        synchronized (activities) {
            for (BaseActivity activity : activities) {
                if (matcher.match(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static boolean hasActivity(ExistMatcher matcher) {
        return findActivity(matcher) != null;
    }

    /** Whether one of the screens is resumed, i.e. the app is in front. */
    public static boolean hasActiveActivity() {
        synchronized (activities) {
            for (BaseActivity activity : activities) {
                if (activity.isEnable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the top screen is resumed and not finishing. */
    public static boolean isReady() {
        synchronized (activities) {
            if (activities.isEmpty()) {
                return false;
            }
            BaseActivity top = activities.get(0);
            return top.isEnable() && !top.isFinishing();
        }
    }

    /**
     * {@link #isReady()}; when not ready, the callback runs once a screen resumes and the stack
     * becomes ready.
     */
    public static boolean isReady(Runnable callback) {
        synchronized (activities) {
            if (isReady()) {
                return true;
            }
            readyCallbacks.add(callback);
            return false;
        }
    }
}
