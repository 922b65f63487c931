/*
 * Connects the AdMob SDK to the mediation banner and interstitial interfaces. Each request method
 * stores its listener and builds the network's ad object from the server parameters' a field. It
 * then attaches a callback object constructed with this adapter and loads a request built by the
 * shared static helper. The banner path first resolves an ad size and reports NO_FILL when none
 * fits. a() tears down whichever ad objects exist and throws when neither does, so it must follow
 * a request and runs once per request; e() shows the interstitial and needs the interstitial
 * request first.
 */
package com.google.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.ads.util.AdUtil;

public class AdMobAdapter implements MediationBannerAdapter, MediationInterstitialAdapter {
   MediationBannerListener a;
   MediationInterstitialListener b;
   private AdView c;
   private InterstitialAd d;

   /**
    * Builds the request that both ad types use. The extras are wrapped in a new AdMobAdapterExtras
    * and tagged with "_norefresh"="t" and "gw"=1, and "mad_hac" is added only when the server
    * parameters carry a non-null b. The four mediation request values are chained onto a fresh
    * AdRequest before the extras.
    */
   private static AdRequest a(Activity activity, AdMobAdapterServerParameters serverParameters, MediationAdRequest mediationRequest, AdMobAdapterExtras extras) {
      extras = new AdMobAdapterExtras(extras);
      extras.a("_norefresh", "t");
      extras.a("gw", 1);
      if(serverParameters.b != null) {
         extras.a("mad_hac", serverParameters.b);
      }

      AdRequest request = (new AdRequest()).a(mediationRequest.b()).a(mediationRequest.a()).a(mediationRequest.c()).a(mediationRequest.d()).a(extras);
      // The AdUtil value derived from the activity is added only when the mediation request's e()
      // returns true.
      if(mediationRequest.e()) {
         request.a(AdUtil.a((Context) activity));
      }

      return request;
   }

   @Override
   public final void a() {
      // Both fields being null means nothing was requested or a() already ran, so a second
      // teardown fails here.
      if(this.c == null && this.d == null) {
         throw new IllegalStateException("Adapter has already been destroyed");
      }
      if(this.c != null) {
         this.c.c();
         this.c.b();
         // Clearing the fields is what lets the check above detect a repeated call.
         this.c = null;
      }
      if(this.d != null) {
         this.d.c();
         this.d = null;
      }
   }

   @Override
   public final Class b() {
      return AdMobAdapterExtras.class;
   }

   @Override
   public final View d() {
      // Null until a banner request gets past size resolution.
      return this.c;
   }

   @Override
   public final Class c() {
      return AdMobAdapterServerParameters.class;
   }

   @Override
   public final void a(MediationBannerListener listener, Activity activity, MediationServerParameters serverParameters, AdSize size, MediationAdRequest mediationRequest, NetworkExtras networkExtras) {
      AdMobAdapterServerParameters parameters = (AdMobAdapterServerParameters)serverParameters;
      AdMobAdapterExtras extras = (AdMobAdapterExtras)networkExtras;
      this.a = listener;
      AdSize adSize = size;
      // Each break keeps the requested size and skips the null check. Since size was already
      // dereferenced, only the fallback lookup can produce null.
      sizeResolved: {
         if(!size.d()) {
            if(size.c()) {
               adSize = size;
               break sizeResolved;
            }

            if(extras != null && extras.c()) {
               adSize = size;
               break sizeResolved;
            }

            // Fallback: size.a chooses among these five sizes, and a null result means none of
            // them fits.
            adSize = size.a(new AdSize[]{AdSize.b, AdSize.d, AdSize.e, AdSize.c, AdSize.f});
         } else {
            adSize = size;
         }

         if(adSize == null) {
            // Returns before any AdView is built for this request.
            listener.a(this, AdRequest.ErrorCode.NO_FILL);
            return;
         }
      }

      this.c = new AdView(activity, adSize, parameters.a);
      // The callback is attached before the request is loaded.
      this.c.a(new AdMobAdapter$a(this, (byte) 0));
      this.c.a(a(activity, parameters, mediationRequest, extras));
   }

   @Override
   public final void a(MediationInterstitialListener listener, Activity activity, MediationServerParameters serverParameters, MediationAdRequest mediationRequest, NetworkExtras networkExtras) {
      AdMobAdapterServerParameters parameters = (AdMobAdapterServerParameters)serverParameters;
      AdMobAdapterExtras extras = (AdMobAdapterExtras)networkExtras;
      this.b = listener;
      this.d = new InterstitialAd(activity, parameters.a);
      // Same order as the banner path: the callback is attached before the load.
      this.d.a(new AdMobAdapter$b(this, (byte) 0));
      this.d.a(a(activity, parameters, mediationRequest, extras));
   }

   @Override
   public final void e() {
      // Throws NullPointerException unless an interstitial request ran and a() has not cleared it
      // since.
      this.d.b();
   }
}
