/*
 * Pairs a model name with the brightness offset and level cap that DeviceBrightness copies from a
 * matching entry. The single-name constructor sets cap 155; the two-argument one leaves it at 0.
 */
package com.nd.android.pandareader.common;

final class DeviceModel {
    public float brightnessOffset;
    public String model;
    public int levelCap;

    public DeviceModel() {
    }

    public DeviceModel(String model) {
        this.model = model;
        this.brightnessOffset = 0.0f;
        this.levelCap = 155;
    }

    public DeviceModel(String model, float brightnessOffset) {
        this.model = model;
        this.brightnessOffset = brightnessOffset;
    }

    @Override
    public final boolean equals(Object object) {
        boolean value = super.equals(object);
        if (!value && object != null && object instanceof DeviceModel) {
            DeviceModel model = (DeviceModel) object;
            // The match is one-directional: a device named "AB-2" equals an entry named "AB", but
            // not the reverse.
            if (this.model.equals(model.model) || this.model.startsWith(model.model)) {
                value = true;
            }
        }
        return value;
    }
}
