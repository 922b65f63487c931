/*
 * Hooks the end of a page effect to the magazine reader: clears the reader's shared effectRunning
 * flag, then refreshes its toolbar.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.bookread.ndb.effect.EffectListener;
import com.nd.android.pandareader.bookread.ndb.effect.PageEffect;

/**
 * A page-turn effect ended: page turns are taken again.
 */
final class PageFlipListener implements EffectListener {
    final MagazineActivity activity;

    PageFlipListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEffectEnd(PageEffect effect) {
        // Reset first, so the toolbar refresh below runs with the effect already marked finished.
        activity.effectRunning = false;
        activity.updateToolbar();
    }
}
