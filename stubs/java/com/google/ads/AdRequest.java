/*
 * Stand-in for the old AdMob SDK and its mediation API (com.google.ads, obfuscated member names as
 * the bundled AdMobAdapter was built against; no registry serves that SDK). Plain behaviour: there
 * is no ad network here, so every ad request is answered with NO_FILL.
 */
package com.google.ads;

import android.location.Location;

import com.google.ads.mediation.NetworkExtras;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** What an ad request targets; each a(...) sets one part and returns the request. */
public class AdRequest {
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    /** Why an ad request failed. */
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    Gender gender;
    Date birthday;
    final Set<String> keywords = new HashSet<String>();
    Location location;
    NetworkExtras extras;
    final Set<String> testDevices = new HashSet<String>();

    public AdRequest a(Gender gender) {
        this.gender = gender;
        return this;
    }

    public AdRequest a(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public AdRequest a(Set<String> keywords) {
        if (keywords != null) {
            this.keywords.addAll(keywords);
        }
        return this;
    }

    public AdRequest a(Location location) {
        this.location = location;
        return this;
    }

    public AdRequest a(NetworkExtras extras) {
        this.extras = extras;
        return this;
    }

    /** Marks a test device (by its id). */
    public AdRequest a(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
