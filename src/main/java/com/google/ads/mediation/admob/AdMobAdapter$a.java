/*
 * Forwards each banner event from the ad SDK to the adapter's field a. Each call passes the
 * adapter itself as the first argument, and a failed load also passes on the SDK's error code.
 */
package com.google.ads.mediation.admob;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * Passes the banner's events on to the mediation listener of the adapter.
 */
final class AdMobAdapter$a implements AdListener {
   /**
    * This adapter is set once at construction, and its field a receives every forwarded event.
    */
   private final AdMobAdapter adapter;

   AdMobAdapter$a(AdMobAdapter adapter, byte unused) {
      this.adapter = adapter;
   }

   @Override
   public final void onReceiveAd(Ad ad) {
      this.adapter.a.a(this.adapter);
   }

   @Override
   public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
      this.adapter.a.a(this.adapter, error);
   }

   @Override
   public final void onPresentScreen(Ad ad) {
      // Presenting a screen makes two calls on a, e before b, whereas the interstitial listener
      // makes a single call for the same event.
      this.adapter.a.e(this.adapter);
      this.adapter.a.b(this.adapter);
   }

   @Override
   public final void onDismissScreen(Ad ad) {
      this.adapter.a.c(this.adapter);
   }

   @Override
   public final void onLeaveApplication(Ad ad) {
      this.adapter.a.d(this.adapter);
   }
}
