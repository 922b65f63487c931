/*
 * Implements TypefaceManager for a CartoonOnlineActivity with empty onBegin and onEnd callbacks,
 * so both notifications are ignored.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.common.TypefaceManager;

final class CartoonPageListener implements TypefaceManager {
    final CartoonOnlineActivity owner;

    CartoonPageListener(CartoonOnlineActivity activity) {
        owner = activity;
    }

    @Override
    public final void onBegin() {
    }

    @Override
    public final void onEnd() {
    }
}
