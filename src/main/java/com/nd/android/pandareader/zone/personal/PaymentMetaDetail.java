/*
 * Shows a pageable list of payment records, with a title line built from the paging data. onCreate
 * builds the data and views, shows any cached first page through the same listener used for
 * network results, and then requests page 1. Three paths request pages through the shared
 * retractor: opening the screen, a pull-to-refresh (also started by validate) and scrolling near
 * the list's end. Each result goes to retractListener. The isOverdue flag decides whether a result
 * replaces the list or is appended to it, and the future field marks a request in flight, so that
 * scrolling does not fire a second one.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.PaymentAdapter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdPaymentData;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class PaymentMetaDetail extends MetaDetail {

    /**
     * List of entries handed to the adapter in initData; onPulled clears or extends it and then
     * notifies the adapter.
     */
    ArrayList entryList;
    NdPaymentData ndPaymentData;

    RefreshGroup refreshGroup;
    LinearLayout footer;
    PaymentAdapter adapter;
    Future future;

    /**
     * True while the next result should replace the list (page 1 from onCreate or a refresh);
     * onPulled and onError reset it to false.
     */
    boolean isOverdue;
    /**
     * Current page number and the server's paging info; the server's paging info is merged in on
     * each successful pull.
     */
    BaseNdData.Pagination pageInfo;

    TextView tv_title;
    ListView lv_more;
    protected View panelMetaDetail;

    MetaDetailRetractor retractor;

    /**
     * Pull-to-refresh restarts paging: it cancels any pending page request, resets to page 1 and
     * sets isOverdue so the result replaces the current entries.
     */
    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

        @Override
        public void onRefresh() {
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
            ContentValues values = getContentValues(pageInfo.pageIndex);
            future = retractor.pullNdData(values);
        }

        @Override
        public void onScrollChanged(int y) {

        }

    };

    /**
     * Receives both cached and network results; hides the waiting and refresh indicators before
     * handling the outcome.
     */
    private OnRetractListener retractListener = new OnRetractListener() {

        @Override
        public void onError(int requstId, int errorCode, PullFlag pullFlag) {

            hideWaitting();
            if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
                refreshGroup.doHeaderViewRefreshComplete();
            }
            showErrorView();
            // Undoes the page increment made by onScroll, so the next scroll asks for the failed
            // page again; for example, a failed page 3 sets pageIndex back to 2. The decrement is
            // skipped for a first-page or refresh request.
            if (!isOverdue && pageInfo != null && pageInfo.pageIndex > 1) {
                pageInfo.pageIndex--;
            }
            isOverdue = false;

        }

        @Override
        public void onPulled(int requstId, BaseNdData ndAdContent, PullFlag pullFlag) {

            hideWaitting();
            if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
                refreshGroup.doHeaderViewRefreshComplete();
            }

            // The id 1004 matches the one the retractor is created with in onCreate; any other id
            // or type counts as an error.
            if (requstId == 1004 && ndAdContent != null && ndAdContent instanceof NdPaymentData) {
                ndPaymentData = (NdPaymentData) ndAdContent;

                Logger.debug("$$  " + ndPaymentData);

                // Only a resultState of 10000 is handled as success; other states show the error
                // view.
                if (ndPaymentData.resultState == 10000) {

                    if (panelMetaDetail != null) {
                        panelMetaDetail.setVisibility(View.VISIBLE);
                    }

                    if (ndPaymentData.entryList != null && !ndPaymentData.entryList.isEmpty()) {

                        if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
                            refreshGroup.hideErrorView();
                        }

                        if (lv_more != null) {
                            lv_more.setVisibility(View.VISIBLE);
                        }

                        // Merges the server's paging info into pageInfo; the footer check below
                        // compares pageIndex against the pageNum taken from it.
                        pageInfo.setPageInfo(ndPaymentData.pageInfo);

                        if (ndPaymentData.pageInfo != null && tv_title != null) {
                            tv_title.setVisibility(View.VISIBLE);
                            // The coin image is drawn as a square 4 px larger than the title text,
                            // so it stands slightly above the surrounding letters.
                            int textSize = (int) tv_title.getTextSize() + 4;

                            String text = String.format(ApplicationInit.appContext.getString(R.string.usergrade_payment_title ), ndPaymentData.pageInfo.recordNum) + " ";
                            // placeholder text that the coin image span covers
                            String coin = "\bot";
                            String point = "";

                            // The number after the coin is the first entry's yesterPrice, cut to
                            // an int (12.9 shows as " 12"). When recordNum is 0 it is " 0".
                            if (ndPaymentData.pageInfo.recordNum != 0) {
                                point = " " + Integer.toString((int) ndPaymentData.entryList.get(0).yesterPrice);
                            } else {
                                point = " " + "0";
                            }

                            SpannableString spanText = new SpannableString(text + coin + point);

                            Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(R.drawable.panda_coin);
                            drawable.setBounds(0, 0, textSize, textSize);
                            ImageSpan imageSpanFirst = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                            // The image span covers exactly the range from the end of text to the
                            // end of coin, so the placeholder characters are drawn as the coin
                            // picture.
                            spanText.setSpan(imageSpanFirst,  text.length(), text.length() + coin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                            // Colours only the point part red: it starts right after the coin and
                            // runs to the end of the string.
                            spanText.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.common_red)),
                                    (text+coin).length(), (text + coin + point).length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tv_title.setText(spanText);
                        }
                        if (entryList != null) {
                            // On a first or refreshed page the old entries are dropped; later
                            // pages are appended.
                            if (isOverdue) {
                                entryList.clear();
                            }
                            entryList.addAll(ndPaymentData.entryList);
                        }

                        if (pageInfo != null) {
                            // A footer is shown while more pages remain, for example page 2 of 5,
                            // and hidden on the last page.
                            if (pageInfo.pageIndex < pageInfo.pageNum) {
                                showFooterView(lv_more, footer);
                            } else {
                                hideFooterView(lv_more, footer);
                            }
                        }

                        // After a replacing load the adapter is attached again. Otherwise it is
                        // attached only if the list has none yet and there are entries to show.
                        if (isOverdue && lv_more != null && adapter != null) {
                            lv_more.setAdapter(adapter);
                        }

                        if (lv_more != null) {
                            if (lv_more.getAdapter() == null) {
                                if (adapter != null && !adapter.isEmpty()) {
                                    lv_more.setAdapter(adapter);
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }

            } else {
                showErrorView();
            }
            isOverdue = false;
            future = null;
        }

    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page only when no request is pending and more pages exist. The ++
            // moves pageIndex forward before the request, and onError rolls it back if the request
            // fails.
            if (totalItemCount > 0) {
                if (future == null || future.isDone()) {
                    if (pageInfo != null && (pageInfo.pageIndex < pageInfo.pageNum)) {
                        // For example, firstVisibleItem 15 plus visibleItemCount 5 gives 20; if
                        // getTotalCount returns 20 or less, the next page is requested.
                        boolean needLoad = (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_more, footer));
                        if (needLoad) {
                            ContentValues values = getContentValues(++pageInfo.pageIndex);
                            future = retractor.pullNdData(values);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter != null) {
                adapter.setScrollState(scrollState);
            }
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row's tag must be a PaymentViewHolder with an entry that has a non-empty
            // actionUrl; any other click does nothing.
            Object object = view.getTag();
            if (object != null) {
                if (object instanceof PaymentAdapter.PaymentViewHolder) {
                    PaymentAdapter.PaymentViewHolder holder = (PaymentAdapter.PaymentViewHolder)object;
                    if (holder != null) {
                        if (holder.entry != null) {
                            if (!TextUtils.isEmpty(holder.entry.actionUrl)) {
                                AppUtils.openUrl(activity,  holder.entry.actionUrl);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds request parameters: the page number under "pi" and a fixed 20 under "ps".
     */
    final ContentValues getContentValues( int pageIndex) {
        ContentValues values = new ContentValues();
        values.put("pi", pageIndex);
        values.put("ps", 20);
        return values;
    }

    /**
     * Must run before initView and before the first request, because onScroll and onPulled use
     * pageInfo, entryList and adapter.
     */
    private void initData() {
        ndPaymentData = null;

        pageInfo = new BaseNdData.Pagination();
        pageInfo.pageIndex = 1;

        entryList = new ArrayList();
        adapter = new PaymentAdapter(activity);
        adapter.setEntryList(entryList);

        isOverdue = false;
    }

    private void initView() {

        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);

        refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
        // The list stays hidden until a non-empty result arrives in onPulled.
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

        lv_more.setVisibility(View.GONE);

        footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);

    }

    /**
     * Hides the title and list and shows the "no payments" message only when nothing is loaded
     * yet; if entries are already shown, it does nothing.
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
                refreshGroup.setErrorMessage(activity.getString(R.string.meta_payment_none));
                refreshGroup.showErrorView();
            }
        }

    }

    /**
     * Hides the views only when nothing is loaded, but always shows the network-error toast,
     * including after a failed later page.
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

    /**
     * Cancels a pending page request and releases the retractor after the base class has cleaned
     * up.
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
        return Meta.payment;
    }

    @Override
    public View getView() {
        return panelMetaDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();

        // If createRetractor returns null, nothing is loaded and the waiting view is never shown.
        retractor = MetaDetailRetractor.createRetractor(NdPaymentData.class, 1004);
        if (retractor != null) {
            retractor.setMetadata(metaEntry);
            retractor.setOnRetractListener(retractListener);

            ContentValues values = getContentValues(pageInfo.pageIndex);
            BaseNdData nd = retractor.getCacheData(values);

            // Cached data goes through the same onPulled path as a network result, so the first
            // page appears at once. The pullFlag passed here is null.
            if (retractListener != null && nd != null) {
                retractListener.onPulled(1004, nd, null);
            }

            // Set after the cached data has been shown, so the first network page replaces the
            // cached entries rather than adding to them.
            isOverdue = true;

            if (nd == null || isOverdue) {
                future = retractor.pullNdData(values);
                showWaitting();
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
     * Starts a header refresh, which runs onHeaderViewRefreshListener.onRefresh, unless one is
     * already running.
     */
    @Override
    public void validate(int validateType) {
        super.validate(validateType);
        if (refreshGroup != null && !refreshGroup.isHeaderViewRefresh()) {
            refreshGroup.doHeaderViewRefresh();
        }
    }

}
