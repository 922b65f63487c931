/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/** A banner: a(listener), a(request) loads (here: no fill), b() destroys, c() stops loading. */
public class AdView extends FrameLayout implements Ad {
    private final AdSize size;
    private final String adUnitId;
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.size = size;
        this.adUnitId = adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        if (listener != null) {
            listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }

    public void b() {
        removeAllViews();
        listener = null;
    }

    public void c() {
    }
}
