package com.nd.android.pandareader.common.view;

/** Told when a tab of a {@link TabGroup} is chosen. */
public interface OnTabChangeListener {

    void onTabChanged(TabGroup tabGroup, int index);
}
