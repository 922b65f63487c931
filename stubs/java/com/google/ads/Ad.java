/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads;

/** Something that shows ads (a banner or an interstitial). */
public interface Ad {
}
