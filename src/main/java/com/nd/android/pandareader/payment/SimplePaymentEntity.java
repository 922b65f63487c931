package com.nd.android.pandareader.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment of one online chapter: the fields of PaymentEntity and nothing more.
 */
public class SimplePaymentEntity extends PaymentEntity {

	public static final Parcelable.Creator<SimplePaymentEntity> CREATOR = new Parcelable.Creator<SimplePaymentEntity>() {
		@Override
		public SimplePaymentEntity createFromParcel(Parcel in) {
			return new SimplePaymentEntity(in);
		}

		@Override
		public SimplePaymentEntity[] newArray(int size) {
			return new SimplePaymentEntity[size];
		}
	};

	public SimplePaymentEntity() {
		super();
	}

	protected SimplePaymentEntity(Parcel in) {
		super(in);
	}
}
