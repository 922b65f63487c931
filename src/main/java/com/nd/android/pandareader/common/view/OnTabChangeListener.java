package com.nd.android.pandareader.common.view;

/**
 * Told when a tab of a {@link TabGroup} is chosen: the group's first choice sets it up
 * (onInitialized), a later one is told before (onChanging) and after (onTabChanged, heard as
 * onChanged).
 */
public interface OnTabChangeListener {

    default void onTabChanged(TabGroup tabGroup, int index) {
        onChanged(tabGroup, index);
        onChanged(index);
    }

    /** The group's first tab was chosen; by default heard as a change to it. */
    default void onInitialized(TabGroup tabGroup) {
        onTabChanged(tabGroup, tabGroup.getSelectedIndex());
    }

    /** Another tab is about to be chosen. */
    default void onChanging(TabGroup tabGroup, int index) {
    }

    default void onChanged(TabGroup tabGroup, int index) {
    }

    default void onChanged(int index) {
    }
}
