/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads;

/** Told what became of an ad. */
public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
