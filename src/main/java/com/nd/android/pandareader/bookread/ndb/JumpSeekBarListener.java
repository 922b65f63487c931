/*
 * Keeps the jump panel's label, jump target and gallery in line with its seek bar. Changes from
 * any other bar are ignored. The label and target follow every change, but the gallery moves only
 * when the user drags.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The jump panel's seek bar moved: the gallery and the page label follow; tapping the page in the
 * gallery jumps there.
 */
final class JumpSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MagazineActivity activity;
    private final Gallery gallery;
    private final SeekBar seekBar;

    JumpSeekBarListener(MagazineActivity activity, Gallery gallery, SeekBar seekBar) {
        this.activity = activity;
        this.gallery = gallery;
        this.seekBar = seekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (bar != seekBar) {
            return;
        }
        activity.jumpTargetPage = progress;
        ((TextView) activity.findViewById(R.id.Seekbar_Status)).setText(activity.document.getPageLabel(progress));
        // When GallerySelectListener sets the progress, fromUser is false, so the gallery is not
        // selected again and the two listeners do not call each other back and forth.
        if (fromUser && gallery.getSelectedItemPosition() != progress) {
            gallery.setSelection(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
