/*
 * Holds the single DeviceBrightness, built when getInstance first loads this class.
 */
package com.nd.android.pandareader.common;

final class DeviceBrightnessHolder {
    public static final DeviceBrightness instance = new DeviceBrightness();
}
