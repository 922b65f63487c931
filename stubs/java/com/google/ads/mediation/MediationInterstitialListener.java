/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

/** Told by an interstitial adapter: a(adapter) received, a(adapter, error) failed, b presented, c dismissed, d left the app. */
public interface MediationInterstitialListener {
    void a(MediationInterstitialAdapter adapter);

    void a(MediationInterstitialAdapter adapter, AdRequest.ErrorCode error);

    void b(MediationInterstitialAdapter adapter);

    void c(MediationInterstitialAdapter adapter);

    void d(MediationInterstitialAdapter adapter);
}
