/*
 * Builds and drives a search overlay added to a host ViewGroup: a text box, a search button,
 * history and service mode buttons, a two-column grid of keyword cells and a suggestion list.
 * create() must run on the main thread; it inflates the layout hidden and starts loading the
 * initial keywords. Tasks report through resultCallback, and SearchTextWatcher fills the shared
 * keywords list. One task of each kind is kept in its field, cancelled before it is replaced, and
 * all of them are torn down by destroy(). Static defaultMode carries the chosen mode across panels
 * until resetMode().
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchPanel
{
    /**
     * Margin on every side of each grid cell, in pixels.
     */
    private static final int smallGap = AppUtils.dipToPx(2F);

    /**
     * Outer horizontal padding of a grid cell; createKeywordView puts it on the left of even cells
     * and the right of odd ones.
     */
    private static final int largePadding = AppUtils.dipToPx(10F);

    /**
     * Base spacing in pixels, shared with ResultAdapter, whose rows use twice this on the left.
     */
    static final int gap = AppUtils.dipToPx(3F);

    static final int highlightColor = ApplicationInit.appContext.getResources().getColor(R.color.common_black);

    /**
     * Titles for the delete confirmation, indexed by the position picked in the delete menu.
     */
    static final int[] clearHintIds = { R.string.hint_delete_search_histroy, R.string.hint_clean_search_histroy };

    /**
     * Mode restored by show(true) and shared by all panels: 0 switches back to history, and any
     * other value stays in service mode.
     */
    static int defaultMode = 1;

    View panelView;

    ViewGroup container;

    private View searchWordPanel;

    private View keySearchPanel;

    /**
     * Vertical list of rows. Each row is an outer vertical LinearLayout holding a two-cell
     * horizontal row and a divider, which is the shape SearchTextWatcher walks when it reuses
     * rows.
     */
    LinearLayout keyWordTable;

    View localKeyWorksPanel;

    private ListView keyWordList;

    View loadingView;

    /**
     * One LayoutParams shared by every grid cell, with weight 1 so the two cells split a row
     * evenly.
     */
    LinearLayout.LayoutParams cellParams;

    private LinearLayout.LayoutParams rowLayoutParams;

    EditText searchInput;

    private Button searchButton;

    Button historyButton;

    Button serviceButton;

    // 0 = history search, 1 = service search
    int searchMode = 0;

    /**
     * Shared data for both the grid and the suggestion list; SearchTextWatcher refills it, and
     * destroy() clears and nulls it.
     */
    List keywords = new ArrayList();

    SearchListener callback;

    /**
     * True once the text ends in '.', so taps on keyword cells append to the input instead of
     * searching.
     */
    boolean appendMode;

    /**
     * True while typed text drives suggestions in service mode; it hides the grid in
     * updateHeaderBar and gates refreshAdapter.
     */
    boolean queryActive;

    /**
     * Item count at which ScrollListener stops asking for more pages.
     */
    int loadThreshold;

    SearchRepository repository;

    /**
     * While this is true, ScrollListener requests no further page.
     */
    boolean loadingMore;

    LoadKeywordsTask searchTask;

    HistoryTask historyTask;

    QueryTask queryTask;

    DeleteTask deleteTask;

    LoadMoreTask loadMoreTask;

    SuggestTask suggestTask;

    /**
     * Each listener is created once per panel and reads and writes the panel's state through its
     * owner back-reference.
     */
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    BaseAdapter adapter = new ResultAdapter(this);

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    private View.OnLongClickListener longClickListener = new ItemLongClickListener(this);

    /**
     * Passed to every task this panel starts, so all results arrive in one place.
     */
    ResultCallback resultCallback = new KeywordListUpdater(this);

    /**
     * Private, so panels come only from create().
     */
    private SearchPanel()
    {
    }

    /**
     * Makes one grid cell for keyword position index; the Integer tag lets long presses recover
     * that position. An empty keyword gives an invisible cell that still takes its half of the
     * row.
     */
    TextView createKeywordView(int index, String keyword)
    {
        TextView wordView = new TextView(ApplicationInit.appContext);
        wordView.setTag(index);
        wordView.setText(keyword);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        wordView.setGravity(Gravity.CENTER_VERTICAL);
        wordView.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(
                R.color.common_gray_white_selector));
        wordView.setBackgroundResource(R.drawable.common_transparent_red_selector);
        wordView.setVisibility(TextUtils.isEmpty(keyword) ? View.INVISIBLE : View.VISIBLE);
        wordView.setOnClickListener(createClickListener(1234));
        wordView.setSingleLine();
        wordView.setEllipsize(TruncateAt.END);
        wordView.setOnLongClickListener(longClickListener);

        // Even indexes sit in the left column, so the wide padding goes on the outer edge: index 4
        // gets largePadding on the left and gap on the right, and index 5 the reverse.
        boolean evenIndex = index % 2 == 0;

        wordView.setPadding(evenIndex ? largePadding : gap, 0, evenIndex ? gap : largePadding, 0);

        return wordView;
    }

    /**
     * Throws when called off the main thread and returns null for a null container. Otherwise the
     * panel is attached to the container but left GONE until show() is called.
     */
    public static SearchPanel create(ViewGroup container)
    {
        if (!AppUtils.isMainThread())
            throw new RuntimeException("Searcher need to running in main thread!");

        SearchPanel panel = null;

        if (container != null)
        {
            panel = new SearchPanel();
            panel.container = container;

            panel.panelView = View.inflate(ApplicationInit.appContext, R.layout.layout_search_panel, null);

            LayoutParams panelLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            container.addView(panel.panelView, panelLayout);
            panel.panelView.setVisibility(View.GONE);

            panel.panelView.setOnClickListener(new PanelClickListener(panel));

            panel.loadingView = panel.panelView.findViewById(R.id.panel_loading);

            panel.searchWordPanel = panel.panelView.findViewById(R.id.search_word_panel);

            panel.keySearchPanel = panel.panelView.findViewById(R.id.panel_key_search);

            panel.keyWordTable = (LinearLayout) panel.panelView.findViewById(R.id.table_key_word);

            panel.searchInput = (EditText) panel.panelView.findViewById(R.id.search_word);
            panel.searchInput.addTextChangedListener(panel.textWatcher);

            panel.searchButton = (Button) panel.panelView.findViewById(R.id.btn_search);
            panel.searchButton.setOnClickListener(panel.createClickListener(R.id.btn_search));

            panel.historyButton = (Button) panel.panelView.findViewById(R.id.btn_search_history);
            panel.historyButton.setOnClickListener(panel.createClickListener(R.id.btn_search_history));
            panel.historyButton.setSelected(false);
            panel.historyButton.setClickable(true);

            panel.serviceButton = (Button) panel.panelView.findViewById(R.id.btn_search_service);
            panel.serviceButton.setOnClickListener(panel.createClickListener(R.id.btn_search_service));
            // Service starts selected and unclickable, the same button state that showServiceMode
            // sets.
            panel.serviceButton.setSelected(true);
            panel.serviceButton.setClickable(false);

            // The row height comes from a dimension resource and the cast truncates it to whole
            // pixels.
            int rowHeight = (int) ApplicationInit.appContext.getResources().getDimension(
                    R.dimen.setting_horizontal_height);

            panel.rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight);
            panel.rowLayoutParams.gravity = Gravity.CENTER;

            panel.cellParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            panel.cellParams.setMargins(smallGap, smallGap, smallGap, smallGap);
            panel.cellParams.weight = 1;

            panel.localKeyWorksPanel = panel.panelView.findViewById(R.id.panel_local_key_works);
            panel.localKeyWorksPanel.setVisibility(View.GONE);

            panel.keyWordList = (ListView) panel.panelView.findViewById(R.id.list_key_words);
            panel.keyWordList.setOnItemClickListener(panel.itemClickListener);
            panel.keyWordList.setSelector(R.drawable.shop_search_hotword_selector);

            panel.repository = new SearchRepository();

            // The initial keyword load starts with the loading view visible.
            panel.showLoading();
            panel.searchTask = panel.repository.createLoadKeywordsTask(panel.resultCallback);
            panel.searchTask.execute(new String[0]);
        }
        return panel;
    }

    public static void prepare()
    {
    }

    /**
     * Appends grid row index, which holds keyword positions 2*index and 2*index+1; row 2, for
     * example, shows positions 4 and 5. Positions at or past total become blank, invisible cells.
     * Odd rows get a white background, and each row is followed by a 1-pixel dotted divider.
     */
    void addRow(int index, int total)
    {
        LinearLayout outer = new LinearLayout(ApplicationInit.appContext);
        outer.setOrientation(LinearLayout.VERTICAL);
        this.keyWordTable.addView(outer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout inner = new LinearLayout(ApplicationInit.appContext);

        if (index % 2 != 0)
        {
            inner.setBackgroundColor(Color.WHITE);
        }

        outer.addView(inner, this.rowLayoutParams);

        TextView line = new TextView(ApplicationInit.appContext);
        line.setBackgroundResource(R.drawable.dotted_line_repeat);

        outer.addView(line, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));

        int firstIndex = index << 1;
        int secondIndex = index << 1;
        ++secondIndex;

        TextView keywords = createKeywordView(firstIndex, firstIndex < total ? (String) this.keywords.get(firstIndex)
                : "");
        inner.addView(keywords, this.cellParams);

        keywords = createKeywordView(secondIndex, secondIndex < total ? (String) this.keywords.get(secondIndex) : "");
        inner.addView(keywords, this.cellParams);
    }

    /**
     * Maps a button id, or 1234 for keyword cells, to a new listener; an unknown id returns null.
     */
    private View.OnClickListener createClickListener(final int id)
    {
        View.OnClickListener listener = null;

        switch (id)
        {
        case R.id.btn_search:
        {
            listener = new SearchClickListener(this);
            break;
        }
        case R.id.btn_search_history:
        {
            listener = new HistoryClickListener(this);
            break;
        }
        // 1234 selects the listener for the keyword cells
        case 1234:
        {
            listener = new KeywordClickListener(this);
            break;
        }
        case R.id.btn_search_service:
        {
            listener = new ServiceClickListener(this);
            break;
        }
        }
        return listener;
    }

    public static void warmUp()
    {
    }

    /**
     * Makes the next show(true) stay in service mode.
     */
    public static void resetMode()
    {
        defaultMode = 1;
    }

    /**
     * Only updates the buttons and notifies the listener; callers set searchMode themselves.
     */
    final void showServiceMode()
    {
        this.historyButton.setClickable(true);
        this.historyButton.setSelected(false);
        this.serviceButton.setClickable(false);
        this.serviceButton.setSelected(true);
        if (this.callback != null)
        {
            SearchListener searchListener = this.callback;
            View view = this.panelView;
            int mode = this.searchMode;

            searchListener.onModeChanged(ApplicationInit.appContext.getString(R.string.button_search_service));
        }
    }

    final void showLoading()
    {
        if (loadingView != null)
        {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public final void setCallback(SearchListener callback)
    {
        this.callback = callback;
    }

    /**
     * Makes the panel visible and attaches the adapter, which hide() detaches again. With reset,
     * it enters service mode, reloads keywords and clears the input, then clicks the history
     * button if defaultMode is 0.
     */
    public final void show(boolean reset)
    {
        this.panelView.setVisibility(View.VISIBLE);

        this.keyWordList.setAdapter(adapter);

        if (reset)
        {
            searchMode = 1;

            if (this.searchTask != null)
            {
                this.searchTask.cancel(true);
                this.searchTask = null;
            }

            showLoading();

            this.searchTask = repository.createLoadKeywordsTask(resultCallback);
            this.searchTask.execute(new String[0]);

            // searchMode is already 1 here, so any watcher callback from clearing the text runs
            // the service branch.
            this.searchInput.setText("");
            this.searchInput.clearFocus();

            showServiceMode();

            switch (SearchPanel.defaultMode)
            {
            case 0:

                this.historyButton.performClick();
                break;

            default:
                break;
            }
        }
        else
        {
            this.localKeyWorksPanel.setVisibility(View.GONE);

            if (this.callback != null)
            {
                SearchListener searchListener = this.callback;
            }
        }
    }

    /**
     * Hides the keyboard, detaches the adapter and hides the panel, leaving running tasks alone.
     */
    public final void hide()
    {
        AppUtils.hideSoftInput(this.searchInput);

        this.keyWordList.setAdapter(null);

        this.panelView.setVisibility(View.GONE);

        this.localKeyWorksPanel.setVisibility(View.GONE);

        if (this.callback != null)
        {
            SearchListener searchListener = this.callback;
        }
    }

    /**
     * Rebuilds the keyword grid from keywords, two cells a row.
     */
    final void updateHotKeyword()
    {
        if (this.keyWordTable == null || this.keywords == null)
        {
            return;
        }
        this.keyWordTable.removeAllViews();
        int total = this.keywords.size();
        // Rows round up: 5 keywords give (5+1)>>1 = 3 rows, and the last row has one blank cell.
        int totalRowCount = total + 1 >> 1;
        for (int index = 0; index < totalRowCount; index++)
        {
            addRow(index, total);
        }
    }

    /**
     * A fresh page of keywords arrived, so a further page may be asked for again.
     */
    final void onKeywordsUpdated()
    {
        this.loadingMore = false;
    }

    /**
     * Ends the loading state: the grid shows unless suggestions are listed.
     */
    final void updateHeaderBar()
    {
        if (this.loadingView != null)
        {
            this.loadingView.setVisibility(View.GONE);
        }
        if (this.keySearchPanel != null)
        {
            this.keySearchPanel.setVisibility(this.queryActive ? View.GONE : View.VISIBLE);
        }
        if (!this.queryActive && this.localKeyWorksPanel != null)
        {
            this.localKeyWorksPanel.setVisibility(View.GONE);
        }
    }

    public final boolean isVisible()
    {
        return this.panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing unless queryActive is set.
     */
    public final void refreshAdapter()
    {
        if ((this.queryActive) && (this.adapter != null))
        {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the view and clears and nulls keywords. Each task field is then detached, cancelled
     * and nulled, and finally the static HotKeywordHelper cache is cleared.
     */
    public final void destroy()
    {
        if ((this.container != null) && (this.panelView != null))
        {
            this.container.removeView(this.panelView);
            this.panelView = null;
        }

        if (this.keywords != null)
        {
            this.keywords.clear();
            this.keywords = null;
        }

        if (this.searchTask != null)
        {
            this.searchTask.detachCallback();
            this.searchTask.cancel(true);
            this.searchTask = null;
        }

        if (this.historyTask != null)
        {
            this.historyTask.detachCallback();
            this.historyTask.cancel(true);
            this.historyTask = null;
        }

        if (this.queryTask != null)
        {
            this.queryTask.detachCallback();
            this.queryTask.cancel(true);
            this.queryTask = null;
        }

        if (this.deleteTask != null)
        {
            this.deleteTask.detachCallback();
            this.deleteTask.cancel(true);
            this.deleteTask = null;
        }

        if (this.loadMoreTask != null)
        {
            this.loadMoreTask.detachCallback();
            this.loadMoreTask.cancel(true);
            this.loadMoreTask = null;
        }

        if (this.suggestTask != null)
        {
            this.suggestTask.detachCallback();
            this.suggestTask.cancel(true);
            this.suggestTask = null;
        }

        HotKeywordHelper.clearCache();
    }
}
