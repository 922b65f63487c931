/*
 * Rebuilds ModeSet objects from a parcel for Android's Parcelable machinery, and creates empty
 * ModeSet arrays of the requested size.
 */
package com.nd.android.pandareader.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of ModeSet.
 */
final class ModeSetCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new ModeSet(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ModeSet[size];
	}
}
