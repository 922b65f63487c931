/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

/**
 * Told by a banner adapter: a(adapter) received, a(adapter, error) failed, b presented, c
 * dismissed, d left the app, e clicked.
 */
public interface MediationBannerListener {
    void a(MediationBannerAdapter adapter);

    void a(MediationBannerAdapter adapter, AdRequest.ErrorCode error);

    void b(MediationBannerAdapter adapter);

    void c(MediationBannerAdapter adapter);

    void d(MediationBannerAdapter adapter);

    void e(MediationBannerAdapter adapter);
}
