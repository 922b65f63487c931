package com.nd.android.pandareader.common.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Layout of one tab in TabGroup's row, with the tab's title size (sp), font style and icon side.
 */
public class TabLayoutParams extends LinearLayout.LayoutParams {
	public float textSize = 16;
	public FontStyle fontStyle = FontStyle.NORMAL;
	public DrawablePosition drawablePosition = DrawablePosition.TOP;

	public TabLayoutParams() {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
