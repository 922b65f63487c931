/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

/** A banner adapter: a(...) requests a banner, d() is its view. */
public interface MediationBannerAdapter extends MediationAdapter {
    void a(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters,
            AdSize size, MediationAdRequest request, NetworkExtras extras);

    View d();
}
