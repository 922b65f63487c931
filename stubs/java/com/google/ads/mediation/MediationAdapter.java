/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads.mediation;

/** An ad network adapter: a() destroy, b() its extras class, c() its server parameters class. */
public interface MediationAdapter {
    void a();

    Class b();

    Class c();
}
