/*
 * Holds one device mode profile (mode number, screen light, screen wait, and Wi-Fi, GPS location,
 * network location and Bluetooth flags) and carries it across a Parcel. writeToParcel packs six of
 * the fields into a Bundle under fixed string keys, and the Parcel constructor reads them back
 * under the same keys, so the two must keep those keys in step. mode is not written to the parcel,
 * so a copy rebuilt from a Parcel has mode 0.
 */
package com.nd.android.pandareader.setting;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ModeSet implements Parcelable {
    /**
     * Not included in writeToParcel, so it does not survive parcelling.
     */
    int mode;

    int screenLight = 0;

    int screenWait = 0;

    /**
     * Wi-Fi defaults to on; every other flag defaults to off.
     */
    boolean wifiEnabled = true;

    boolean locByGps = false;

    /**
     * locByGps and locByNet have no setters here; they change only through the Parcel constructor.
     */
    boolean locByNet = false;

    boolean btEnabled = false;

    /**
     * @return screenLight
     */
    public final int getScreenLight() {
        return screenLight;
    }

    /**
     * @param screenLight
     *            要设置的 screenLight
     */
    public final void setScreenLight(int screenLight) {
        this.screenLight = screenLight;
    }

    /**
     * @param wifiEnabled
     *            要设置的 wifiEnabled
     */
    public final void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    /**
     * @return screenWait
     */
    public final int getScreenWait() {
        return screenWait;
    }

    public final void setScreenWait(int screenWait) {
        this.screenWait = screenWait;
    }

    /**
     * @param btEnabled
     *            要设置的 btEnabled
     */
    public final void setBtEnabled(boolean btEnabled) {
        this.btEnabled = btEnabled;
    }

    public ModeSet() {
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int i) {
        mode = i;
    }

    public final boolean isWifiEnabled() {
        return wifiEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final boolean isLocByGps() {
        return locByGps;
    }

    public final boolean isLocByNet() {
        return locByNet;
    }

    public final boolean isBtEnabled() {
        return btEnabled;
    }

    /**
     * 这个是自己需要从Bundle中提取值 创建一个保存序列化的值以及实现Parcelable.Creator类的对象
     */
    public static final Parcelable.Creator CREATOR = new ModeSetCreator();

    /**
     * 把属性拆分为基本类型来处理
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six values travel inside a single Bundle rather than as separate parcel entries.
        Bundle mBundle = new Bundle();
        mBundle.putInt("screenLight", screenLight);
        mBundle.putInt("screenWait", screenWait);
        mBundle.putBoolean("isWIFI", wifiEnabled);
        mBundle.putBoolean("isLocByGPS", locByGps);
        mBundle.putBoolean("isLocByNet", locByNet);
        mBundle.putBoolean("isBT", btEnabled);
        dest.writeBundle(mBundle);
    }

    /**
     * Bundle.getInt and getBoolean return 0 or false for a missing key, so a Bundle without
     * "isWIFI" leaves Wi-Fi off, even though a new ModeSet defaults it to on.
     */
    public ModeSet(Parcel source) {
        Bundle mBundle = source.readBundle();
        screenLight = mBundle.getInt("screenLight");
        screenWait = mBundle.getInt("screenWait");
        wifiEnabled = mBundle.getBoolean("isWIFI");
        locByGps = mBundle.getBoolean("isLocByGPS");
        locByNet = mBundle.getBoolean("isLocByNet");
        btEnabled = mBundle.getBoolean("isBT");
    }

}
