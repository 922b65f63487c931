/*
 * Holds per-device brightness adjustments, chosen once from Build.MODEL when the shared instance
 * is created. The model is compared with the KnownModels entries in order through
 * DeviceModel.equals (exact or prefix match), and the first match wins. Three entries enable the
 * fixed-brightness floor with their own offset, and one of those also sets gammaCorrected. The
 * fourth entry instead enables the level cap. BrightnessController's toWindowBrightness reads the
 * fixed flag, the offset and the correction.
 */
package com.nd.android.pandareader.common;

import android.os.Build;

public final class DeviceBrightness {
    private boolean fixedBrightness;
    private boolean gammaCorrected;
    private DeviceModel model;
    private boolean hasLevelOffset;

    DeviceBrightness() {
        this.model = new DeviceModel();
        this.model.model = Build.MODEL;
        this.model.brightnessOffset = 0.0F;
        this.fixedBrightness = false;
        this.gammaCorrected = false;
        this.hasLevelOffset = false;
        if (this.model.equals(KnownModels.ZTE_V880)) {
            this.fixedBrightness = true;
            this.gammaCorrected = true;
            this.model.brightnessOffset = KnownModels.ZTE_V880.brightnessOffset;
        } else if (this.model.equals(KnownModels.MI_1S)) {
            this.fixedBrightness = true;
            this.model.brightnessOffset = KnownModels.MI_1S.brightnessOffset;
        } else if (this.model.equals(KnownModels.MEIZU_M9)) {
            this.fixedBrightness = true;
            this.model.brightnessOffset = KnownModels.MEIZU_M9.brightnessOffset;
        } else if (this.model.equals(KnownModels.M032)) {
            this.hasLevelOffset = true;
            this.model.levelCap = KnownModels.M032.levelCap;
        }
    }

    public static DeviceBrightness getInstance() {
        return DeviceBrightnessHolder.instance;
    }

    /**
     * Maps 0..1 onto 0.47..1 only for one particular known entry: 0 gives 0.47, 0.5 gives 0.735
     * and 1 gives 1.0. Every other device gets the value back unchanged.
     */
    public final float correctBrightness(float value) {
        if (this.model.equals(KnownModels.MEIZU_M9)) {
            return 0.47F + 0.53F * value;
        }
        return value;
    }

    public final boolean isBrightnessFixed() {
        return this.fixedBrightness;
    }

    public final boolean isGammaCorrected() {
        return this.gammaCorrected;
    }

    public final boolean hasLevelOffsetFlag() {
        return this.hasLevelOffset;
    }

    /**
     * The offset is reported only when fixedBrightness is on; other devices always get 0.
     */
    public final float getBrightnessOffset() {
        return this.fixedBrightness ? this.model.brightnessOffset : 0.0F;
    }

    /**
     * Likewise gives 0 unless the level-offset flag was set from a matching entry.
     */
    public final int getLevelOffset() {
        return this.hasLevelOffset ? this.model.levelCap : 0;
    }
}
