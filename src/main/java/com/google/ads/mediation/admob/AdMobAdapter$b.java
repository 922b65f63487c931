/*
 * Forwards each interstitial event from the ad SDK to the adapter's field b, one call per event,
 * with the adapter as the first argument and the SDK's error code added when a load fails.
 */
package com.google.ads.mediation.admob;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * Passes the interstitial's events on to the mediation listener of the adapter.
 */
final class AdMobAdapter$b implements AdListener {
   private final AdMobAdapter adapter;

   AdMobAdapter$b(AdMobAdapter adapter, byte unused) {
      this.adapter = adapter;
   }

   @Override
   public final void onReceiveAd(Ad ad) {
      this.adapter.b.a(this.adapter);
   }

   @Override
   public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
      this.adapter.b.a(this.adapter, error);
   }

   @Override
   public final void onPresentScreen(Ad ad) {
      // Only one call is made here, unlike the banner listener's two.
      this.adapter.b.b(this.adapter);
   }

   @Override
   public final void onDismissScreen(Ad ad) {
      this.adapter.b.c(this.adapter);
   }

   @Override
   public final void onLeaveApplication(Ad ad) {
      this.adapter.b.d(this.adapter);
   }
}
