/*
 * Rebuilds TypefaceEntity objects from a Parcel through its Parcel constructor, and creates typed
 * arrays of them for unmarshalling.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of TypefaceEntity.
 */
final class TypefaceEntityCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new TypefaceEntity(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TypefaceEntity[size];
	}
}
