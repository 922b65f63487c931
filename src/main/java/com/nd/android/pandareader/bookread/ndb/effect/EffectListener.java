package com.nd.android.pandareader.bookread.ndb.effect;

/**
 * Told by the effect view when a page-turn effect has played to its end (or was cut short).
 */
public interface EffectListener {
    void onEffectEnd(PageEffect effect);
}
