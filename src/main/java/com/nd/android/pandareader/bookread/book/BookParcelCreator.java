/*
 * The Parcel side of Book: createFromParcel hands the parcel to Book's constructor, and newArray
 * makes an empty Book array.
 */
package com.nd.android.pandareader.bookread.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Books written to a Parcel.
 */
final class BookParcelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new Book(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Book[size];
	}
}
