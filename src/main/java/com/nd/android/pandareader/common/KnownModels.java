/*
 * Fixed table of model entries for DeviceBrightness. Three carry an explicit offset; the entry
 * built with one name gets zero offset and cap 155.
 */
package com.nd.android.pandareader.common;

final class KnownModels {
    public static final DeviceModel MEIZU_M9;
    public static final DeviceModel M032;
    public static final DeviceModel MI_1S;
    public static final DeviceModel ZTE_V880;

    static {
        ZTE_V880 = new DeviceModel("ZTE-U V880", 0.05882353F);
        MI_1S = new DeviceModel("MI 1S", 0.01F);
        MEIZU_M9 = new DeviceModel("meizu_m9", 0.04F);
        M032 = new DeviceModel("M032");
    }
}
