package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.bookread.ndb.data.EffectSettings;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The magazine readers' page mode, kept in the effect settings: page by page (thumbnails) or the
 * whole page at once. The menu's toggle shows the mode it switches to.
 */
public final class ViewSettings {
    private final EffectSettings settings;

    ViewSettings(EffectSettings settings) {
        this.settings = settings;
    }

    public final boolean isWholeMode() {
        return settings.getPageMode() == 1;
    }

    public final void toggle() {
        settings.setLayout(isWholeMode() ? 0 : 1, settings.isTitleVisible(), settings.isToolbarVisible());
    }

    /** The label of the toggle: the mode it turns on. */
    public final int getLabel() {
        return isWholeMode() ? R.string.effect_mode_thumb : R.string.effect_mode_whole;
    }
}
