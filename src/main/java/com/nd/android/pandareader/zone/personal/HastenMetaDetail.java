/*
 * Shows a three-tab panel that is fed by one MetaDetailRetractor. The first tab loads an
 * NdMyUrgeInfoData page with a coin header, a two-column table of selectable exchange options and
 * an exchange button. The second and third tabs load paged NdUrgeUpdateData lists into ListViews.
 * Each tab switch goes through resetTabPanel, which cancels the pending request and repoints the
 * retractor to the tab's data class and request code (1008, 1009 or 1010). It then feeds any
 * cached data through retractListener and pulls from the network when the cache is missing or
 * overdue. Every result, cached or fresh, lands in updateTabPanel, which appends to the tab's list
 * (or clears it first when that tab's overdue flag is set) and redraws; scroll paging is gated on
 * the single shared future field.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.personal.adapter.HastenAdapter;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMyUrgeInfoData;
import com.nd.netprotocol.NdResultData;
import com.nd.netprotocol.NdUrgeUpdateData;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * The tab field holds the codes 1, 2 and 4 rather than tab indices. The request codes 1008, 1009
 * and 1010 tell the shared callbacks which tab a result, error or refresh belongs to.
 */
public class HastenMetaDetail extends MetaDetail {

    public static final int TAG_TAB_FRIST = 0;
    public static final int TAG_TAB_SECOND = 1;
    public static final int TAG_TAB_THIRD = 2;

    /**
     * Last result for the first tab. resetTabPanel loads that tab only while this is null, so
     * returning to the tab reuses what is already shown.
     */
    private NdMyUrgeInfoData ndMyUrgeInfoData;
    /**
     * Last list result of the second or third tab, overwritten by whichever arrives.
     * tabChangeListener drops it when switching to either of those tabs.
     */
    NdUrgeUpdateData ndUrgeUpdateData;
    /**
     * Currently selected exchange option; its urge value is sent when btn_bottom is clicked.
     * createItem resets it to the first entry each time the table is rebuilt.
     */
    NdMyUrgeInfoData.Entry tagEntry;
    /**
     * Set when a tab's data must be replaced rather than extended (a pull-to-refresh, or a cache
     * judged overdue), so updateTabPanel clears that tab's list before adding the result. Cleared
     * again after every result or error for that tab.
     */
    boolean isOverdue_first;
    boolean isOverdue_second;
    boolean isOverdue_forth;
    /**
     * Accumulated entries per tab. The second and third lists are the same instances handed to the
     * adapters in initData, so changes to them show after notifyDataSetChanged.
     */
    private ArrayList entryList_first;
    private ArrayList entryList_second;
    private ArrayList entryList_forth;
    /**
     * Pending page request shared by all tabs. The scroll listeners only request a new page while
     * it is null or done, so at most one scroll-triggered load is in flight.
     */
    Future future;
    protected View panelMetaDetail;
    /**
     * One retractor serves all three tabs; it is repointed with reset before each tab's request,
     * so the last reset decides where the next pull goes.
     */
    MetaDetailRetractor retractor;

    /**
     * 1, 2 or 4 for the first, second and third tab, set by tabChangeListener. It is 0 before any
     * tab is chosen, and resetTabPanel then loads nothing.
     */
    int tab;

    // title
    private TabGroup tabGroup;
    private TextView tv_exchange;
    LinearLayout table_exchange;
    private TextView tv_description;
    private TextView title;
    private TextView url;
    private ScrollView sv_more;
    private Button btn_bottom;
    private Button btn_recharge;

    private View panel_first;
    private View panel_second;
    private View panel_forth;

    /**
     * Paging state of the second tab. pageIndex is the last page requested, and pageNum is updated
     * from each reply through setPageInfo.
     */
    BaseNdData.Pagination pageInfo_second;
    HastenAdapter adapter_second;
    LinearLayout footer_second;
    ListView lv_second;
    BaseNdData.Pagination pageInfo_forth;
    HastenAdapter adapter_forth;
    LinearLayout footer_forth;
    ListView lv_forth;
    /**
     * Pull-to-refresh containers, one per panel. Each also hosts the error or empty message its
     * panel shows when nothing is loaded.
     */
    private RefreshGroup rg_first;
    private RefreshGroup rg_second;
    private RefreshGroup rg_forth;

    /**
     * Maps the tab index to the tab code and rebuilds the visible panel. For tab indices 1 and 2,
     * the last NdUrgeUpdateData is dropped first.
     */
    private OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

