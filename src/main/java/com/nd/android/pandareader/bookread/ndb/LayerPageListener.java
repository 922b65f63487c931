package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

import java.util.List;

/**
 * What the page and layer views report: a tap on a layer (BaseLayerView.PAGE_TAPPED) opens the
 * menu, or closes it when it shows; LINK_BASE + n follows link n of the current page.
 */
final class LayerPageListener extends PageListener {
    final MagazineActivity activity;

    LayerPageListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        if (!(obj instanceof Integer) || activity.document == null) {
            return;
        }
        int code = (Integer) obj;
        if (code == BaseLayerView.PAGE_TAPPED) {
            if (activity.menuMode == 1) {
                activity.hideMenu();
            } else {
                activity.showMenu();
            }
        } else if (code >= BaseLayerView.LINK_BASE) {
            PageLoader page = activity.document.getCurrentPage();
            List links = page == null ? null : page.getActions();
            int index = code - BaseLayerView.LINK_BASE;
            if (links != null && index < links.size()) {
                activity.openLink(page.getActions().get(index));
            }
        }
    }
}
