/*
 * Shows a paged list of order entries in a detail panel, loading pages of 20 through a
 * MetaDetailRetractor. onCreate builds the data holders and views, shows any cached first page,
 * and pulls from the network when there is no cache or the cache is overdue. Scrolling near the
 * end requests the next page, and a header refresh restarts at page 1. Every pull reports back
 * through retractListener: onPulled merges entries into the shared entryList, and onError steps
 * the page counter back. The fields future, pageInfo and isOverdue are shared by these callbacks:
 * a live future blocks further page loads, and isOverdue tells onPulled to replace the list rather
 * than append to it.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.LeyinOrderAdapter;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdLeyinOrderData;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class LeyinOrderMetaDetail extends MetaDetail {

    // UI
    protected View panelMetaDetail;
    RefreshGroup refreshGroup;
    ListView lv_more;
    LinearLayout footer;
    TextView tv_title;

    // Retractor
    MetaDetailRetractor retractor;
    NdLeyinOrderData ndLeyinOrderData;
    /**
     * Pending pull. While it is non-null and not done, onScroll requests no further page. onPulled
     * sets it back to null.
     */
    Future future;
    /**
     * Set to true before a pull whose result should replace the list; reset to false after each
     * onPulled or onError.
     */
    boolean isOverdue; // 是否过期

    LeyinOrderAdapter adapter;
    /**
     * Handed to the adapter in initData and changed in place by onPulled, so the adapter sees
     * additions once notifyDataSetChanged runs.
     */
    ArrayList entryList;
    /**
     * Local page cursor: pageIndex is the page last requested, and pageNum is taken from server
     * results through setPageInfo.
     */
    BaseNdData.Pagination pageInfo;

    /**
     * "pi" is the page index and "ps" the fixed page size, so page 3 gives pi=3 and ps=20. The
     * same values go to getCacheData, isOverdue and pullNdData.
     */
    final ContentValues getContentValues(int index) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pi", index);
        int size = 20;
        contentValues.put("ps", size);
        return contentValues;
    }

    /**
     * Resets to page 1 with an empty list and no replace flag. It must run before any pull, since
     * the listeners read pageInfo, entryList and adapter.
     */
    private void initData() {
        ndLeyinOrderData = null;
        pageInfo = new BaseNdData.Pagination();
        pageInfo.pageIndex = 1;

        entryList = new ArrayList();
        adapter = new LeyinOrderAdapter(activity);
        adapter.setEntryList(entryList);
        adapter.setOnClickListener(onClickListener);
        isOverdue = false;
    }

    private void initView() {
        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);
        refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
        refreshGroup.setMode(3);
        refreshGroup.hideErrorView();
        refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
        tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);
        lv_more = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
        lv_more.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_more.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_more.setDividerHeight(0);
        lv_more.setFadingEdgeLength(0);
        lv_more.setCacheColorHint(0);
        lv_more.setFastScrollEnabled(true);
        lv_more.setOnScrollListener(onScrollListener);
        lv_more.setOnItemClickListener(onItemClickListener);
        lv_more.setFooterDividersEnabled(true);
        // Stays hidden until onPulled receives a non-empty page, so an empty or failed first load
        // shows only the error view.
        lv_more.setVisibility(View.GONE);

        // The footer is not attached here. onPulled shows or hides it depending on whether more
        // pages remain.
        footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

        // The cached page 1 goes through the same onPulled path a network result takes. A network
        // pull then starts only if there was no cache or it is overdue. isOverdue is read after
        // the cached delivery, so the later network result replaces the cached entries instead of
        // being merged into them.
        retractor = MetaDetailRetractor.createRetractor(NdLeyinOrderData.class, 1012);
        if (retractor != null) {
            retractor.setMetadata(metaEntry);
            retractor.setOnRetractListener(retractListener);
            ContentValues contentValues = getContentValues(pageInfo.pageIndex);
            BaseNdData result = retractor.getCacheData(contentValues);
            if (retractListener != null && result != null) {
                retractListener.onPulled(1012, result, null);
            }
            isOverdue = retractor.isOverdue(contentValues);

            if (result == null || isOverdue) {
                future = retractor.pullNdData(contentValues);
                showWaitting();
            }
        }
    }

    /**
     * Acts only when nothing is listed yet. If a later page comes back empty while entries are
     * shown, the list stays as it is.
     */
    final void showEmptyView() {
        if (entryList == null || entryList.isEmpty()) {
            if (tv_title != null) {
                tv_title.setVisibility(View.GONE);
            }

            if (lv_more != null) {
                lv_more.setVisibility(View.GONE);
            }
            if (refreshGroup != null) {
                String errorMsg = activity.getString(R.string.meta_leyinorder_none);
                refreshGroup.setErrorMessage(errorMsg);
                refreshGroup.showErrorView();
            }
        }
    }

    /**
     * The list gives way to the error view only when it is empty. The network toast, however,
     * appears on every failure, including a failed next-page load.
     */
    final void showErrorView() {
        if (entryList == null || entryList.isEmpty()) {
            if (tv_title != null) {
                tv_title.setVisibility(View.GONE);
            }

            if (lv_more != null) {
                lv_more.setVisibility(View.GONE);
            }
            if (refreshGroup != null) {
                refreshGroup.resetErrorMessage();
                refreshGroup.showErrorView();
            }
        }
        ToastUtil.show(R.string.meta_network_error);
    }

    @Override
    public View getView() {
        return panelMetaDetail;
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
    public void finish() {
        super.finish();
    }

    /**
     * Starts a header refresh through refreshGroup unless one is already running.
     */
    @Override
    public void validate(int flags) {
        super.validate(flags);
        if (refreshGroup != null && !refreshGroup.isHeaderViewRefresh()) {
            refreshGroup.doHeaderViewRefresh();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels an unfinished pull before releasing the retractor. Both fields are then set to
        // null.
        if (future != null && !future.isDone()) {
            future.cancel(true);
            future = null;
        }
        if (retractor != null) {
            retractor.release();
            retractor = null;
        }

    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
    }

    @Override
    public void skinChanged() {
        super.skinChanged();
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter != null) {
                adapter.setScrollState(scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page once the end of the list is reached
            if (totalItemCount > 0 && (future == null || future.isDone())) {
                if (pageInfo != null) {
                    // pageNum comes from the last successful result, so at pageIndex 2 of pageNum
                    // 2 no further request is made.
                    if (pageInfo.pageIndex < pageInfo.pageNum) {
                        // The threshold comes from getTotalCount given the list and its footer.
                        // Once the last visible position reaches it, the index is raised before
                        // the pull, and onError lowers it again on failure.
                        int total = getTotalCount(totalItemCount, lv_more, footer);
                        if (firstVisibleItem + visibleItemCount >= total) {
                            pageInfo.pageIndex++;
                            ContentValues contentValues = getContentValues(pageInfo.pageIndex);
                            future = retractor.pullNdData(contentValues);
                        }
                    }
                }
            }
        }
    };

    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

        @Override
        public void onScrollChanged(int scrollOffset) {

        }

        @Override
        public void onRefresh() {
            // Drops any pending pull and restarts at page 1 with isOverdue set. onPulled then
            // clears entryList and re-attaches the adapter instead of appending.
            if (future != null && !future.isDone()) {
                future.cancel(true);
                future = null;
            }
            if (retractor != null) {
                retractor.cancel();
            }

            pageInfo = new BaseNdData.Pagination();
            pageInfo.pageIndex = 1;
            isOverdue = true;

            ContentValues contentValues = getContentValues(pageInfo.pageIndex);
            future = retractor.pullNdData(contentValues);

        }
    };
    /**
     * 监听拉取
     */
    private OnRetractListener retractListener = new OnRetractListener() {

        @Override
        public void onError(int id, int error, PullFlag flag) {
            hideWaitting();

            // Ends the header refresh whether the failure came from a refresh or from a page load.
            if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
                refreshGroup.doHeaderViewRefreshComplete();
            }

            showErrorView();

            // A failed next-page load is requested again on the following scroll.
            if (!isOverdue && pageInfo != null && pageInfo.pageIndex > 1) {
                pageInfo.pageIndex--;
            }

            // Cleared so that the next pull appends unless a refresh sets it again.
            isOverdue = false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPulled(int id, BaseNdData result, PullFlag flag) {

            hideWaitting();

            if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
                refreshGroup.doHeaderViewRefreshComplete();
            }
            // Only results for id 1012 of type NdLeyinOrderData are used; anything else falls
            // through to the error view.
            if (id == 1012 && result != null && result instanceof NdLeyinOrderData) {
                ndLeyinOrderData = (NdLeyinOrderData) result;
                Logger.debug("$$  " + ndLeyinOrderData);

                // Any resultState other than 10000 is handled as a failure and shows the error
                // view.
                if (ndLeyinOrderData.resultState == 10000) {
                    if (ndLeyinOrderData.entryList == null || ndLeyinOrderData.entryList.isEmpty()) {
                        showEmptyView();
                    } else {
                        if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
                            refreshGroup.hideErrorView();
                        }
                        if (ndLeyinOrderData.pageInfo != null && tv_title != null) {
                            tv_title.setVisibility(View.VISIBLE);
                            // The title is formatted with the recordNum from the server's page
                            // info.
                            tv_title.setText(String.format(ApplicationInit.appContext.getString(R.string.usergrade_hero_title), ndLeyinOrderData.pageInfo.recordNum));
                        }

                        if (lv_more != null) {
                            lv_more.setVisibility(View.VISIBLE);
                        }
                        // Copies the server paging into the local cursor that onScroll compares
                        // against.
                        pageInfo.setPageInfo(ndLeyinOrderData.pageInfo);
                        if (entryList != null) {
                            // On a refresh or an overdue reload, the old entries are dropped so
                            // the list is rebuilt from page 1.
                            if (isOverdue) {
                                entryList.clear();
                            }

                            // drop entries that are already in the list
                            if (!entryList.isEmpty()) {
                                // Matching uses entryList.contains, so it depends on how Entry
                                // defines equals. For example, if page 2 repeats two entries
                                // already shown, only the rest are appended.
                                ArrayList localEntries = new ArrayList();
                                for (NdLeyinOrderData.Entry entry : ndLeyinOrderData.entryList) {
                                    if (entry != null && entryList.contains(entry)) {
                                        localEntries.add(entry);
                                    }

                                }

                                ndLeyinOrderData.entryList.removeAll(localEntries);
                            }
                            entryList.addAll(ndLeyinOrderData.entryList);

                        }

                        // With pageIndex 1 and pageNum 3 the footer is shown; at 3 of 3 it is
                        // removed.
                        if (pageInfo != null) {
                            if (pageInfo.pageIndex < pageInfo.pageNum) {
                                showFooterView(lv_more, footer);
                            } else {
                                hideFooterView(lv_more, footer);
                            }
                        }

                        // Re-attaches the adapter after a full reload. The check below covers the
                        // first non-empty load, when no adapter is attached yet.
                        if (isOverdue) {
                            if (lv_more != null && adapter != null) {
                                lv_more.setAdapter(adapter);
                            }
                        }

                        if (lv_more != null && lv_more.getAdapter() == null && adapter != null && !adapter.isEmpty()) {
                            lv_more.setAdapter(adapter);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }

                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // Reset after every delivery, so later pulls append and the next scroll may request a
            // further page.
            isOverdue = false;
            future = null;

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View convertView, int position, long id) {
            // Rows carry a LeyinOrderViewHolder tag. Clicking a row whose entry has an empty
            // ActionUrl does nothing.
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof LeyinOrderAdapter.LeyinOrderViewHolder) {
                LeyinOrderAdapter.LeyinOrderViewHolder viewHolder = (LeyinOrderAdapter.LeyinOrderViewHolder) tag;
                if (viewHolder != null && viewHolder.entry != null && !TextUtils.isEmpty(viewHolder.entry.ActionUrl)) {
                    AppUtils.openUrl(activity, viewHolder.entry.ActionUrl);
                }
            }

        }

    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View convertView) {
            // Set on the adapter in initData. A clicked view tagged with an Entry opens that
            // entry's ndAction, not its ActionUrl.
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof NdLeyinOrderData.Entry) {
                NdLeyinOrderData.Entry entry = (NdLeyinOrderData.Entry) tag;
                if (entry != null && !TextUtils.isEmpty(entry.ndAction)) {
                    AppUtils.openUrl(activity, entry.ndAction);
                }
            }
        }
    };

}
