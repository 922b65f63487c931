package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The jump panel's gallery moved to a page: the seek bar and the page label follow, and it
 * becomes the page to jump to.
 */
final class GallerySelectListener implements AdapterView.OnItemSelectedListener {
    final MagazineActivity activity;
    private final SeekBar seekBar;

    GallerySelectListener(MagazineActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.jumpTargetPage = position;
        if (seekBar.getProgress() != position) {
            seekBar.setProgress(position);
        }
        ((TextView) activity.findViewById(R.id.Seekbar_Status)).setText(activity.document.getPageLabel(position));
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
