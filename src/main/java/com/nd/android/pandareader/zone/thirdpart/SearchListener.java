package com.nd.android.pandareader.zone.thirdpart;

/**
 * Host of a SearchPanel: gets the keyword to search for and the label of the mode the panel
 * switched to.
 */
public interface SearchListener
{
    void onSearch(String keyword);

    void onModeChanged(String modeLabel);
}
