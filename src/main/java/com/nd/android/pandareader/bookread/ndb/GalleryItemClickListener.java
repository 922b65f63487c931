package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * A page tapped in the jump panel's gallery: the panel closes and the reader goes to that page.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final MagazineActivity activity;

    GalleryItemClickListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
        if (activity.wholeModeView != null) {
            activity.wholeModeView.setOverlay(null);
        }
        activity.jumpTargetPage = position;
        activity.gotoPage(position);
    }
}
