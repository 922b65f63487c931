package com.google.ads.mediation.admob;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMob settings of a request: extra key/value pairs sent with it, and whether the banner keeps
 * the exact size asked for (c()).
 */
public final class AdMobAdapterExtras implements NetworkExtras {
   private final Map<String, Object> extras = new HashMap<String, Object>();
   private boolean useExactAdSize;

   public AdMobAdapterExtras() {
   }

   /** A copy of other (empty when other is null). */
   public AdMobAdapterExtras(AdMobAdapterExtras other) {
      if (other != null) {
         this.extras.putAll(other.extras);
         this.useExactAdSize = other.useExactAdSize;
      }
   }

   public final AdMobAdapterExtras a(String key, String value) {
      this.extras.put(key, value);
      return this;
   }

   public final AdMobAdapterExtras a(String key, int value) {
      this.extras.put(key, value);
      return this;
   }

   public final boolean c() {
      return this.useExactAdSize;
   }
}
