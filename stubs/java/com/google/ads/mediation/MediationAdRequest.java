/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads.mediation;

import android.location.Location;

import com.google.ads.AdRequest;

import java.util.Date;
import java.util.Set;

/** The app's targeting for a mediated request: a() birthday, b() gender, c() keywords, d() location, e() testing. */
public class MediationAdRequest {
    private final Date birthday;
    private final AdRequest.Gender gender;
    private final Set<String> keywords;
    private final Location location;
    private final boolean testing;

    public MediationAdRequest(Date birthday, AdRequest.Gender gender, Set<String> keywords, Location location,
            boolean testing) {
        this.birthday = birthday;
        this.gender = gender;
        this.keywords = keywords;
        this.location = location;
        this.testing = testing;
    }

    public Date a() {
        return birthday;
    }

    public AdRequest.Gender b() {
        return gender;
    }

    public Set<String> c() {
        return keywords;
    }

    public Location d() {
        return location;
    }

    public boolean e() {
        return testing;
    }
}
