package com.google.ads.mediation.admob;

import com.google.ads.mediation.MediationServerParameters;

/**
 * AdMob settings from the mediation server: a the ad unit id, b the house-ads flag sent as
 * "mad_hac".
 */
public final class AdMobAdapterServerParameters extends MediationServerParameters {
   public String a;
   public String b;
}
