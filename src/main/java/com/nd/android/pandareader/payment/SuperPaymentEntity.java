package com.nd.android.pandareader.payment;

/**
 * A payment item that also describes itself for a list: name, id, description, where it is
 * installed, price, sample, thumbnail, validity, version and rank. Subclasses hold the values.
 */
public abstract class SuperPaymentEntity extends PaymentEntity {

	protected SuperPaymentEntity() {
		super();
	}

	public abstract void setName(String name);

	public abstract void setId(String id);

	public abstract void setDescription(String description);

	public abstract void setFilePath(String path);

	public abstract String getName();

	public abstract String getId();

	public abstract String getFilePath();

	public abstract void setPrice(int price);

	public abstract void setSampleText(String sample);

	public abstract String getSampleText();

	public abstract void setThumbnailUrl(String thumbnailUrl);

	public abstract String getThumbnailUrl();

	public abstract void setValidDays(int validDays);

	public abstract int getValidDays();

	public abstract void setVersion(String version);

	public abstract String getVersion();

	public abstract int getSortRank();
}
