package com.nd.android.pandareader.common.content;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * A book's contents as a paged list: a title bar with a back button, the list, a state line shown
 * while the list loads or when it is empty, and a page bar (previous, "page/pages", jump, next).
 * Subclasses fill the list in loadContent and react through the on* hooks; the bookmark and note
 * bundles describe the book to the bookmark and note lists.
 */
public abstract class ContentActivity extends BaseActivity {
    /** Content states for showContentState. */
    protected static final int STATE_SHOWN = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_EMPTY = 2;

    public ListView listView;
    public View pageBar;
    public TextView pageText;
    public Button prevButton;
    public Button nextButton;
    public Button jumpButton;

    private View titleBar;
    private TextView titleText;
    private TextView stateText;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_list);
        titleBar = findViewById(R.id.content_titleBar);
        titleText = (TextView) findViewById(R.id.content_title);
        stateText = (TextView) findViewById(R.id.content_state);
        listView = (ListView) findViewById(R.id.content_list);
        pageBar = findViewById(R.id.content_pageBar);
        pageText = (TextView) findViewById(R.id.content_pageText);
        prevButton = (Button) findViewById(R.id.content_prev);
        nextButton = (Button) findViewById(R.id.content_next);
        jumpButton = (Button) findViewById(R.id.content_jump);

        ContentClickListener clickListener = new ContentClickListener(this);
        findViewById(R.id.content_back).setOnClickListener(clickListener);
        findViewById(R.id.content_extra).setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        jumpButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new ContentItemClickListener(this));
        listView.setOnScrollListener(new ContentScrollListener(this));

        String path = getIntent().getStringExtra("absolutePath");
        if (TextUtils.isEmpty(path)) {
            path = getIntent().getStringExtra("filepath");
        }
        if (!TextUtils.isEmpty(path)) {
            titleText.setText(new File(path).getName());
        }
        initTopBar(0);
        initBottomBar(0);
        onPrepare();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && onBackKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The list is about to be filled: shows the loading state and restores the selection. */
    protected void loadContent() {
        showContentState(STATE_LOADING);
        onRestoreSelection();
    }

    /** Selects a tab of the title bar (0 is the contents) and resets both bars for it. */
    protected void updateTab(int tab) {
        currentTab = tab;
        initTopBar(tab);
        initBottomBar(tab);
        onStateChanged(tab);
    }

    protected void initTopBar(int tab) {
        titleBar.setVisibility(View.VISIBLE);
    }

    /** The page bar belongs to the contents tab. */
    protected void initBottomBar(int tab) {
        pageBar.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    protected void showContentState(int state) {
        if (state == STATE_SHOWN) {
            stateText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            stateText.setText(state == STATE_LOADING ? R.string.content_loading : R.string.no_contents);
            stateText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public boolean isTitleBarVisible() {
        return titleBar != null && titleBar.getVisibility() == View.VISIBLE;
    }

    protected final int getCurrentTab() {
        return currentTab;
    }

    /** Asks for a page number and hands the text to onJumpToPage. */
    final void showJumpDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine(true);
        new AlertDialog.Builder(this).setTitle(R.string.jump).setView(input)
                .setPositiveButton(R.string.common_button_confirm, new JumpInputListener(this, input))
                .setNegativeButton(R.string.common_button_cancel, null).show();
    }

    /** Called once the views are set up, before the subclass loads its list. */
    protected void onPrepare() {
    }

    /** Called after updateTab selected a tab. */
    protected void onStateChanged(int tab) {
    }

    /** Called when the list reloads, to put the selected entry back. */
    protected void onRestoreSelection() {
    }

    protected void onPrevPageClick(View view) {
    }

    protected void onNextPageClick(View view) {
    }

    /** The text entered in the jump dialog: a 1-based page number, or anything the user typed. */
    protected void onJumpToPage(String pageNumber) {
    }

    protected void onListItemClick(AdapterView parent, View view, int position, long id) {
    }

    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** The title bar's back button. */
    protected void onExit() {
    }

    /** Reloads the list's data. */
    protected void onReload() {
    }

    /** The title bar's right button. */
    protected abstract void onExtraAction();

    /** The BACK key; returns true when it was handled. */
    protected abstract boolean onBackKey();

    protected abstract Bundle getBookmarkBundle();

    protected abstract Bundle getNoteBundle();
}
