/*
 * Shows a paged ranking list of book-top entries in a detail panel, fed by a retractor that
 * returns NdBookTopData from cache or network. onCreate sets up state and views, replays any
 * cached first page through the same listener used for network replies, then pulls fresh data when
 * the cache is missing or overdue. Pull-to-refresh restarts at page 1, and scrolling near the end
 * requests the next page. Replies merge into entryList, which the adapter shares, while future
 * tracks the request in flight.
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
import com.nd.android.pandareader.zone.personal.adapter.BookTopAdapter;
import com.nd.android.pandareader.zone.personal.adapter.BookTopAdapter.BookTopViewHolder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdBookTopData;
import com.nd.netprotocol.NdBookTopData.Entry;
import com.nd.netprotocol.NdPersonalData.Entry.Templet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public class BookTopMetaDetail extends MetaDetail
{
	protected View panelMetaDetail;

	RefreshGroup refreshGroup;

	LinearLayout footer;

	MetaDetailRetractor retractor;

	TextView tv_title;

	ListView lv_more;

	BookTopAdapter adapter;

	/**
	 * Stays -1 unless the entry's templet is auto, in which case onCreate sets it to 1005 before
	 * creating the retractor.
	 */
	private int retractType = -1;

	/**
	 * The pending pull; the scroll listener only requests another page when this is null or done,
	 * so paging requests never overlap.
	 */
	Future future;

	NdBookTopData ndBookTopData;

	Pagination pageInfo;

	/**
	 * Same list object the adapter receives in initData, so changes here followed by
	 * notifyDataSetChanged update the rows.
	 */
	ArrayList entryList;

	/**
	 * When true, the next successful reply clears entryList and rebinds the adapter instead of
	 * appending; every reply or error sets it back to false.
	 */
	boolean isOverdue;

	/**
	 * 上拉下拉刷新消息
	 */
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			// Cancels a page request still running so its reply cannot be merged after the list is
			// reset.
			if (future != null && !future.isDone())
			{
				future.cancel(true);
				future = null;
			}
			if (retractor != null)
			{
				retractor.cancel();
			}

			// 刷新
			pageInfo = new Pagination();
			pageInfo.pageIndex = 1;// 页码
			// Makes onPulled replace the current rows instead of adding page 1 to them a second
			// time.
			isOverdue = true;
			ContentValues contentValues = getContentValues(pageInfo.pageIndex);
			future = retractor.pullNdData(contentValues);
		}

		@Override
		public void onScrollChanged(int scrollY)
		{
		}

	};

	private OnRetractListener retractListener = new OnRetractListener()
	{

		@Override
		public void onError(int retractType, int error, PullFlag pullFlag)
		{
			// 获取完成，关闭等待画面
			hideWaitting();

			// Ends the header refresh animation whether or not any data arrived.
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh())
			{
				refreshGroup.doHeaderViewRefreshComplete();
			}

			showErrorView();
			isOverdue = false;
		}

		@Override
		public void onPulled(int retractType, BaseNdData baseNdData,
				PullFlag pullFlag)
		{
			// 获取完成，关闭等待画面
			hideWaitting();

			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh())
			{
				refreshGroup.doHeaderViewRefreshComplete();
			}

			// Data is accepted only when the call uses type 1005 or the entry's templet is temp2,
			// and the data is an NdBookTopData; anything else goes to the error view.
			if ((retractType == 1005 || (metaEntry != null && metaEntry.templet == Templet.temp2))
					&& baseNdData != null
					&& baseNdData instanceof NdBookTopData)
			{
				// 信息 LOAD 完了
				ndBookTopData = (NdBookTopData) baseNdData;
				// 返回处理成功
				if (ndBookTopData.resultState == 10000)
				{
					if (ndBookTopData.entryList != null
							&& !ndBookTopData.entryList.isEmpty())
					{
						if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
							refreshGroup.hideErrorView();
						}
						// Takes the server's paging info, so its pageNum decides whether the
						// footer shows and whether scrolling loads more.
						pageInfo.setPageInfo(ndBookTopData.pageInfo);

						if (ndBookTopData.pageInfo != null && tv_title != null)
						{
							tv_title.setVisibility(View.VISIBLE);
							tv_title
									.setText(String
											.format(
													ApplicationInit.appContext
															.getString(R.string.usergrade_hero_title),
													ndBookTopData.pageInfo.recordNum));
						}
						if (lv_more != null) {
							lv_more.setVisibility(View.VISIBLE);
						}

						if (entryList != null)
						{
							if (isOverdue) {
								entryList.clear();
							} 
							// Drops reply entries already in the list, matched with contains. For
							// example, if the list holds A, B, C and the reply brings C, D, then C
							// is removed and only D is appended, giving A, B, C, D.
							if (!entryList.isEmpty()) {
								ArrayList temlist = new ArrayList();
								for (Iterator iterator = ndBookTopData.entryList.iterator(); iterator.hasNext();) {
									Entry tmpentry = (Entry) iterator.next();
									if (tmpentry != null && entryList.contains(tmpentry)) {
										temlist.add(tmpentry);
									}
								}
								ndBookTopData.entryList.removeAll(temlist);
							}
							entryList.addAll(ndBookTopData.entryList);
						}
						if (pageInfo != null)
						{
							// Shows the footer while pages remain. For example, page 2 of 3 shows
							// it and page 3 of 3 hides it.
							if (pageInfo.pageIndex < pageInfo.pageNum)
							{
								showFooterView(lv_more, footer);
							}
							else
							{
								hideFooterView(lv_more, footer);
							}
						}
						// After a full replacement the adapter is bound again to the list.
						if (isOverdue) {
							if (lv_more != null && adapter != null) {
								lv_more.setAdapter(adapter);
							}
						}
						
						// On the first load the adapter is attached only once it has rows.
						if (lv_more != null && lv_more.getAdapter() == null && adapter != null && !adapter.isEmpty()) {
							lv_more.setAdapter(adapter);
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						// 信息 empty
						showEmptyView();
					}
				}
				else
				{
					showErrorView();
				}
			}
			else
			{
				showErrorView();
			}
			// Clearing future lets the scroll listener ask for the next page.
			isOverdue = false;
			future = null;
		}
	};

	/**
	 * Builds request parameters: key "pi" carries the given page number and "ps" is fixed at 20.
	 */
	final ContentValues getContentValues(int pi)
	{

		ContentValues contentValues = new ContentValues();
		contentValues.put("pi", pi);
		contentValues.put("ps", 20);
		return contentValues;

	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// 滑动到底部时加载下一页
			if (totalItemCount > 0 && (future == null || future.isDone()))
			{
				if (pageInfo != null
						&& pageInfo.pageIndex < pageInfo.pageNum)
				{
					// 最后一行的行数
					int count = getTotalCount(totalItemCount, lv_more, footer);
					if (firstVisibleItem + visibleItemCount >= count)
					{
						// The pre-increment advances pageIndex before the request, so from page 1
						// it asks for page 2, and pageIndex already names the page being loaded.
						ContentValues contentValues = getContentValues(++pageInfo.pageIndex);
						future = retractor.pullNdData(contentValues);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}

			switch (scrollState)
			{
			// 不滚动的状态
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Row images are requested only when scrolling stops, and only for rows on screen.
				drawImg(view);
				break;
			// 触摸滚动的状态
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			// 惯性滚动的状态
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			}

		}
	};

	private void drawImg(AbsListView view)
	{
		int start = view.getFirstVisiblePosition();
		int end = view.getLastVisiblePosition();

		for (int i = start; i <= end; i++)
		{
			// getChildAt counts visible children only, so the position is shifted by the first
			// visible position.
			View v = view.getChildAt(i - start);
			if (v != null)
			{
				Object obj = v.getTag();
				if (obj != null && obj instanceof BookTopViewHolder)
				{
					BookTopViewHolder bookTopViewHolder = (BookTopViewHolder) obj;
					PersonalHelper.addPullDrawable(null, bookTopViewHolder);
					if (bookTopViewHolder.entry != null)
					{
						// Passes the row's position and the entry's readerHeroUrl, and only when
						// the holder carries an entry.
						PersonalHelper.addPullDrawable(view, i, bookTopViewHolder.pointlevel,
								bookTopViewHolder.isPointLevelShowed, null, bookTopViewHolder.entry.readerHeroUrl, null);
					}
				}
			}

		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id)
		{
			Object tag = view.getTag();
			if (tag != null && tag instanceof BookTopViewHolder)
			{
				BookTopViewHolder ht = (BookTopViewHolder) tag;
				// Rows without an entry or with an empty actionUrl ignore the click.
				if (ht != null && ht.entry != null) {
					String actionUrl = ht.entry.actionUrl;
					if (!TextUtils.isEmpty(actionUrl)) {
						AppUtils.openUrl(activity, actionUrl);
					}
				}
				
			}

		}
	};

	final void showEmptyView()
	{
		// 列表为空时才显示空提示
		if (entryList == null || entryList.isEmpty()) {
			if (tv_title != null)
			{
				tv_title.setVisibility(View.GONE);
			}
			if (lv_more != null) {
				lv_more.setVisibility(View.GONE);
			}

			// 下拉刷新
			if (refreshGroup != null)
			{
				refreshGroup.setErrorMessage(activity.getString(R.string.meta_booktop_none));
				refreshGroup.showErrorView();
			}
		}

	}

	final void showErrorView()
	{
		// 列表为空时才显示错误画面
		if (entryList == null || entryList.isEmpty()) {
			if (tv_title != null)
			{
				tv_title.setVisibility(View.GONE);
			}
			if (lv_more != null) {
				lv_more.setVisibility(View.GONE);
			}

			// 下拉刷新
			if (refreshGroup != null)
			{
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}
		// The toast appears even when rows are shown, so a failed next-page load is still
		// reported.
		ToastUtil.show(R.string.meta_network_error);
	}

	private void initView()
	{
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2,
				null);

		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

		tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);

		lv_more = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		lv_more.setSelector(activity.getResources().getDrawable(
				R.color.transparent));
		lv_more.setDivider(activity.getResources().getDrawable(
				R.color.transparent));
		lv_more.setDividerHeight(0);
		lv_more.setFadingEdgeLength(0);
		lv_more.setCacheColorHint(0);
		lv_more.setFastScrollEnabled(true);
		lv_more.setOnScrollListener(onScrollListener);
		lv_more.setOnItemClickListener(onItemClickListener);
		lv_more.setFooterDividersEnabled(true);
		// Kept hidden until a successful reply with entries makes it visible.
		lv_more.setVisibility(View.GONE);

		// Inflated once here and passed to showFooterView or hideFooterView after each reply.
		footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer,
				null);

	}

	private void initData()
	{
		ndBookTopData = null;
		pageInfo = new Pagination();
		pageInfo.pageIndex = 1;

		entryList = new ArrayList();

		adapter = new BookTopAdapter(activity);
		adapter.setEntryList(entryList);
		isOverdue = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 数据，变量初期化
		initData();

		// 界面画面构成
		initView();

		if (metaEntry != null && metaEntry.templet == Templet.auto)
		{
			retractType = 1005;
		}

		retractor = MetaDetailRetractor.createRetractor(
				NdBookTopData.class, retractType);

		if (retractor != null)
		{
			retractor.setMetadata(metaEntry);
			retractor.setOnRetractListener(retractListener);

			ContentValues contentValues = getContentValues(pageInfo.pageIndex);
			BaseNdData baseNdData = retractor
					.getCacheData(contentValues);

			// The cached page goes through onPulled with type 1005, so it passes the type check
			// whatever the templet is. pageInfo is still at page 1 here.
			if (retractListener != null && baseNdData != null)
			{
				retractListener.onPulled(1005,
						baseNdData, null);
			}
			// 检查缓存是否过期
			isOverdue = retractor
					.isOverdue(contentValues);
			// 无缓存或缓存过期时重新拉取
			if (baseNdData == null || isOverdue)
			{
				// A wait screen is shown only for this initial pull, and each reply or error
				// closes it.
				future = retractor.pullNdData(contentValues);
				// 显示正在等待
				showWaitting();
			}
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();

		// Stops a pending pull before the retractor is released.
		if (future != null && !future.isDone())
		{
			future.cancel(true);
			future = null;
		}

		if (retractor != null)
		{
			retractor.release();
			retractor = null;
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public Meta getMeta()
	{
		return Meta.book_top;
	}

	@Override
	public View getView()
	{
		return panelMetaDetail;
	}

	@Override
	public void pause()
	{
		super.pause();
	}

	@Override
	public void remuse()
	{
		super.remuse();
	}

	@Override
	public void saveInstanceState(Bundle outState)
	{
		super.saveInstanceState(outState);
	}

	@Override
	public void skinChanged()
	{
		super.skinChanged();
	}

	@Override
	public void validate(int flag)
	{
		super.validate(flag);

		// Starts a header refresh unless one is already running; it reaches onRefresh and reloads
		// page 1.
		if (refreshGroup != null && !refreshGroup.isHeaderViewRefresh())
		{
			refreshGroup.doHeaderViewRefresh();
		}
	}

}
