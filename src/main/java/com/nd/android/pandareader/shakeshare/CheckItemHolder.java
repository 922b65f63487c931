package com.nd.android.pandareader.shakeshare;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of a checkable file row, kept in the row's tag.
 */
public final class CheckItemHolder {
	public TextView textView;
	public CheckBox checkBox;
}
