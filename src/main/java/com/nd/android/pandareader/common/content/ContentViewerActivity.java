package com.nd.android.pandareader.common.content;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * The contents screen of a book read chapter by chapter from the network: ContentActivity's paged
 * list, hooked under the names its online screens use (onItemClick, onJumpTo, onPrevClick,
 * onNextClick, onCloseClick, createStatArgs ...). It can also stand as a bare waiting screen
 * (display mode 0) while it opens a chapter in the reader, and show the list when asked to (1).
 */
public abstract class ContentViewerActivity extends ContentActivity {

    /** The screen only waits (0) or shows the list (1). */
    private int displayMode = 1;

    /** 0: the bars and the list stay hidden while the screen waits; 1: the contents are shown. */
    protected void setDisplayMode(int mode) {
        displayMode = mode;
        int visibility = mode == 0 ? View.GONE : View.VISIBLE;
        listView.setVisibility(visibility);
        pageBar.setVisibility(visibility);
        if (mode == 0) {
            onHidden();
        }
    }

    /** Shows the list in a state (STATE_SHOWN, STATE_LOADING, STATE_EMPTY). */
    protected void showContentView(int state) {
        if (displayMode == 0) {
            setDisplayMode(1);
        }
        showContentState(state);
        if (state == STATE_SHOWN) {
            onShown();
        }
    }

    /** 0: the list has entries; anything else: it is empty. */
    public void setListState(int state) {
        showContentState(state == 0 ? STATE_SHOWN : STATE_EMPTY);
    }

    /** The page buttons work again once a page is shown. */
    public void updatePageButtons() {
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    @Override
    protected final void onListItemClick(AdapterView parent, View view, int position, long id) {
        onItemClick(parent, view, position, id);
        onPositionSet(position);
    }

    @Override
    protected final void onListScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            onIdle();
        }
    }

    @Override
    protected final void onJumpToPage(String pageNumber) {
        onJumpTo(pageNumber);
    }

    @Override
    protected final void onPrevPageClick(View view) {
        onPrevClick(view);
    }

    @Override
    protected final void onNextPageClick(View view) {
        onNextClick(view);
    }

    @Override
    protected final void onExit() {
        onCloseClick();
    }

    @Override
    protected void onExtraAction() {
    }

    @Override
    protected final Bundle getBookmarkBundle() {
        return createStatArgs();
    }

    @Override
    protected final Bundle getNoteBundle() {
        return createStatArgsFromExtras();
    }

    /** The list was shown. */
    protected void onShown() {
    }

    /** The list was hidden. */
    protected void onHidden() {
    }

    /** The list stopped scrolling. */
    protected void onIdle() {
    }

    /** An entry was chosen at position. */
    protected void onPositionSet(int position) {
    }

    protected void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    /** The text entered in the jump dialog (a 1-based page number). */
    protected void onJumpTo(String content) {
    }

    protected void onPrevClick(View view) {
    }

    protected void onNextClick(View view) {
    }

    /** The title bar's back button. */
    protected void onCloseClick() {
    }

    /** The book as the bookmark list sees it. */
    protected abstract Bundle createStatArgs();

    /** The book as the note list sees it. */
    protected abstract Bundle createStatArgsFromExtras();
}
