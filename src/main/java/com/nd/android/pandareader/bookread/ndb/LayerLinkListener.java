package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;

/**
 * Links of the whole-page view and the composed layer: a hot spot (PageAction) is followed to its
 * page or object; a part of a composed layer (a picture) opens as a layer of its own.
 */
final class LayerLinkListener extends PageListener {
    final MagazineActivity activity;

    LayerLinkListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        if (activity.document == null) {
            return;
        }
        if (obj instanceof PageAction) {
            activity.openLink((PageAction) obj);
        } else if (obj instanceof PageContent) {
            activity.openLayer((PageContent) obj, null);
        }
    }
}
