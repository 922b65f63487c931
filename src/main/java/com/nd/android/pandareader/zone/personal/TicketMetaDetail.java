/*
 * Shows ticket data in two tabs. The first tab holds one NdMyTicketData record: a title, a link
 * and two HTML blocks in WebViews. The second tab holds a paged list of NdMonthTicketData entries.
 * A single MetaDetailRetractor serves both tabs, and it is reset to the tab's data class and
 * request id (1006 or 1007) before each load. Every result or error comes back through
 * retractListener, which routes it to updateTabPanel or showErrorView and then to
 * refreshViewComplete. The fields tab, future and the isOverdue flags are shared by all these
 * paths, and at most one request is tracked at a time.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.nd.android.pandareader.zone.personal.adapter.TicketAdapter;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMonthTicketData;
import com.nd.netprotocol.NdMyTicketData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public class TicketMetaDetail extends MetaDetail {

	/**
	 * Indexes reported by the TabGroup; the listener turns them into the internal tab codes 1 and
	 * 4 that resetTabPanel switches on.
	 */
	public static final int TAG_TAB_FRIST = 0;
	public static final int TAG_TAB_SECOND = 1;

	/**
	 * Becomes true once first-tab content has rendered; after that, a 1006 error keeps that
	 * content on screen and only shows a toast.
	 */
	private boolean hasContent = false;
	private ScrollView sv_more;
	private TextView tv_title;
	private TextView tv_url;
	private WebView webContent;
	private WebView webFooter;

	NdMonthTicketData ndMonthTicketData;
	private NdMyTicketData ndMyTicketData;
	TicketAdapter adapter_forth;
	/**
	 * Entries gathered across all loaded pages; the same list object is handed to adapter_forth,
	 * so resetTabPanel uses its emptiness to decide whether to load.
	 */
	private ArrayList entryList_forth;

	protected ViewGroup panelMetaDetail;
	private TabGroup tabGroup;

	private RefreshGroup rg_first;
	/**
	 * Set while the first tab is refreshing; refreshViewComplete and updateTabPanel clear it
	 * again.
	 */
	boolean isOverdue_first;

	private RefreshGroup rg_forth;
	private View panel_first;
	private View panel_forth;
	ListView lv_forth;
	LinearLayout footer_forth;
	/**
	 * When true, the next 1007 result is a full reload: updateTabPanel clears the list and
	 * attaches the adapter again instead of merging.
	 */
	boolean isOverdue_forth;
	/**
	 * pageIndex holds the last requested page and pageNum the server's page count; together they
	 * decide whether more pages can be fetched.
	 */
	BaseNdData.Pagination pageInfo_forth;

	/**
	 * 1 for the first tab, 4 for the second; stays 0 until a tab is chosen.
	 */
	int tab;
	MetaDetailRetractor retractor;
	/**
	 * The one outstanding request; it is cancelled before another starts and set to null when a
	 * result arrives, which lets the scroll listener see whether a load is running.
	 */
	Future future;

	private OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
		@Override
		public void onTabChanged(TabGroup p_TabGroup, int iTabIndex) {
			switch (iTabIndex) {
			case TAG_TAB_FRIST:
				tab = 1;

				resetTabPanel();
				break;

			case TAG_TAB_SECOND:
				tab = 4;
				ndMonthTicketData = null;

				resetTabPanel();
				break;
			}
		}
	};

	/**
	 * Ends a header refresh spinner on whichever tab is not current, so a refresh cancelled by a
	 * tab switch does not leave its spinner running.
	 */
	private void forceRefreshComplete() {
		if (rg_first != null && rg_first.isHeaderViewRefresh() && tab != 1) {
			rg_first.doHeaderViewRefreshComplete();
		}

		if (rg_forth != null && rg_forth.isHeaderViewRefresh() && tab != 4) {
			rg_forth.doHeaderViewRefreshComplete();
		}
	}

	/**
	 * Builds the paging query: pi is the page index and ps a fixed page size of 20, so page 3
	 * gives pi=3, ps=20.
	 */
	final ContentValues getContentValues(int pageIndex) {
		ContentValues cv = new ContentValues();
		cv.put("pi", pageIndex);
		cv.put("ps", 20);
		return cv;
	}

	/**
	 * Paging starts at page 1, and the adapter is bound to entryList_forth, so later addAll calls
	 * appear after notifyDataSetChanged.
	 */
	private void initData() {
		ndMyTicketData = null;
		ndMonthTicketData = null;
		isOverdue_first = false;
		hasContent = false;

		pageInfo_forth = new BaseNdData.Pagination();
		pageInfo_forth.pageIndex = 1;

		entryList_forth = new ArrayList();
		adapter_forth = new TicketAdapter(activity);
		adapter_forth.setEntryList(entryList_forth);
		isOverdue_forth = false;
	}

	/**
	 * Both panels start invisible and the content views start hidden; resetTabPanel and
	 * updateTabPanel reveal them once a tab is chosen or data arrives.
	 */
	private void initView() {
		panelMetaDetail = (ViewGroup) View.inflate(activity, R.layout.usergrade_type_3, null);

		tabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabItem[] { new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_ticket_first)),
				new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_ticket_forth)) });
		tabGroup.showSeparators();
		tabGroup.setTabTextColorRes(R.color.title_text_selector);
		tabGroup.setTabBackground();
		tabGroup.setTabClickListener(tabChangeListener);

		panel_first = panelMetaDetail.findViewById(R.id.panel_first);
		panel_first.setVisibility(View.INVISIBLE);

		tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);
		tv_url = (TextView) panelMetaDetail.findViewById(R.id.url);

		rg_first = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_first);
		rg_first.setMode(3);
		rg_first.hideErrorView();
		rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down on the first tab cancels whatever request is running, points the
				// retractor back at 1006 and pulls fresh data without using the cache.
				if (future != null && !future.isDone()) {
					future.cancel(true);
					future = null;
				}

				if (retractor != null) {
					retractor.cancel();
				}

				isOverdue_first = true;
				retractor.reset(NdMyTicketData.class, 1006, retractListener);
				future = retractor.pullNdData(null);
			}

			@Override
			public void onScrollChanged(int y) {

			}
		});

		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; both WebViews are created in
		// code and added with these sizes.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		webContent = new WebView(ApplicationInit.appContext);
		LinearLayout panel_content = (LinearLayout) panelMetaDetail.findViewById(R.id.panel_content);
		panel_content.addView(webContent, lp);
		setWebView(webContent);
		webFooter = new WebView(ApplicationInit.appContext);
		LinearLayout panel_footer = (LinearLayout) panelMetaDetail.findViewById(R.id.panel_footer);
		panel_footer.addView(webFooter, lp);
		setWebView(webFooter);
		sv_more = (ScrollView) panelMetaDetail.findViewById(R.id.sv_more);
		sv_more.setVisibility(View.GONE);

		panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
		panel_forth.setVisibility(View.INVISIBLE);

		lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
		lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDividerHeight(0);
		lv_forth.setFadingEdgeLength(0);
		lv_forth.setCacheColorHint(0);
		lv_forth.setFastScrollEnabled(true);
		lv_forth.setOnScrollListener(onScrollListener_forth);
		lv_forth.setOnItemClickListener(onItemClickListener);
		lv_forth.setFooterDividersEnabled(true);
		lv_forth.setVisibility(View.GONE);

		// Inflated once and kept; showFooterView and hideFooterView attach it only while more
		// pages remain.
		footer_forth = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);

		rg_forth = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_forth);
		rg_forth.setMode(3);
		rg_forth.hideErrorView();
		rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (future != null && !future.isDone()) {
					future.cancel(true);
					future = null;
				}

				if (retractor != null) {
					retractor.cancel();
				}

				// A refresh starts over at page 1, and isOverdue_forth makes updateTabPanel
				// replace the current entries rather than merge with them.
				pageInfo_forth = new BaseNdData.Pagination();
				pageInfo_forth.pageIndex = 1;

				isOverdue_forth = true;
				retractor.reset(NdMonthTicketData.class, 1007, retractListener);
				ContentValues cv = getContentValues(pageInfo_forth.pageIndex);
				future = retractor.pullNdData(cv);
			}

			@Override
			public void onScrollChanged(int y) {

			}
		});
	}

	/**
	 * Runs after each result or error; it stops the spinner for the matching tab and clears that
	 * tab's overdue flag, and ignores any other id.
	 */
	final void refreshViewComplete(int requestId) {
		switch (requestId) {
		case 1006:
			if (rg_first != null && rg_first.isHeaderViewRefresh()) {
				rg_first.doHeaderViewRefreshComplete();
			}

			isOverdue_first = false;
			break;

		case 1007:
			if (rg_forth != null && rg_forth.isHeaderViewRefresh()) {
				rg_forth.doHeaderViewRefreshComplete();
			}

			isOverdue_forth = false;
			break;
		}
	}

	/**
	 * Runs on each tab switch. It drops the current request, hides both panels and shows only the
	 * current one. It loads only if that tab has no data yet: cached data is passed at once to
	 * retractListener, and a network pull starts when there is no cache or the cache is overdue.
	 */
	final void resetTabPanel() {
		hideWaitting();
		if (retractor != null && isWaitting()) {
			retractor.cancel();
		}

		if (future != null) {
			future.cancel(true);
			future = null;
		}

		panel_first.setVisibility(View.INVISIBLE);
		panel_forth.setVisibility(View.INVISIBLE);
		switch (tab) {
		case 1:
			forceRefreshComplete();
			panel_first.setVisibility(View.VISIBLE);
			retractor.reset(NdMyTicketData.class, 1006, retractListener);
			// ndMyTicketData is not cleared on a tab switch, so the first tab loads just once
			// unless it is refreshed.
			if (ndMyTicketData == null) {
				BaseNdData data = retractor.getCacheData(null);

				if (retractListener != null && data != null) {
					retractListener.onPulled(1006, data, null);
				}

				// Must come after the cached onPulled call, because updateTabPanel sets
				// isOverdue_first back to false; read in this order, a later fresh result replaces
				// what the cache showed.
				isOverdue_first = retractor.isOverdue(null);

				if (data == null || isOverdue_first) {
					future = retractor.pullNdData(null);
					showWaitting();
				}
			}
			break;

		case 4:
			forceRefreshComplete();
			panel_forth.setVisibility(View.VISIBLE);
			retractor.reset(NdMonthTicketData.class, 1007, retractListener);
			// The second tab is judged by its accumulated list, not by ndMonthTicketData, so
			// switching back does not reload entries already listed.
			if (entryList_forth == null || (entryList_forth != null && entryList_forth.isEmpty())) {
				ContentValues cv = getContentValues(pageInfo_forth.pageIndex);
				BaseNdData data = retractor.getCacheData(cv);

				if (retractListener != null && data != null) {
					retractListener.onPulled(1007, data, null);
				}

				// Read after the cached delivery for the same reason as the first tab: an overdue
				// cache is shown first, and then the pulled page clears and replaces it.
				isOverdue_forth = retractor.isOverdue(cv);

				if (data == null || isOverdue_forth) {
					future = retractor.pullNdData(cv);
					showWaitting();
				}
			}
			break;
		}
	}

	/**
	 * Gives each WebView software rendering, a transparent background, JavaScript and UTF-8 as the
	 * default text encoding.
	 */
	private void setWebView(WebView webView) {
		if (webView != null) {
			AppUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setFocusable(true);
			webView.requestFocus();

			WebSettings s = webView.getSettings();
			s.setDefaultTextEncodingName("utf-8");
			s.setJavaScriptEnabled(true);
		}
	}

	/**
	 * Handles only 1007, and only when nothing is listed yet, so an empty later page leaves the
	 * entries already shown in place.
	 */
	private void showEmptyView(int requestId) {
		switch (requestId) {
		case 1007:
			if (entryList_forth == null || (entryList_forth != null && entryList_forth.isEmpty())) {
				if (lv_forth != null) {
					lv_forth.setVisibility(View.GONE);
				}

				if (rg_forth != null) {
					rg_forth.setErrorMessage(activity.getString(R.string.meta_ticket_none));
					rg_forth.showErrorView();
				}
			}
			break;
		}
	}

	/**
	 * Hides the content and shows the error view only when nothing has been shown yet; the
	 * network-error toast appears in every case.
	 */
	final void showErrorView(int requestId) {
		switch (requestId) {
		case 1006:
			if (!hasContent) {
				if (sv_more != null) {
					sv_more.setVisibility(View.GONE);
				}

				if (rg_first != null) {
					rg_first.resetErrorMessage();
					rg_first.showErrorView();
				}
			}

			ToastUtil.show(R.string.meta_network_error);
			break;

		case 1007:
			if (entryList_forth == null || (entryList_forth != null && entryList_forth.isEmpty())) {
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
		}
	}

	/**
	 * Treats resultState 10000 as success. Any other state, a null result or a result of the wrong
	 * type leads to the error view (1006) or to the error or empty view (1007). Every path ends by
	 * clearing future.
	 */
	final void updateTabPanel(int requestId, BaseNdData data) {
		switch (requestId) {
		case 1006:
			if (data != null && data instanceof NdMyTicketData) {
				ndMyTicketData = (NdMyTicketData) data;
				if (ndMyTicketData.resultState == 10000) {
					if (rg_first != null && rg_first.isErrorViewShow()) {
						rg_first.hideErrorView();
					}

					if (sv_more != null) {
						sv_more.setVisibility(View.VISIBLE);
					}

					hasContent = true;
					if (ndMyTicketData.head != null) {
						if(tv_title != null){
							tv_title.setText(ndMyTicketData.head.title);
						}
						PersonalHelper.urlSpan(activity, tv_url, ndMyTicketData.head.url);
					}

					if (webContent != null) {
						// Both HTML strings are loaded with an empty base URL.
						webContent.loadDataWithBaseURL("", ndMyTicketData.content, "text/html", "utf-8", "");
					}

					if (webFooter != null) {
						webFooter.loadDataWithBaseURL("", ndMyTicketData.footer, "text/html", "utf-8", "");
					}
				} else {
					showErrorView(1006);
				}
			} else {
				showErrorView(1006);
			}

			isOverdue_first = false;
			future = null;
			break;

		case 1007:
			if (data != null && data instanceof NdMonthTicketData) {
				ndMonthTicketData = (NdMonthTicketData) data;
				if (ndMonthTicketData.resultState == 10000) {
					if (ndMonthTicketData.entryList != null && !ndMonthTicketData.entryList.isEmpty()) {
						if (rg_forth != null && rg_forth.isErrorViewShow()) {
							rg_forth.hideErrorView();
						}

						// Copies the server's pagination, including pageNum, which bounds infinite
						// scrolling.
						pageInfo_forth.setPageInfo(ndMonthTicketData.pageInfo);

						if (lv_forth != null) {
							lv_forth.setVisibility(View.VISIBLE);
						}

						if (entryList_forth != null) {
							if (isOverdue_forth) {
								entryList_forth.clear();
							}

							// drop entries that are already listed before appending the new page
							if (!entryList_forth.isEmpty()) {
								// Entries already in the list are gathered first and removed
								// afterwards, so the page's list is never changed while being
								// iterated. For example, with A and B listed and a page of B and
								// C, only C is appended. Matching relies on Entry equality through
								// contains.
								ArrayList al4delete = new ArrayList();
								NdMonthTicketData.Entry entry;
								for (Iterator localIterator = ndMonthTicketData.entryList.iterator(); localIterator
										.hasNext();) {
									entry = (NdMonthTicketData.Entry) localIterator.next();
									if (entry != null && entryList_forth.contains(entry)) {
										al4delete.add(entry);
									}
								}
								ndMonthTicketData.entryList.removeAll(al4delete);
							}

							entryList_forth.addAll(ndMonthTicketData.entryList);
						}

						if (pageInfo_forth != null) {
							// The footer stays while pages remain: page 2 of 5 shows it, page 5 of
							// 5 hides it.
							if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
								showFooterView(lv_forth, footer_forth);
							} else {
								hideFooterView(lv_forth, footer_forth);
							}
						}

						// On a full reload the adapter is set again so the list view rebuilds from
						// the cleared and refilled data.
						if (isOverdue_forth) {
							if (lv_forth != null && adapter_forth != null) {
								lv_forth.setAdapter(adapter_forth);
							}
						}

						// The first attach happens only once the adapter has data.
						if (lv_forth != null && lv_forth.getAdapter() == null && adapter_forth != null
								&& !adapter_forth.isEmpty()) {
							lv_forth.setAdapter(adapter_forth);
						}

						if (adapter_forth != null) {
							adapter_forth.notifyDataSetChanged();
						}
					} else {
						showEmptyView(1007);
					}
				} else {
					showErrorView(1007);
				}
			} else {
				showEmptyView(1007);
			}

			isOverdue_forth = false;
			future = null;
			break;
		}
	}

	/**
	 * One callback object serves both requests, and requestId tells them apart.
	 */
	OnRetractListener retractListener = new OnRetractListener() {

		@Override
		public void onError(int requestId, int errorResult, OnRetractListener.PullFlag flag) {
			hideWaitting();

			// A failed next-page request steps pageIndex back so the same page is asked for on the
			// next scroll. For example, a failed page 3 leaves pageIndex at 2, and page 1 is never
			// stepped below.
			if (requestId == 1007 && pageInfo_forth != null && pageInfo_forth.pageIndex > 1) {
				pageInfo_forth.pageIndex -= 1;
			}

			refreshViewComplete(requestId);

			showErrorView(requestId);
		}

		@Override
		public void onPulled(int requestId, BaseNdData data, OnRetractListener.PullFlag flag) {
			hideWaitting();

			updateTabPanel(requestId, data);

			refreshViewComplete(requestId);
		}
	};

	/**
	 * Loads the next page when the last visible row reaches the end of the list (getTotalCount is
	 * given the footer), no request is running and more pages exist. isOverdue_forth stays false,
	 * so the result merges into the list.
	 */
	private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				if (future == null || future.isDone()) {
					if (pageInfo_forth != null && pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
						if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_forth, footer_forth)) {
							pageInfo_forth.pageIndex += 1;
							ContentValues cv = getContentValues(pageInfo_forth.pageIndex);
							future = retractor.pullNdData(cv);
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter_forth != null) {
				adapter_forth.setScrollState(scrollState);
			}

			// Once scrolling stops, each visible row's ViewHolder is passed to addPullDrawable; i
			// follows adapter positions while j indexes the on-screen children from 0.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getChildCount() > 0) {
					int firstVisibleItem = view.getFirstVisiblePosition();
					int lastVisibleItem = view.getLastVisiblePosition();
					for (int i = firstVisibleItem, j = 0; i <= lastVisibleItem; i++, j++) {
						View v = view.getChildAt(j);
						if (v != null) {
							Object obj = v.getTag();
							if (obj != null && obj instanceof ViewHolder) {
								PersonalHelper.addPullDrawable(null, (ViewHolder) obj);
							}
						}
					}
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			// A row opens its entry's actionUrl only when the URL is not empty.
			Object tag = view.getTag();
			if (tag != null && tag instanceof TicketAdapter.TicketViewHolder) {
				TicketAdapter.TicketViewHolder holder = (TicketAdapter.TicketViewHolder) tag;
				if (holder != null && holder.entry != null && !TextUtils.isEmpty(holder.entry.actionUrl)) {
					AppUtils.openUrl(activity, holder.entry.actionUrl);
				}

			}
		}
	};

	/**
	 * Removes the footer, detaches each WebView from its parent before destroying it, cancels the
	 * running request and releases the retractor.
	 */
	@Override
	public void destroy() {
		super.destroy();

		if (lv_forth != null && footer_forth != null && lv_forth.indexOfChild(footer_forth) > 0) {
			lv_forth.removeFooterView(footer_forth);
			footer_forth = null;
		}
		if (webContent != null && webContent.getParent() instanceof ViewGroup) {
			((ViewGroup) webContent.getParent()).removeView(webContent);
			webContent.destroy();
			webContent = null;
		}
		if (webFooter != null && webFooter.getParent() instanceof ViewGroup) {
			((ViewGroup) webFooter.getParent()).removeView(webFooter);
			webFooter.destroy();
			webFooter = null;
		}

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
	public MetaDetail.Meta getMeta() {
		return MetaDetail.Meta.ticket;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}

	/**
	 * The views and data are set up first; the retractor is then created for the first tab's class
	 * and id, and the first tab is selected only if the retractor was created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initView();

		retractor = MetaDetailRetractor.createRetractor(NdMyTicketData.class, 1006);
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
	 * Starts a header refresh on the tab that matches requestId, unless that tab is already
	 * refreshing.
	 */
	@Override
	public void validate(int requestId) {
		super.validate(requestId);

		switch (requestId) {
		case 1006:
			if (rg_first != null && !rg_first.isHeaderViewRefresh()) {
				rg_first.doHeaderViewRefresh();
			}
			break;

		case 1007:
			if (rg_forth != null && !rg_forth.isHeaderViewRefresh()) {
				rg_forth.doHeaderViewRefresh();
			}
			break;
		}
	}
}
