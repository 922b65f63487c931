package com.nd.android.pandareader.common.view;

/**
 * One mark of a ScaleBar: the text shown under it and the value it stands for.
 */
public final class ScaleItem {
	public String label;
	public Object value;

	public ScaleItem(String label, Object value) {
		this.label = label;
		this.value = value;
	}
}
