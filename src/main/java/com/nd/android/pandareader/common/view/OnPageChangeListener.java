package com.nd.android.pandareader.common.view;

/** Told when a tab of a {@link TabGroup} that switches pages is clicked. */
public interface OnPageChangeListener {

    void onTabClicked(TabGroup tabGroup, int index);
}
