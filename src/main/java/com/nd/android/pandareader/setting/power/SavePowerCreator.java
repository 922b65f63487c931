/*
 * Rebuilds SavePower objects from a Parcel through its Parcel constructor, passing 0 as the extra
 * byte argument, and creates typed arrays of them.
 */
package com.nd.android.pandareader.setting.power;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of SavePower.
 */
final class SavePowerCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new SavePower(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SavePower[size];
	}
}