        @Override
        public void onTabChanged(TabGroup tabGroup, int index) {
            switch (index) {
            case 0:
                // The codes 1, 2 and 4 set here are what resetTabPanel and forceRefreshComplete
                // compare against.
                tab = 1;
                resetTabPanel();
                break;
            case 1:
                tab = 2;
                ndUrgeUpdateData = null;
                resetTabPanel();
                break;
            case 2:
                tab = 4;
                ndUrgeUpdateData = null;
                resetTabPanel();
                break;
            }
        }
    };

    /**
     * Handles the exchange button and the recharge button, both of which initView routes here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.btn_bottom:
                // Nothing is sent if no option was ever selected, for example when the first tab's
                // table was never built.
                if(tagEntry != null){
                    MetaDetailRetractor.urgeUpdateCount(tagEntry.urge, new OnRetractListener() {

                        @Override
                        public void onPulled(int requestCode, BaseNdData result, PullFlag pullFlag) {
                            if(result != null && result instanceof NdResultData){
                                NdResultData resultData = (NdResultData) result;
                                // Only resultState 10000 together with result true counts as
                                // success. Then validate(1008) requests a header refresh of the
                                // first tab so the updated header and options are reloaded.
                                if(resultData.resultState == 10000){
                                    if(resultData.result){
                                        resultData.resultMessage = !TextUtils.isEmpty(resultData.resultMessage) ?  resultData.resultMessage
                                                : ApplicationInit.appContext.getString(R.string.usergrade_reminder_exchange_success);
                                        validate(1008);
                                    }else{
                                        resultData.resultMessage = !TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
                                                : ApplicationInit.appContext.getString(R.string.usergrade_reminder_exchange_fail);
                                    }
                                }else{
                                    resultData.resultMessage = !TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
                                            : ApplicationInit.appContext.getString(R.string.usergrade_reminder_exchange_fail);;
                                }

                                ToastUtil.show(resultData.resultMessage);
                            }
                        }

                        @Override
                        public void onError(int requestCode, int type, PullFlag pullFlag) {
                            ToastUtil.show(R.string.network_error);
                        }
                    });
                }
                break;
            case R.id.btn_recharge:
                // Hands recharging to NdActionRouter with the host activity.
                NdActionRouter.rechargePandaCoin(activity);
                break;
            }
        }

    };

    /**
     * Inflates one exchange cell, tags its clickable panel with the entry for
     * exchangeItemListener, and selects index 0 by default. Grid lines follow the cell's place in
     * a two-column grid. For totalCount 5 (rows 0-1, 2-3, then 4 plus filler), line_left is hidden
     * on the right-column indices 1 and 3. line_bottom shows on 2, 3 and 4: indices above 2, plus
     * 2 because the count is odd. line_top is hidden only on the lone last index 4. For totalCount
     * 4, line_bottom shows on 2 and 3 only.
     */
    private View createItem(int index, int totalCount, NdMyUrgeInfoData.Entry entry) {
        View view = View.inflate(activity, R.layout.meta_hasten_exchange_item, null);
        TextView tv_scale = (TextView) view.findViewById(R.id.scale);
        tv_scale.setText(activity.getResources().getString(R.string.usergrade_reminder_item_text, entry.reveal, entry.urge));

        View panel = view.findViewById(R.id.panel_selector);
        panel.setOnClickListener(exchangeItemListener);
        panel.setTag(entry);
        Button button = (Button) view.findViewById(R.id.selector);
        // The selector button only displays the selection; clicks are taken by the surrounding
        // panel.
        button.setSelected(false);
        button.setClickable(false);
        if(index == 0){
            tagEntry = entry;
            button.setSelected(true);
        }
        view.findViewById(R.id.line_left).setVisibility(index % 2 == 1  ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.line_bottom).setVisibility(index > totalCount - 3 || ( totalCount % 2 == 1 && index == totalCount - 3) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.line_top).setVisibility(totalCount % 2 == 1  &&  index == totalCount - 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Rebuilds the grid two entries per row, each cell weighted 1 so both columns share the width
     * equally. With an odd count the last row gets an empty LinearLayout as its second cell, so
     * the lone item still takes half the width. A null or empty list returns before
     * removeAllViews, so the previous rows stay. Example: 3 entries give row [0, 1] and row [2,
     * filler].
     */
    private void createTableLayout(LinearLayout linearLayout, ArrayList entryList){
        if(entryList == null || entryList.isEmpty()){
            return;
        }
        linearLayout.removeAllViews();
        final int count = entryList.size();
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        columnParams.weight = 1;
        // Acts on even indices only; each builds a row from itself and its right-hand neighbour,
        // if there is one.
        for(int i = 0, front = 0; i < count; ++i ){
            if(i % 2 == 0){
                front = i;
                LinearLayout fe = new LinearLayout(activity);
                View view = createItem(i, count, (NdMyUrgeInfoData.Entry)entryList.get(i));
                fe.addView(view, columnParams);
                if(front + 1 < count){
                    view = createItem(i + 1, count, (NdMyUrgeInfoData.Entry)entryList.get(i+1));
                    fe.addView(view, columnParams);
                }else{
                    LinearLayout empty = new LinearLayout(activity);
                    fe.addView(empty, columnParams);
                }
                linearLayout.addView(fe, rowParams);
            }
        }
    }

    /**
     * Request parameters for a paged list: the 1-based page index under "pi" and a fixed 20 under
     * "ps".
     */
    final ContentValues getContentValues(int pageIndex){
        final ContentValues values = new ContentValues();
        values.put("pi", pageIndex);
        values.put("ps", 20);
        return values;
    }

    /**
     * Paging for the second tab's list. onScrollStateChanged passes the scroll state to the
     * adapter. Once scrolling goes idle, it hands the ViewHolder of every visible row to
     * PersonalHelper.addPullDrawable.
     */
    private AbsListView.OnScrollListener onScrollListener_second = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter_second != null) {
                adapter_second.setScrollState(scrollState);
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getChildCount() > 0) {
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                int i = first;
                while (i <= last) {
                    // getChildAt takes an index among attached children, so the adapter position
                    // is shifted down by the first visible position.
                    View convertView = view.getChildAt(i - first);
                    if (convertView != null) {
                        Object object = convertView.getTag();
                        if (object != null) {
                            if (object instanceof ViewHolder) {
                                PersonalHelper.addPullDrawable(null,
                                        (ViewHolder) object);
                            }
                        }
                    }
                    ++i;
                }
            }
        }

        // Asks for the next page once firstVisibleItem plus visibleItemCount reaches getTotalCount
        // for the list and footer. pageIndex is incremented before the request; if the request
        // fails, retractListener.onError steps it back. Example: pageIndex 1, pageNum 3 and the
        // end reached, so page 2 is requested and pageIndex becomes 2. Further scroll events are
        // blocked by the future check until that load finishes.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0 // 加载过数据
                    && (future == null || future.isDone()) // 没有正尝试加载更多的数据
                    && pageInfo_second != null // 记录了分页
                    && pageInfo_second.pageIndex < pageInfo_second.pageNum // 没有加载完所有分页
                    && firstVisibleItem + visibleItemCount >= getTotalCount(
                            totalItemCount, lv_second, footer_second) // 滚动到了最后
            ) {
                ContentValues params = getContentValues(++pageInfo_second.pageIndex);
                future = retractor.pullNdData(params);
            }
        }
    };


    /**
     * Same behaviour as onScrollListener_second, applied to the third tab's list, adapter, footer
     * and paging state.
     */
    private AbsListView.OnScrollListener onScrollListener_forth
            = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter_forth != null) {
                adapter_forth.setScrollState(scrollState);
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getChildCount() > 0) {
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                int i = first;
                while (i <= last) {
                    View convertView = view.getChildAt(i - first);
                    if (convertView != null) {
                        Object object = convertView.getTag();
                        if (object != null) {
                            if (object instanceof ViewHolder) {
                                PersonalHelper.addPullDrawable(null,
                                        (ViewHolder) object);
                            }
                        }
                    }
                    ++i;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0 // 加载过数据
                    && (future == null || future.isDone()) // 没有正尝试加载更多的数据
                    && pageInfo_forth != null // 记录了分页
                    && pageInfo_forth.pageIndex < pageInfo_forth.pageNum // 没有加载完所有分页
                    && firstVisibleItem + visibleItemCount >= getTotalCount(
                    totalItemCount, lv_forth, footer_forth) // 滚动到了最后
                    ) {
                // Same pre-increment as the second tab; a failed request decrements
                // pageInfo_forth.pageIndex in retractListener.onError.
                ContentValues params = getContentValues(++pageInfo_forth.pageIndex);
                future = retractor.pullNdData(params);
            }
        }
    };


    /**
     * Moves the selection in the exchange table. It clears the selector of the panel tagged with
     * the old tagEntry, then takes the clicked panel's tag as the new tagEntry and selects that
     * panel's selector. The old cell is cleared before tagEntry changes because the lookup goes
     * through the old entry.
     */
    private View.OnClickListener exchangeItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(table_exchange != null && tagEntry != null){
                // The previous cell is found through the entry object that createItem set as its
                // panel's tag.
                View preSelected = table_exchange.findViewWithTag(tagEntry);
                if(preSelected != null){
                    Button button = (Button) preSelected.findViewById(R.id.selector);
                    if(button != null){
                        button.setSelected(false);
                    }
                }
            }

            if(v != null){
                Object object = v.getTag();
                if(object != null && object instanceof NdMyUrgeInfoData.Entry){
                    tagEntry = (NdMyUrgeInfoData.Entry) object;
                }
                Button button = (Button) v.findViewById(R.id.selector);
                if(button != null){
                    button.setSelected(true);
                }
            }
        }
    };

    /**
     * Shared by every request of this panel: network pulls, and the cached data that resetTabPanel
     * passes in directly.
     */
    OnRetractListener retractListener = new OnRetractListener() {

        @Override
        public void onPulled(int requestCode, BaseNdData result,
                PullFlag pullFlag) {
            // updateTabPanel runs before refreshViewComplete, so the new data is in place before
            // the refresh header closes and the overdue flag is cleared.
            hideWaitting();
            updateTabPanel(requestCode, result);
            refreshViewComplete(requestCode);
        }

        @Override
        public void onError(int requestCode, int type, PullFlag pullFlag) {
            hideWaitting();
            // A failed next-page request on a paged tab gives its page index back, so the
            // same page is requested again on the next scroll.
            if (requestCode == 1009 && !isOverdue_second && entryList_second != null
                    && !entryList_second.isEmpty()) {
                --pageInfo_second.pageIndex;
            } else if (requestCode == 1010 && !isOverdue_forth && entryList_forth != null
                    && !entryList_forth.isEmpty()) {
                --pageInfo_forth.pageIndex;
            }

            // refreshViewComplete closes the header and clears the overdue flag first.
            // showErrorView then hides the list only when nothing was loaded, and shows a network
            // error toast.
            refreshViewComplete(requestCode);
            showErrorView(requestCode);
        }
    };

    /**
     * Resets every tab to an empty, unloaded state, with paging starting at page 1. onCreate calls
     * it before initView, and the adapters keep the list instances created here for the panel's
     * lifetime.
     */
    private void initData(){
        this.ndMyUrgeInfoData = null;
        this.ndUrgeUpdateData = null;
        this.entryList_first = new ArrayList();
        this.isOverdue_first = false;

        this.pageInfo_second = new BaseNdData.Pagination();
        this.pageInfo_second.pageIndex = 1;
        this.entryList_second = new ArrayList();
        this.adapter_second = new HastenAdapter(activity);
        this.adapter_second.setEntryList(entryList_second);
        this.isOverdue_second = false;

        this.pageInfo_forth = new BaseNdData.Pagination();
        this.pageInfo_forth.pageIndex = 1;
        this.entryList_forth = new ArrayList();
        this.adapter_forth = new HastenAdapter(activity);
        this.adapter_forth.setEntryList(entryList_forth);
        this.isOverdue_forth = false;
    }

    /**
     * Inflates the panel layout and wires the tab group, the three panels and their
     * pull-to-refresh groups. Each panel starts hidden; resetTabPanel later shows the one for the
     * current tab.
     */
    private void initView(){
        // title
        this.panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_4, null);

        tabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
        TabItem[] tabs = new TabItem[] {
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_reminder_first)),
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_reminder_second)),
                new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_reminder_forth))
        };
        tabGroup.setTabs(tabs);
        tabGroup.showSeparators();
        tabGroup.setTabTextColorRes(R.color.title_text_selector);
        tabGroup.setTabBackground();
        tabGroup.setTabClickListener(tabChangeListener);

        // interact 1
        panel_first = panelMetaDetail.findViewById(R.id.panel_first);

        panel_first.setVisibility(View.INVISIBLE);
        btn_bottom = (Button) panelMetaDetail.findViewById(R.id.btn_bottom);
        btn_bottom.setText(R.string.usergrade_reminder_btn);
        btn_bottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_exchange, 0, 0, 0);
        final int padding = AppUtils.dipToPx(5.0F);
        btn_bottom.setCompoundDrawablePadding(padding);
        btn_bottom.setOnClickListener(onClickListener);
        tv_exchange = (TextView) panelMetaDetail.findViewById(R.id.tv_exchange);

        btn_recharge = (Button) panelMetaDetail.findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(onClickListener);

        title = (TextView) panelMetaDetail.findViewById(R.id.title);
        url = (TextView) panelMetaDetail.findViewById(R.id.url);
        table_exchange = (LinearLayout) panelMetaDetail.findViewById(R.id.table_exchange);
        tv_description = (TextView) panelMetaDetail.findViewById(R.id.tv_description);

        sv_more = (ScrollView) panelMetaDetail.findViewById(R.id.sv_more);
        sv_more.setVisibility(View.INVISIBLE);
        rg_first = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_first);
        rg_first.setMode(3);
        rg_first.hideErrorView();
        // A header refresh of the first tab cancels any pending request and reloads the page.
        // isOverdue_first makes updateTabPanel clear the existing exchange options before adding
        // the new ones.
        rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {

            @Override
            public void onScrollChanged(int which) {
            }

            @Override
            public void onRefresh() {
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                    future = null;
                }
                if(retractor != null){
                    retractor.cancel();
                }
                isOverdue_first = true;
                // The first tab's request takes no parameters, matching the null parameters
                // resetTabPanel uses for it.
                retractor.reset(NdMyUrgeInfoData.class, 1008, retractListener);
                retractor.pullNdData(null);
            }
        });

        // interact 2
        panel_second = panelMetaDetail.findViewById(R.id.panel_second);

        panel_second.setVisibility(View.GONE);
        // Transparent selector and zero-height divider. The list stays hidden until updateTabPanel
        // receives entries for it.
        lv_second = (ListView) panelMetaDetail.findViewById(R.id.lv_second);
        lv_second.setSelector(activity.getResources().getDrawable(
                R.color.transparent));
        lv_second.setDivider(activity.getResources().getDrawable(
                R.color.transparent));
        lv_second.setDividerHeight(0);
        lv_second.setFastScrollEnabled(true);
        lv_second.setFadingEdgeLength(0);
        lv_second.setCacheColorHint(0);
        lv_second.setOnScrollListener(onScrollListener_second);
        lv_second.setOnItemClickListener(onItemClickListener);
        lv_second.setFooterDividersEnabled(true);
        lv_second.setVisibility(View.GONE);
        // The footer is added or removed by showFooterView and hideFooterView, depending on
        // whether more pages remain.
        footer_second = (LinearLayout) View.inflate(activity,
                R.layout.meta_footer, null);
        rg_second = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_second);
        rg_second.setMode(3);
        rg_second.hideErrorView();
        rg_second.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {

            @Override
            public void onScrollChanged(int which) {
            }

            @Override
            public void onRefresh() {
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                    future = null;
                }
                if(retractor != null){
                    retractor.cancel();
                }

                // Requests the first page again, with the overdue flag set so the list is cleared
                // on arrival.
                isOverdue_second = true;
                // Back to page 1, so the footer check and scroll paging start over with the
                // refreshed list.
                pageInfo_second.pageIndex = 1;
                retractor.reset(NdUrgeUpdateData.class,
                        1009, retractListener);
                ContentValues params = getContentValues(pageInfo_second.pageIndex);
                retractor.pullNdData(params);
            }
        });

        // interact 3
        panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);

        panel_forth.setVisibility(View.INVISIBLE);
        lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
        lv_forth.setSelector(activity.getResources().getDrawable(
                R.color.transparent));
        lv_forth.setDivider(activity.getResources().getDrawable(
                R.color.transparent));
        lv_forth.setDividerHeight(0);
        lv_forth.setFastScrollEnabled(true);
        lv_forth.setFadingEdgeLength(0);
        lv_forth.setCacheColorHint(0);
        lv_forth.setOnScrollListener(onScrollListener_forth);
        lv_forth.setOnItemClickListener(onItemClickListener);
        lv_forth.setFooterDividersEnabled(true);
        lv_forth.setVisibility(View.GONE);
        footer_forth = (LinearLayout) View.inflate(activity,
                R.layout.meta_footer, null);
        rg_forth = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_forth);
        rg_forth.setMode(3);
        rg_forth.hideErrorView();
        rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {

            @Override
            public void onScrollChanged(int which) {
            }

            @Override
            public void onRefresh() {
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                    future = null;
                }
                if(retractor != null){
                    retractor.cancel();
                }

                // Same reload as the second tab: page 1 again, with the overdue flag set so the
                // existing rows are replaced.
                isOverdue_forth = true;
                pageInfo_forth.pageIndex = 1;
                retractor.reset(NdUrgeUpdateData.class,
                        1010, retractListener);
                ContentValues params = getContentValues(pageInfo_forth.pageIndex);
                retractor.pullNdData(params);
            }
        });

    }


    /**
     * Shared by both lists. Opens the actionUrl of the tapped row's entry when the row's tag is a
     * HastenAdapter.HastenViewHolder and the URL is non-empty.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Object tag = view.getTag();
            if(tag != null && tag instanceof HastenAdapter.HastenViewHolder){
                final HastenAdapter.HastenViewHolder viewHolder = (HastenAdapter.HastenViewHolder)tag;
                if(viewHolder != null && viewHolder.entry != null && !TextUtils.isEmpty(viewHolder.entry.actionUrl)){
                    AppUtils.openUrl(activity, viewHolder.entry.actionUrl);
                }
            }
        }
    };

    /**
     * Ends a header refresh still running on any panel other than the current tab. resetTabPanel
     * cancels the pending request before calling this, so a result may never arrive to close that
     * header.
     */
    private void forceRefreshComplete() {
        if (rg_first != null && rg_first.isHeaderViewRefresh() && tab != 1) {
            rg_first.doHeaderViewRefreshComplete();
        }
        if (rg_second != null && rg_second.isHeaderViewRefresh()
                && tab != 2) {
            rg_second.doHeaderViewRefreshComplete();
        }
        if (rg_forth != null && rg_forth.isHeaderViewRefresh() && tab != 4) {
            rg_forth.doHeaderViewRefreshComplete();
        }
    }

    /**
     * Closes the pull-to-refresh header of the panel that made the request and clears its overdue
     * flag, so the next result is appended instead of replacing the list. Unknown codes do
     * nothing.
     */
    final void refreshViewComplete(int requestCode){
        switch(requestCode){
            case 1008:
                if(rg_first != null && rg_first.isHeaderViewRefresh()){
                    rg_first.doHeaderViewRefreshComplete();
                }
                isOverdue_first = false;
                break;
            case 1009:
                if(rg_second != null && rg_second.isHeaderViewRefresh()){
                    rg_second.doHeaderViewRefreshComplete();
                }
                isOverdue_second = false;
                break;
            case 1010:
                if(rg_forth != null && rg_forth.isHeaderViewRefresh()){
                    rg_forth.doHeaderViewRefreshComplete();
                }
                isOverdue_forth = false;
                break;
            default:
                break;
        }

    }

    /**
     * Runs on every tab switch. It stops the retractor and the pending future before the retractor
     * is repointed, hides all three panels, then shows and, if needed, loads the current one.
     */
    final void resetTabPanel(){
        hideWaitting();
        if (retractor != null) {
            retractor.cancel();
        }
        if (future != null) {
            future.cancel(true);
            future = null;
        }

        panel_first.setVisibility(View.INVISIBLE);
        panel_second.setVisibility(View.INVISIBLE);
        panel_forth.setVisibility(View.INVISIBLE);

        switch (tab) {
        case 1:
            forceRefreshComplete();
            panel_first.setVisibility(View.VISIBLE);
            retractor.reset(NdMyUrgeInfoData.class, 1008, retractListener);
            // Loads only on the first visit. Cached data, if any, is delivered at once through
            // retractListener; a network pull then starts when there is no cache or the cache is
            // overdue. isOverdue_first is set after the cached delivery, so the fresh result
            // replaces the cached options instead of being appended to them.
            if (ndMyUrgeInfoData == null) {
                // The first tab is not paged, so the cache lookup and the overdue check use null
                // parameters.
                BaseNdData cacheData = retractor.getCacheData(null);
                if (retractListener != null && cacheData != null) {
                    retractListener.onPulled(1008, cacheData, null);
                }
                isOverdue_first = retractor.isOverdue(null);
                if (cacheData == null || isOverdue_first) {
                    future = retractor.pullNdData(null);
                    showWaitting();
                }
            }
            break;
        case 2:
            forceRefreshComplete();
            panel_second.setVisibility(View.VISIBLE);
            retractor.reset(NdUrgeUpdateData.class, 1009, retractListener);
            // Same pattern for the second tab, keyed by the page parameters. Example: on a first
            // visit with an overdue cache for page 1, onPulled adds the cached rows and
            // isOverdue_second becomes true. When the network page arrives, updateTabPanel clears
            // those rows and adds the fresh ones. With a current cache, no request is made and no
            // waiting indicator appears.
            if (entryList_second != null && entryList_second.isEmpty()) {
                ContentValues params = getContentValues(pageInfo_second.pageIndex);
                BaseNdData cacheData = retractor.getCacheData(params);
                if (retractListener != null && cacheData != null) {
                    retractListener.onPulled(1009, cacheData, null);
                }
                isOverdue_second = retractor.isOverdue(params);
                if (cacheData == null || isOverdue_second) {
                    future = retractor.pullNdData(params);
                    showWaitting();
                }
            }
            break;
        case 4:
            forceRefreshComplete();
            panel_forth.setVisibility(View.VISIBLE);
            retractor.reset(NdUrgeUpdateData.class, 1010, retractListener);
            // Same as the second tab, for the third tab's list and paging, with request code 1010.
            if (entryList_forth != null && entryList_forth.isEmpty()) {
                ContentValues params = getContentValues(pageInfo_forth.pageIndex);
                BaseNdData cacheData = retractor.getCacheData(params);
                if (retractListener != null && cacheData != null) {
                    retractListener.onPulled(1010, cacheData, null);
                }
                isOverdue_forth = retractor.isOverdue(params);
                if (cacheData == null || isOverdue_forth) {
                    future = retractor.pullNdData(params);
                    showWaitting();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handles a successful reply with no entries. Only when the tab has no rows yet is the list
     * hidden and the tab's own "none" message shown in its refresh group. If earlier pages are
     * loaded, an empty page changes nothing on screen.
     */
    private void showEmptyView(int requestCode){
        switch (requestCode) {
            case 1009:
                if (entryList_second == null || entryList_second.isEmpty()) {
                    if (lv_second != null) {
                        lv_second.setVisibility(View.GONE);
                    }
                    if (rg_second != null) {
                        rg_second.setErrorMessage(activity
                                        .getString(R.string.meta_hasten_none));
                        rg_second.showErrorView();
                    }
                }
                break;

            case 1010:
                if (entryList_forth == null || entryList_forth.isEmpty()) {
                    if (lv_forth != null) {
                        lv_forth.setVisibility(View.GONE);
                    }
                    if (rg_forth != null) {
                        rg_forth.setErrorMessage(activity
                                .getString(R.string.meta_hasten_back_none));
                        rg_forth.showErrorView();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Used both for failed requests and for replies that have the wrong type or a resultState
     * other than 10000. Content is hidden only when the tab has nothing loaded, so rows already
     * shown stay; the network error toast appears in each of the three cases. For the first tab,
     * the exchange button is hidden along with the scroll view.
     */
    final void showErrorView(int requestCode) {
        switch (requestCode) {
            case 1008:
                if (entryList_first == null || entryList_first.isEmpty()) {
                    if (sv_more != null) {
                        sv_more.setVisibility(View.GONE);
                    }
                    if (btn_bottom != null) {
                        btn_bottom.setVisibility(View.GONE);
                    }
                    if (rg_first != null) {
                        rg_first.resetErrorMessage();
                        rg_first.showErrorView();
                    }
                }

                ToastUtil.show(R.string.meta_network_error);
                break;
            case 1009:
                if (entryList_second == null || entryList_second.isEmpty()) {
                    if (lv_second != null) {
                        lv_second.setVisibility(View.GONE);
                    }
                    if (rg_second != null) {
                        // resetErrorMessage comes before showErrorView, since this refresh group
                        // may still carry the empty-list text that showEmptyView set.
                        rg_second.resetErrorMessage();
                        rg_second.showErrorView();
                    }
                }
                ToastUtil.show(R.string.meta_network_error);
                break;

            case 1010:
                if (entryList_forth == null || entryList_forth.isEmpty()) {
                    if (lv_forth != null) {
                        lv_forth.setVisibility(View.GONE);
                    }
                    if (rg_forth != null) {
                        rg_forth.resetErrorMessage();
                        rg_forth.showErrorView();
                    }
                }
                ToastUtil.show(R.string.meta_network_error);
                break;

            default:
                break;
        }

    }

    /**
     * Applies a result to its tab by request code, for both cached and network data. Every branch
     * ends by clearing that tab's overdue flag; the list branches also null future so scroll
     * paging can request the next page.
     */
    final void updateTabPanel(int requestCode, BaseNdData result) {
        switch (requestCode) {
        case 1008:
            if (result != null && result instanceof NdMyUrgeInfoData) {
                this.ndMyUrgeInfoData = (NdMyUrgeInfoData) result;
                if(ndMyUrgeInfoData.resultState == 10000){
                    if (rg_first != null && rg_first.isErrorViewShow()) {
                        rg_first.hideErrorView();
                    }
                    if (sv_more != null) {
                        sv_more.setVisibility(View.VISIBLE);
                    }
                    if (btn_bottom != null) {
                        btn_bottom.setVisibility(View.VISIBLE);
                    }
                    if (ndMyUrgeInfoData.head != null && tv_exchange != null) {
                        // The header reads: title, an image, the coin count in red, a blank line,
                        // then urgeInfo. With a title of length T and coinText of length P, the
                        // coin drawable covers characters T up to T+P, and the red colour covers
                        // the digits after it. For 250 coins, that is T+P up to T+P+3. The
                        // drawable is a square whose side is the text size plus 4 pixels.
                        int size = (int)tv_exchange.getTextSize() + 4;
                        String coinText = "\bot";
                        int totalCoin = (int) ndMyUrgeInfoData.head.coins;
                        String text = ndMyUrgeInfoData.head.title;
                        SpannableString span = new SpannableString(text + coinText + totalCoin + "\n\n" + ndMyUrgeInfoData.head.urgeInfo);
                        Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(R.drawable.panda_coin);
                        drawable.setBounds(0, 0, size, size);
                        span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.common_red))
                                , (text + coinText).length(), (text + coinText + totalCoin).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ImageSpan(drawable)
                                    ,text.length(), (text + coinText).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_exchange.setText(span);
                    }

                    if(ndMyUrgeInfoData.span != null && title != null && url != null){
                        title.setText(ndMyUrgeInfoData.span.title);
                        String spanUrl = ndMyUrgeInfoData.span.url;
                        if (!TextUtils.isEmpty(spanUrl)) {
                            url.setVisibility(View.VISIBLE);
                            PersonalHelper.urlSpan(activity, url, spanUrl);
                        } else {
                            url.setVisibility(View.GONE);
                        }
                    }

                    // Options are appended, or replace the old ones when isOverdue_first is set.
                    // An empty or null entryList in the reply leaves entryList_first as it was.
                    if(ndMyUrgeInfoData.entryList != null && !ndMyUrgeInfoData.entryList.isEmpty() && entryList_first != null){
                        if (isOverdue_first) {
                            entryList_first.clear();
                        }

                        entryList_first.addAll(ndMyUrgeInfoData.entryList);
                    }

                    // Rebuilding the table also resets tagEntry to the first option, through
                    // createItem.
                    if(table_exchange != null && entryList_first != null && !entryList_first.isEmpty()){
                        createTableLayout(table_exchange, entryList_first);
                    }

                    if(tv_description != null){
                        tv_description.setText(ndMyUrgeInfoData.footer);
                    }
                }else{
                    showErrorView(1008);
                }

            } else {
                showErrorView(1008);
            }
            isOverdue_first = false;
            break;

        case 1009:
            if (result != null && result instanceof NdUrgeUpdateData) {
                this.ndUrgeUpdateData = (NdUrgeUpdateData) result;
                if(ndUrgeUpdateData.resultState == 10000){
                    // A page without entries goes to showEmptyView. Otherwise the error view is
                    // hidden, the list is shown and the page is merged.
                    if (ndUrgeUpdateData.entryList != null && !ndUrgeUpdateData.entryList.isEmpty()) {
                        if (rg_second != null && rg_second.isErrorViewShow()) {
                            rg_second.hideErrorView();
                        }
                        if (lv_second != null) {
                            lv_second.setVisibility(View.VISIBLE);
                        }
                        // Copies the reply's pagination into pageInfo_second, which the footer
                        // check below and onScrollListener_second both read.
                        pageInfo_second.setPageInfo(ndUrgeUpdateData.pageInfo);
                        if (entryList_second != null) {
                            if (isOverdue_second) {
                                entryList_second.clear();
                            }

                            // Incoming entries already in the list are dropped before appending,
                            // so overlapping pages add no duplicates; contains relies on the entry
                            // type's equals. Example: the list holds A and B, the page brings B
                            // and C, and only C is appended.
                            if(!entryList_second.isEmpty()){
                                ArrayList sepList = new ArrayList();
                                for(Object entry : ndUrgeUpdateData.entryList){
                                    if(entry != null && entryList_second.contains(entry)){
                                        sepList.add(entry);
                                    }
                                }
                                ndUrgeUpdateData.entryList.removeAll(sepList);
                            }

                            entryList_second.addAll(ndUrgeUpdateData.entryList);
                        }
                        // The paging footer stays while pageIndex is below pageNum: page 2 of 3
                        // keeps it, page 3 of 3 removes it.
                        if (pageInfo_second != null) {
                            if (pageInfo_second.pageIndex < pageInfo_second.pageNum) {
                                showFooterView(lv_second, footer_second);
                            } else {
                                hideFooterView(lv_second, footer_second);
                            }
                        }
                        // After a refresh the adapter is set again, so the ListView shows the
                        // replaced rows from the top. Otherwise the adapter is attached the first
                        // time it has rows, and notifyDataSetChanged redraws the appended ones.
                        if (isOverdue_second) {
                            if (lv_second != null && adapter_second != null) {
                                lv_second.setAdapter(adapter_second);
                            }
                        }
                        if (lv_second != null && lv_second.getAdapter() == null) {
                            if (adapter_second != null && !adapter_second.isEmpty()) {
                                lv_second.setAdapter(adapter_second);
                            }
                        }
                        if (adapter_second != null) {
                            adapter_second.notifyDataSetChanged();
                        }
                    } else {
                        showEmptyView(1009);
                    }
                }else{
                    showErrorView(1009);
                }

            } else {
                showErrorView(1009);
            }
            isOverdue_second = false;
            // Clearing future here lets onScrollListener_second request the next page.
            future = null;
            break;

        // Same handling as the second tab, applied to the third tab's list, footer, adapter and
        // paging state.
        case 1010:
            if (result != null && result instanceof NdUrgeUpdateData) {
                this.ndUrgeUpdateData = (NdUrgeUpdateData) result;
                if(ndUrgeUpdateData.resultState == 10000){
                    if (ndUrgeUpdateData.entryList != null && !ndUrgeUpdateData.entryList.isEmpty()) {
                        if (rg_forth != null && rg_forth.isErrorViewShow()) {
                            rg_forth.hideErrorView();
                        }
                        if (lv_forth != null) {
                            lv_forth.setVisibility(View.VISIBLE);
                        }
                        pageInfo_forth.setPageInfo(ndUrgeUpdateData.pageInfo);
                        if (entryList_forth != null) {
                            if (isOverdue_forth) {
                                entryList_forth.clear();
                            }

                            if(!entryList_forth.isEmpty()){
                                ArrayList sepList = new ArrayList();
                                for(Object entry : ndUrgeUpdateData.entryList){
                                    if(entry != null && entryList_forth.contains(entry)){
                                        sepList.add(entry);
                                    }
                                }
                                ndUrgeUpdateData.entryList.removeAll(sepList);
                            }

                            entryList_forth.addAll(ndUrgeUpdateData.entryList);
                        }
                        if (pageInfo_forth != null) {
                            if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
                                showFooterView(lv_forth, footer_forth);
                            } else {
                                hideFooterView(lv_forth, footer_forth);
                            }
                        }
                        if (isOverdue_forth) {
                            if (lv_forth != null && adapter_forth != null) {
                                lv_forth.setAdapter(adapter_forth);
                            }
                        }
                        if (lv_forth != null && lv_forth.getAdapter() == null) {
                            if (adapter_forth != null && !adapter_forth.isEmpty()) {
                                lv_forth.setAdapter(adapter_forth);
                            }
                        }
                        if (adapter_forth != null) {
                            adapter_forth.notifyDataSetChanged();
                        }
                    } else {
                        showEmptyView(1010);
                    }
                }else{
                    showErrorView(1010);
                }

            } else {
                showErrorView(1010);
            }
            isOverdue_forth = false;
            future = null;
            break;

        default:
            break;
        }
    }

    /**
     * Cancels a page request that is still running, then releases the shared retractor after the
     * base class cleanup.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        if (retractor != null) {
            retractor.release();
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public Meta getMeta() {
        return Meta.hasten;
    }

    /**
     * Returns the root inflated in initView; it is null until onCreate has run.
     */
    @Override
    public View getView() {
        return panelMetaDetail;
    }

    /**
     * Data and views are built before the retractor is created, and the first tab is selected
     * last, once the retractor has its metadata and listener. resetTabPanel, reached through
     * tabChangeListener, calls retractor.reset without a null check. If createRetractor returns
     * null, no tab is selected and nothing loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        this.retractor = MetaDetailRetractor.createRetractor(
                NdMyUrgeInfoData.class, 1008);
        if (retractor != null) {
            retractor.setMetadata(metaEntry);
            retractor.setOnRetractListener(retractListener);
            if (tabGroup != null) {
                tabGroup.selectTab(0);
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void remuse() {
        super.remuse();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
    }

    @Override
    public void skinChanged() {
        super.skinChanged();
    }

    /**
     * Requests a header refresh on the panel that matches the request code, unless that panel is
     * already refreshing. The exchange button calls this with 1008 after a successful exchange.
     */
    @Override
    public void validate(int requestCode) {
        super.validate(requestCode);
        switch(requestCode){
            case 1008:
                if (rg_first != null && !rg_first.isHeaderViewRefresh()) {
                    rg_first.doHeaderViewRefresh();
                }
                break;

            case 1009:
                if (rg_second != null && !rg_second.isHeaderViewRefresh()) {
                    rg_second.doHeaderViewRefresh();
                }
                break;

            case 1010:
                if (rg_forth != null && !rg_forth.isHeaderViewRefresh()) {
                    rg_forth.doHeaderViewRefresh();
                }
                break;

            default:
                break;
        }
    }
}
