package com.nd.android.pandareader.bookread.ndb;

import android.widget.SeekBar;

/**
 * The jump bar spans the current chapter: the label follows the thumb ("3/15"), and letting go
 * jumps to that page of the chapter.
 */
final class JumpSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ComicActivity activity;

    JumpSeekListener(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.jumpLabel.setText((progress + 1) + "/" + (seekBar.getMax() + 1));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int chapter = activity.currentChapterIndex();
        int startPage = chapter == -1 ? 0 : Math.max(0, activity.chapterOffsets[chapter]);
        activity.jumpHandler.sendMessage(activity.jumpHandler.obtainMessage(0,
                startPage + seekBar.getProgress(), 0));
    }
}
