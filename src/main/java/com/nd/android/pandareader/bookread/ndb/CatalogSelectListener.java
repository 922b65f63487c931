package com.nd.android.pandareader.bookread.ndb;

import android.content.DialogInterface;

/**
 * A chapter chosen in the chapter list: the reader jumps to the chapter's first page.
 */
final class CatalogSelectListener implements DialogInterface.OnClickListener {
    final ComicActivity activity;

    CatalogSelectListener(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.chapterOffsets != null && which >= 0 && which < activity.chapterOffsets.length) {
            activity.jumpHandler.sendMessage(activity.jumpHandler.obtainMessage(0,
                    activity.chapterOffsets[which], 0));
        }
    }
}
