package com.nd.android.pandareader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Opening and closing screens that may live inside a tab group ({@link AbstractActivityGroup}):
 * inside a group they are swapped in the group's content, on their own they are started and
 * finished as usual.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * The intent that opens the screen: with extras its running copy gets them through
     * onNewIntent; without, a tab group shows the copy it has (a tab switch keeps the shelf,
     * whose end signs the user out).
     */
    public static Intent createIntent(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /** Opens the screen in the caller's tab group, or as a new screen when the caller has none. */
    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        Activity parent = activity.getParent();
        if (parent instanceof AbstractActivityGroup) {
            ((AbstractActivityGroup) parent).launchActivity(cls, extras);
        } else {
            activity.startActivity(createIntent(activity, cls, extras));
        }
    }

    /** Closes the screen: inside a tab group it is destroyed there, else finished. */
    public static void destroy(Activity activity) {
        Activity parent = activity.getParent();
        if (parent instanceof ActivityGroup) {
            destroyActivity(((ActivityGroup) parent).getLocalActivityManager(), activity.getClass().getName());
        } else {
            activity.finish();
        }
    }

    /** Destroys the embedded screen with that id. */
    public static void destroyActivity(LocalActivityManager manager, String id) {
        manager.destroyActivity(id, true);
    }

    /** The slide-in of a screen opened from the shop. */
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
