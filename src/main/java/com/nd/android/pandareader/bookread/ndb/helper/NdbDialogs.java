package com.nd.android.pandareader.bookread.ndb.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The comic reader's dialogs.
 */
public final class NdbDialogs {
    private NdbDialogs() {
    }

    /** A message with one button that closes it. */
    public static void showMessage(Activity activity, String message) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.common_button_confirm, null).show();
    }

    /** The chapter names as a single-choice list with the given chapter checked. */
    public static void showChapterList(Activity activity, String[] chapterNames, int selected,
            DialogInterface.OnClickListener listener) {
        if (activity.isFinishing() || chapterNames == null) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.comic_chapter_list)
                .setSingleChoiceItems(chapterNames, selected, listener).show();
    }
}
