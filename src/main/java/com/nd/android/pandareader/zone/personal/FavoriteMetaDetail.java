/*
 * Runs a four-tab favorites screen. Each tab has its own list, empty view, refresh group, adapter,
 * entry list, page info and overdue flag. Tabs are known two ways: by a 1-based position held in
 * the field tab, and by a resType code, which is 5, 8, 11 and 6 for tabs 1 to 4. Choosing a tab
 * runs resetTabPanel, which shows that tab and, when its list is empty, hands any cached page to
 * retractListener and asks the retractor for a fresh page when there is no cache or it is overdue.
 * retractListener routes each reply by the resType in its FavoriteFlag tag, and pulls, scrolls,
 * clicks, long presses and the menu lead to validate, open, delete and clear-all actions.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabItem;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Overrides the MetaDetail lifecycle hooks. onCreate must finish before any tab is selected,
 * because it builds the views and the retractor that resetTabPanel uses.
 */
public class FavoriteMetaDetail extends MetaDetail {
	
	/**
	 * Tab positions 0 to 3 that the scroll and header-refresh listeners pass to validate. They
	 * never clash with the resType codes 5, 8, 11 and 6 that validate also accepts, so one switch
	 * serves both.
	 */
	public static final int TAG_TAB_FRIST = 0;
	
	public static final int TAG_TAB_SECOND = 1;
	
	public static final int TAG_TAB_THIRD = 2;
	
	public static final int TAG_TAB_FORTH = 3;
	
	/**
	 * Item id of the clear-all entry, shared by createOptionsMenu, prepareOptionsMenu and
	 * optionsItemSelected.
	 */
	private static final int MENU_CLEAR = 1000;

	/**
	 * Root view inflated in initView and returned by getView; every per-tab view below is looked
	 * up inside it.
	 */
	protected View panelMetaDetail;
	
	private TabGroup tabGroup;

	/**
	 * resetTabPanel makes all eight panel and panel_none views INVISIBLE, then shows only the
	 * current tab's pair.
	 */
	private View panel_first;
	
	private View panel_second;
	
	private View panel_third;
	
	private View panel_forth;
	
	private View panel_none_first;
	
	private View panel_none_second;
	
	private View panel_none_third;
	
	private View panel_none_forth;
	
	LinearLayout footer_first;
	
	LinearLayout footer_second;
	
	LinearLayout footer_third;
	
	LinearLayout footer_forth;
	
	/**
	 * The lists start GONE. showEmptyView and showErrorView hide them again when a tab has no
	 * rows.
	 */
	ListView lv_first;
	
	ListView lv_second;
	
	ListView lv_third;
	
	ListView lv_forth;
	
	/**
	 * Per-tab no-content views, made VISIBLE by showEmptyView and showErrorView while that tab's
	 * list is empty.
	 */
	View none_first;
	
	View none_second;
	
	View none_third;
	
	View none_forth;
	
	/**
	 * Each tab's header-refresh state picks the branch taken in validate. While a tab's error view
	 * is shown, resetTabPanel skips loading that tab.
	 */
	RefreshGroup rg_first;
	
	RefreshGroup rg_second;
	
	RefreshGroup rg_third;
	
	RefreshGroup rg_forth;
	
	/**
	 * Holds the last reply cast in retractListener; it is overwritten by every pull or cache
	 * answer for any tab.
	 */
	NdFavoriteData ndFavoriteData;
	
	/**
	 * Each tab's adapter, entry list and page info are created together in initData, with page
	 * index 1. An empty entry list is what makes resetTabPanel load a tab, and it also disables
	 * the clear menu item.
	 */
	FavoriteAdapter adapter_first;
	
	ArrayList entryList_first;
	
	BaseNdData.Pagination pageInfo_first;
	
	FavoriteAdapter adapter_second;
	
	ArrayList entryList_second;
	
	BaseNdData.Pagination pageInfo_second;
	
	FavoriteAdapter adapter_third;
	
	ArrayList entryList_third;
	
	BaseNdData.Pagination pageInfo_third;
	
	FavoriteAdapter adapter_forth;
	
	ArrayList entryList_forth;
	
	BaseNdData.Pagination pageInfo_forth;
	
	/**
	 * Holds the last pull started by resetTabPanel. A later tab choice cancels it with
	 * interruption, and destroy cancels it if it is not done. Only the latest pull is held.
	 */
	Future future;

	/**
	 * Row holder of the last long-pressed row; every long press that hits a row with an entry
	 * replaces it.
	 */
	FavoriteAdapter.FavoriteViewHolder holder;
	
	/**
	 * Loads, caches and pulls NdFavoriteData. It is created in onCreate and released in destroy.
	 * resetTabPanel calls it without a null check, so a tab must not be selected unless it exists.
	 */
	MetaDetailRetractor retractor;
	
	/**
	 * Set from retractor.isOverdue when resetTabPanel weighs loading a tab. Cleared by
	 * refreshViewComplete when that tab's reply arrives.
	 */
	boolean isOverdue_first;
	
	boolean isOverdue_second;
	
	boolean isOverdue_third;
	
	boolean isOverdue_forth;
	
	/**
	 * The shown tab as 1 to 4, which is the TabGroup index plus one. It stays 0 until a selection
	 * is reported; meanwhile getResType falls back to 5 and resetTabPanel shows no panel.
	 */
	int tab;
	
	/**
	 * Keeps tab in step with the TabGroup and rebuilds the panels on the first selection and on
	 * each later change. onChanging and the int-only onChanged do nothing.
	 */
	private OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
		@Override
		public void onInitialized(TabGroup tabGroup) {
			// Example: selected index 2 gives tab 3, so resetTabPanel shows the third panel and
			// loads with resType 11.
			tab = tabGroup.getSelectedIndex() + 1;
			resetTabPanel();
		}
		
		@Override
		public void onChanging(TabGroup tabGroup, int selected) {
			
		}
		
		@Override
		public void onChanged(TabGroup tabGroup, int selected) {
			tab = selected + 1;
			resetTabPanel();
		}

        @Override
        public void onChanged(int selected){

        }
	};
	
	/**
	 * Paging trigger for the first list. The other three listeners are identical but use their own
	 * tab's entry list, page info and TAG_TAB value.
	 */
	private AbsListView.OnScrollListener onScrollListener_first = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // An empty list is left to resetTabPanel, which loads its first page; paging starts
            // only once rows exist.
            if ((entryList_first == null) || (entryList_first.isEmpty())) {
                return;
            }
            // Example: first visible 12, 6 visible and 20 in total gives 18 < 20, so this is not
            // the last row. With 8 visible it gives 20 >= 20, which is the last row.
            boolean isLast = firstVisibleItem + visibleItemCount >= totalItemCount;
            // Written on every scroll event, true or false, so the flag follows the list's current
            // position.
            if (pageInfo_first != null) {
                pageInfo_first.isLast = isLast;
            }
            if (isLast) {
            	// Every scroll event that shows the last row calls validate again; nothing here
            	// throttles it.
            	validate(TAG_TAB_FRIST);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    private AbsListView.OnScrollListener onScrollListener_second = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((entryList_second == null) || (entryList_second.isEmpty())) {
                return;
            }
            boolean isLast = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (pageInfo_second != null) {
                pageInfo_second.isLast = isLast;
            }
            if (isLast) {
            	validate(TAG_TAB_SECOND);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    private AbsListView.OnScrollListener onScrollListener_third = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((entryList_third == null) || (entryList_third.isEmpty())) {
                return;
            }
            boolean isLast = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (pageInfo_third != null) {
                pageInfo_third.isLast = isLast;
            }
            if (isLast) {
            	validate(TAG_TAB_THIRD);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((entryList_forth == null) || (entryList_forth.isEmpty())) {
                return;
            }
            boolean isLast = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (pageInfo_forth != null) {
                pageInfo_forth.isLast = isLast;
            }
            if (isLast) {
            	validate(TAG_TAB_FORTH);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
    
	/**
	 * One receiver for every retractor reply across all four tabs; the FavoriteFlag tag carries
	 * the resType that names the tab. resetTabPanel also calls it directly with cached data.
	 */
	private OnRetractListener retractListener = new OnRetractListener() {
		@Override
		public void onPulled(int taskId, BaseNdData data, Object tag) {
			// These two calls run for any reply, even one with a foreign tag. They clear the
			// waiting indicator and end header refreshes on the tabs not shown.
			hideWaitting();
			forceRefreshComplete();
			if ((tag == null) || (!(tag instanceof FavoriteFlag))) {
				return;
			}
			// resType codes map to tabs as 5 first, 8 second, 11 third and 6 fourth; every per-tab
			// switch in the class uses this mapping.
			int index = ((FavoriteFlag)tag).resType;
			// The tab's own answer ends its header refresh.
			refreshViewComplete(index);
			// cv stays null except on a successful pull. There it comes from the tag and decides
			// whether the reply is written to the cache.
			ContentValues cv = null;
			switch (taskId) {
			case MetaDetailRetractor.TASK_ID_PULL_SUCCESS:
				cv = ((FavoriteFlag)tag).cv;
				// A non-empty page is drawn and then cached under the request's content values. A
				// null or empty page shows the empty state instead, which changes the view only if
				// the tab's list is still empty.
				if (((ndFavoriteData = (NdFavoriteData)data) != null)
						&& (ndFavoriteData.entryList != null)
						&& (!ndFavoriteData.entryList.isEmpty())) {
					redrawStation(index, ndFavoriteData);
					if (cv != null) {
			    		retractor.cacheData(data, cv, null);
			    	}
				} else {
					// Progress is set to 100 on each path that draws no data.
					activity.onProgressChanged(100);
					showEmptyView(index);
				}
				break;
			case MetaDetailRetractor.TASK_ID_CACHE_SUCCESS:
				// A cached page is used only when it is non-empty and holds at most 20 entries,
				// the page size getContentValues asks for. For example, 25 cached entries fail the
				// check.
				if (((ndFavoriteData = (NdFavoriteData)data) != null)
						&& (ndFavoriteData.entryList != null)
						&& (!ndFavoriteData.entryList.isEmpty())
						&& (ndFavoriteData.entryList.size() <= 20)) {
					redrawStation(index, ndFavoriteData);
				} else {
					// Re-enters this listener as a cache failure, so a bad cache ends in
					// showErrorView and a network-error toast. hideWaitting and
					// forceRefreshComplete run a second time.
					retractListener.onPulled(MetaDetailRetractor.TASK_ID_CACHE_FAILURE, data, tag);
				}
				break;
			// Pull failure, cache failure and any unknown task id are handled alike: progress 100,
			// then the error state with a toast.
			case MetaDetailRetractor.TASK_ID_PULL_FAILURE:
				activity.onProgressChanged(100);
				showErrorView(index);
				break;
			case MetaDetailRetractor.TASK_ID_CACHE_FAILURE:
				activity.onProgressChanged(100);
				showErrorView(index);
				break;
			default:
				activity.onProgressChanged(100);
				showErrorView(index);
				break;
			}
		}
	};
	
	/**
	 * Opens the tapped row's action URL. Rows without a FavoriteViewHolder tag, or with a null or
	 * empty URL, are ignored.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry is found through the view's tag, not the position, so any row without such
            // a tag falls through.
            Object obj = view == null ? null : view.getTag();
            if ((obj == null) || (!(obj instanceof FavoriteAdapter.FavoriteViewHolder))) {
                return;
            }
            FavoriteAdapter.FavoriteViewHolder holder = (FavoriteAdapter.FavoriteViewHolder) obj;
            if ((holder.entry == null) || (holder.entry.actionUrl == null)
            		|| (holder.entry.actionUrl.length() == 0)) {
                return;
            }
            AppUtils.openUrl(activity, holder.entry.actionUrl);
        }
    };

    /**
     * Offers a one-item menu whose only choice deletes the pressed row's entry. It returns true on
     * every path, so the long press is consumed even when no dialog is shown.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			Object obj = view == null ? null : view.getTag();
			if ((obj == null) || (!(obj instanceof FavoriteAdapter.FavoriteViewHolder))) {
		    	return true;
		    }
			// Kept in the field rather than a local, so the pressed row is still held after this
			// method returns.
			holder = (FavoriteAdapter.FavoriteViewHolder) obj;
			if (holder.entry == null) {
		    	return true;
		    }
			
			// Item 0 of this array is the delete label, which is why case 0 below is the delete
			// branch.
			String[] items = {ApplicationInit.appContext.getString(R.string.common_button_delete)};
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.common_select);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						// 清除记录
                    	new DeleteConfirmListener(new MenuItemClickListener(new ItemLongClickListener(FavoriteMetaDetail.this),
                    			getResType()), 0, getResType()).onClick(dialog, item);
                    	// The wait dialog starts after the delete chain has been given the dialog
                    	// and item. Both wrapped listeners receive getResType(), the code of the
                    	// tab shown when the choice is made.
                    	processWaitting(R.string.dialog_processing, false, false);
						break;
					default:
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
            return true;
        }
    };
	
	/**
	 * Resets every tab: page index 1, a new empty entry list bound to a new adapter, overdue
	 * cleared, and no last reply or held row. onCreate runs it before initView and before any tab
	 * is chosen.
	 */
	private void initData() {
		ndFavoriteData = null;
		
		pageInfo_first = new BaseNdData.Pagination();
		pageInfo_first.pageIndex = 1;
		entryList_first = new ArrayList();
		adapter_first = new FavoriteAdapter(activity);
		adapter_first.setEntryList(entryList_first);
		isOverdue_first = false;
		
		pageInfo_second = new BaseNdData.Pagination();
		pageInfo_second.pageIndex = 1;
		entryList_second = new ArrayList();
		adapter_second = new FavoriteAdapter(activity);
		adapter_second.setEntryList(entryList_second);
		isOverdue_second = false;
		
		pageInfo_third = new BaseNdData.Pagination();
		pageInfo_third.pageIndex = 1;
		entryList_third = new ArrayList();
		adapter_third = new FavoriteAdapter(activity);
		adapter_third.setEntryList(entryList_third);
		isOverdue_third = false;
		
		pageInfo_forth = new BaseNdData.Pagination();
		pageInfo_forth.pageIndex = 1;
		entryList_forth = new ArrayList();
		adapter_forth = new FavoriteAdapter(activity);
		adapter_forth.setEntryList(entryList_forth);
		isOverdue_forth = false;
		
		holder = null;
	}
	
	/**
	 * Inflates the layout and wires all four tabs the same way. Each gets a hidden list, invisible
	 * panels, an inflated footer, a refresh group whose error view starts hidden, and a
	 * header-refresh hook that calls validate with the tab's TAG_TAB value.
	 */
	private void initView() {
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_5, null);
		
		tabGroup = (TabGroup)panelMetaDetail.findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabItem[]{
			new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_first)),
			new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_second)),
			new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_third)),
			new TabItem(ApplicationInit.appContext.getString(R.string.usergrade_favorite_forth)),
		});
		tabGroup.showSeparators();
		tabGroup.setTabTextColorRes(R.color.title_text_selector);
		tabGroup.setTabBackground();
		// Registered here so the listener is in place before onCreate selects the first tab.
		tabGroup.setTabClickListener(tabChangeListener);
	
        panel_first = panelMetaDetail.findViewById(R.id.panel_first);
		panel_first.setVisibility(View.INVISIBLE);
        lv_first = (ListView) panelMetaDetail.findViewById(R.id.lv_first);
        // Same setup for every list: transparent selector and divider, zero divider height and
        // fading edge, fast scroll on, and the shared click and long-click listeners. Only the
        // scroll listener differs per tab.
        lv_first.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_first.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_first.setDividerHeight(0);
        lv_first.setFadingEdgeLength(0);
        lv_first.setCacheColorHint(0);
        lv_first.setFastScrollEnabled(true);
        lv_first.setOnScrollListener(onScrollListener_first);
        lv_first.setOnItemClickListener(onItemClickListener);
        lv_first.setFooterDividersEnabled(true);
        lv_first.setOnItemLongClickListener(onItemLongClickListener);
        lv_first.setVisibility(View.GONE);
        footer_first = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        panel_none_first = panelMetaDetail.findViewById(R.id.panel_none_first);
        panel_none_first.setVisibility(View.INVISIBLE);
        none_first = panelMetaDetail.findViewById(R.id.none_first);
        none_first.setVisibility(View.GONE);
		rg_first = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_first);
		rg_first.setMode(3);
		rg_first.setErrorImage(R.drawable.blank);
		rg_first.setErrorMessage("");
		// Starts hidden because resetTabPanel skips loading a tab while its error view is shown.
		rg_first.hideErrorView();
		// A header pull here calls validate(TAG_TAB_FRIST); with the header now refreshing,
		// validate takes its refresh branch.
		rg_first.setOnHeaderViewRefreshListener(new OnHeaderViewRefreshListener() {
            @Override
            public void onHeaderViewRefresh() {
            	validate(TAG_TAB_FRIST);
            }
        });
		
		panel_second = panelMetaDetail.findViewById(R.id.panel_second);
		panel_second.setVisibility(View.INVISIBLE);
        lv_second = (ListView) panelMetaDetail.findViewById(R.id.lv_second);
        lv_second.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_second.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_second.setDividerHeight(0);
        lv_second.setFadingEdgeLength(0);
        lv_second.setCacheColorHint(0);
        lv_second.setFastScrollEnabled(true);
        lv_second.setOnScrollListener(onScrollListener_second);
        lv_second.setOnItemClickListener(onItemClickListener);
        lv_second.setFooterDividersEnabled(true);
        lv_second.setOnItemLongClickListener(onItemLongClickListener);
        lv_second.setVisibility(View.GONE);
        footer_second = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        panel_none_second = panelMetaDetail.findViewById(R.id.panel_none_second);
        panel_none_second.setVisibility(View.INVISIBLE);
        none_second = panelMetaDetail.findViewById(R.id.none_second);
        none_second.setVisibility(View.GONE);
		rg_second = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_second);
		rg_second.setMode(3);
		rg_second.setErrorImage(R.drawable.blank);
		rg_second.setErrorMessage("");
		rg_second.hideErrorView();
		rg_second.setOnHeaderViewRefreshListener(new OnHeaderViewRefreshListener() {
            @Override
            public void onHeaderViewRefresh() {
            	validate(TAG_TAB_SECOND);
            }
        });
		
		panel_third = panelMetaDetail.findViewById(R.id.panel_third);
		panel_third.setVisibility(View.INVISIBLE);
        lv_third = (ListView) panelMetaDetail.findViewById(R.id.lv_third);
        lv_third.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_third.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_third.setDividerHeight(0);
        lv_third.setFadingEdgeLength(0);
        lv_third.setCacheColorHint(0);
        lv_third.setFastScrollEnabled(true);
        lv_third.setOnScrollListener(onScrollListener_third);
        lv_third.setOnItemClickListener(onItemClickListener);
        lv_third.setFooterDividersEnabled(true);
        lv_third.setOnItemLongClickListener(onItemLongClickListener);
        lv_third.setVisibility(View.GONE);
        footer_third = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        panel_none_third = panelMetaDetail.findViewById(R.id.panel_none_third);
        panel_none_third.setVisibility(View.INVISIBLE);
        none_third = panelMetaDetail.findViewById(R.id.none_third);
        none_third.setVisibility(View.GONE);
		rg_third = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_third);
		rg_third.setMode(3);
		rg_third.setErrorImage(R.drawable.blank);
		rg_third.setErrorMessage("");
		rg_third.hideErrorView();
		rg_third.setOnHeaderViewRefreshListener(new OnHeaderViewRefreshListener() {
            @Override
            public void onHeaderViewRefresh() {
            	validate(TAG_TAB_THIRD);
            }
        });
		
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
        lv_forth.setOnItemLongClickListener(onItemLongClickListener);
        lv_forth.setVisibility(View.GONE);
        footer_forth = (LinearLayout)View.inflate(activity, R.layout.meta_footer, null);
        panel_none_forth = panelMetaDetail.findViewById(R.id.panel_none_forth);
        panel_none_forth.setVisibility(View.INVISIBLE);
        none_forth = panelMetaDetail.findViewById(R.id.none_forth);
        none_forth.setVisibility(View.GONE);
		rg_forth = (RefreshGroup)panelMetaDetail.findViewById(R.id.rg_forth);
		rg_forth.setMode(3);
		rg_forth.setErrorImage(R.drawable.blank);
		rg_forth.setErrorMessage("");
		rg_forth.hideErrorView();
		rg_forth.setOnHeaderViewRefreshListener(new OnHeaderViewRefreshListener() {
            @Override
            public void onHeaderViewRefresh() {
            	validate(TAG_TAB_FORTH);
            }
        });
	}
	
	/**
	 * Ends any running header refresh on each tab other than the one shown. The shown tab's
	 * refresh is left for refreshViewComplete to end once its own reply arrives. With tab 0, every
	 * running refresh is ended.
	 */
	private void forceRefreshComplete() {
		if ((rg_first != null) && (rg_first.isHeaderViewRefresh())
				&& (tab != 1)) {
			rg_first.doHeaderViewRefreshComplete();
		}
		
		if ((rg_second != null) && (rg_second.isHeaderViewRefresh())
				&& (tab != 2)) {
			rg_second.doHeaderViewRefreshComplete();
		}
		
		if ((rg_third != null) && (rg_third.isHeaderViewRefresh())
				&& (tab != 3)) {
			rg_third.doHeaderViewRefreshComplete();
		}
		
		if ((rg_forth != null) && (rg_forth.isHeaderViewRefresh())
				&& (tab != 4)) {
			rg_forth.doHeaderViewRefreshComplete();
		}
	}
	
	/**
	 * Finishes one tab's header refresh by resType and clears its overdue flag; an unknown code
	 * changes nothing. Example: 11 ends the third tab's refresh.
	 */
	final void refreshViewComplete(int index) {
		switch (index) {
		case 5:
			if ((rg_first != null) && (rg_first.isHeaderViewRefresh())) {
				rg_first.doHeaderViewRefreshComplete();
			}
			isOverdue_first = false;
			break;
		case 8:
			if ((rg_second != null) && (rg_second.isHeaderViewRefresh())) {
				rg_second.doHeaderViewRefreshComplete();
			}
			isOverdue_second = false;
			break;
		case 11:
			if ((rg_third != null) && (rg_third.isHeaderViewRefresh())) {
				rg_third.doHeaderViewRefreshComplete();
			}
			isOverdue_third = false;
			break;
		case 6:
			if ((rg_forth != null) && (rg_forth.isHeaderViewRefresh())) {
				rg_forth.doHeaderViewRefreshComplete();
			}
			isOverdue_forth = false;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called on every tab selection. It stops whatever was loading, hides all panels, and shows
	 * the current tab. It loads the tab only when its list is empty and no error view is up; a tab
	 * with rows, or with its empty or error state shown, is simply shown again.
	 */
	final void resetTabPanel() {
		hideWaitting();
		
		// The retractor and the held future are cancelled first, so no pull started for the
		// previous tab keeps running through the future.
		if (retractor != null) {
			retractor.cancel();
		}
		if (future != null) {
			future.cancel(true);
			future = null;
		}
		
		panel_first.setVisibility(View.INVISIBLE);
		panel_none_first.setVisibility(View.INVISIBLE);
		
		panel_second.setVisibility(View.INVISIBLE);
		panel_none_second.setVisibility(View.INVISIBLE);
		
		panel_third.setVisibility(View.INVISIBLE);
		panel_none_third.setVisibility(View.INVISIBLE);
		
		panel_forth.setVisibility(View.INVISIBLE);
		panel_none_forth.setVisibility(View.INVISIBLE);
		
		int curIndex = 0;
		switch (tab) {
		case 1:
			// Ends refreshes on the other tabs, since the user has moved to this one.
			forceRefreshComplete();
			panel_first.setVisibility(View.VISIBLE);
            panel_none_first.setVisibility(View.VISIBLE);
            // A null list, rows already present or a shown error view all mean there is nothing to
            // load.
            if ((entryList_first == null)
            		|| (!entryList_first.isEmpty())
            		|| (rg_first.isErrorViewShow())) {
            	return;
            }
			curIndex = 5;
			// Example: on the first tab at page index 1, the request is {resType=5, pi=1, ps=20},
			// and the flag tags the reply as resType 5.
			FavoriteFlag flag = new FavoriteFlag(this, curIndex);
            ContentValues cv = getContentValues(pageInfo_first.pageIndex, curIndex);
            // Cached data is handed to retractListener with id 1003 at once, before any pull
            // starts, so the tab can fill from the cache while a fresh pull may follow.
            BaseNdData ndData = retractor.getCacheData(cv);
            if ((retractListener != null) && (ndData != null)) {
            	retractListener.onPulled(1003, ndData, flag);
            }
            // A pull is skipped only when a cached page exists and is not overdue. With no cache,
            // or an overdue one, a pull starts and the waiting indicator stays up until
            // retractListener hides it.
            this.isOverdue_first = retractor.isOverdue(cv);
            if ((ndData != null) && (!this.isOverdue_first)) {
            	return;
            }
            // The future is kept so the next tab change or destroy can cancel this pull.
            this.future = retractor.pullNdData(cv, flag);
            showWaitting();
			break;
		// Tabs two to four repeat the first case with their own views and page info, and resType
		// 8, 11 and 6.
		case 2:
			forceRefreshComplete();
			panel_second.setVisibility(View.VISIBLE);
            panel_none_second.setVisibility(View.VISIBLE);
            if ((entryList_second == null)
            		|| (!entryList_second.isEmpty())
            		|| (rg_second.isErrorViewShow())) {
            	return;
            }
			curIndex = 8;
			flag = new FavoriteFlag(this, curIndex);
            cv = getContentValues(pageInfo_second.pageIndex, curIndex);
            ndData = retractor.getCacheData(cv);
            if ((retractListener != null) && (ndData != null)) {
            	retractListener.onPulled(1003, ndData, flag);
            }
            this.isOverdue_second = retractor.isOverdue(cv);
            if ((ndData != null) && (!this.isOverdue_second)) {
            	return;
            }
            this.future = retractor.pullNdData(cv, flag);
            showWaitting();
			break;
		case 3:
			forceRefreshComplete();
			panel_third.setVisibility(View.VISIBLE);
            panel_none_third.setVisibility(View.VISIBLE);
            if ((entryList_third == null)
            		|| (!entryList_third.isEmpty())
            		|| (rg_third.isErrorViewShow())) {
            	return;
            }
			curIndex = 11;
			flag = new FavoriteFlag(this, curIndex);
            cv = getContentValues(pageInfo_third.pageIndex, curIndex);
            ndData = retractor.getCacheData(cv);
            if ((retractListener != null) && (ndData != null)) {
            	retractListener.onPulled(1003, ndData, flag);
            }
            this.isOverdue_third = retractor.isOverdue(cv);
            if ((ndData != null) && (!this.isOverdue_third)) {
            	return;
            }
            this.future = retractor.pullNdData(cv, flag);
            showWaitting();
			break;
		case 4:
			forceRefreshComplete();
			panel_forth.setVisibility(View.VISIBLE);
            panel_none_forth.setVisibility(View.VISIBLE);
            if ((entryList_forth == null)
            		|| (!entryList_forth.isEmpty())
            		|| (rg_forth.isErrorViewShow())) {
            	return;
            }
			curIndex = 6;
			flag = new FavoriteFlag(this, curIndex);
            cv = getContentValues(pageInfo_forth.pageIndex, curIndex);
            ndData = retractor.getCacheData(cv);
            if ((retractListener != null) && (ndData != null)) {
            	retractListener.onPulled(1003, ndData, flag);
            }
            this.isOverdue_forth = retractor.isOverdue(cv);
            if ((ndData != null) && (!this.isOverdue_forth)) {
            	return;
            }
            this.future = retractor.pullNdData(cv, flag);
            showWaitting();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a tab's no-content state by resType, but only while its list is still empty, so rows
	 * already drawn are kept. Showing the group's error view also makes resetTabPanel skip the tab
	 * afterwards.
	 */
	final void showEmptyView(int index) {
		switch (index) {
		case 5:
	    	if ((entryList_first == null) || (entryList_first.isEmpty())) {
	    		if (lv_first != null) {
	        		lv_first.setVisibility(View.GONE);
	        	}
	        	if (none_first != null) {
	        		none_first.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_first != null) {
	    			rg_first.showErrorView();
	    		}
	    	}
	    	break;
		case 8:
	    	if ((entryList_second == null) || (entryList_second.isEmpty())) {
	    		if (lv_second != null) {
	        		lv_second.setVisibility(View.GONE);
	        	}
	        	if (none_second != null) {
	        		none_second.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_second != null) {
	    			rg_second.showErrorView();
	    		}
	    	}
	    	break;
		case 11:
	    	if ((entryList_third == null) || (entryList_third.isEmpty())) {
	    		if (lv_third != null) {
	        		lv_third.setVisibility(View.GONE);
	        	}
	        	if (none_third != null) {
	        		none_third.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_third != null) {
	    			rg_third.showErrorView();
	    		}
	    	}
	    	break;
		case 6:
	    	if ((entryList_forth == null) || (entryList_forth.isEmpty())) {
	    		if (lv_forth != null) {
	        		lv_forth.setVisibility(View.GONE);
	        	}
	        	if (none_forth != null) {
	        		none_forth.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_forth != null) {
	    			rg_forth.showErrorView();
	    		}
	    	}
	    	break;
		default:
			break;
		}
    }
	
	/**
	 * Works like showEmptyView, but also shows a network-error toast, even when the list has rows
	 * and is left untouched.
	 */
	final void showErrorView(int index) {
		switch (index) {
		case 5:
	    	if ((entryList_first == null) || (entryList_first.isEmpty())) {
	    		if (lv_first != null) {
	        		lv_first.setVisibility(View.GONE);
	        	}
	        	if (none_first != null) {
	        		none_first.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_first != null) {
	    			rg_first.showErrorView();
	    		}
	    	}
	    	ToastUtil.show(R.string.meta_network_error);
	    	break;
		case 8:
	    	if ((entryList_second == null) || (entryList_second.isEmpty())) {
	    		if (lv_second != null) {
	        		lv_second.setVisibility(View.GONE);
	        	}
	        	if (none_second != null) {
	        		none_second.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_second != null) {
	    			rg_second.showErrorView();
	    		}
	    	}
	    	ToastUtil.show(R.string.meta_network_error);
	    	break;
		case 11:
	    	if ((entryList_third == null) || (entryList_third.isEmpty())) {
	    		if (lv_third != null) {
	        		lv_third.setVisibility(View.GONE);
	        	}
	        	if (none_third != null) {
	        		none_third.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_third != null) {
	    			rg_third.showErrorView();
	    		}
	    	}
	    	ToastUtil.show(R.string.meta_network_error);
	    	break;
		case 6:
	    	if ((entryList_forth == null) || (entryList_forth.isEmpty())) {
	    		if (lv_forth != null) {
	        		lv_forth.setVisibility(View.GONE);
	        	}
	        	if (none_forth != null) {
	        		none_forth.setVisibility(View.VISIBLE);
	        	}
	    		if (rg_forth != null) {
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
	 * Adds the single clear item; prepareOptionsMenu then sets whether it is enabled for the shown
	 * tab.
	 */
	@Override
	public boolean createOptionsMenu(Menu menu) {
		MenuItem item1 = menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.common_button_clear);
        item1.setIcon(R.drawable.history_clear_selector);
		return true;
	}

	/**
	 * After the base class cleans up, cancels a pull still running and releases the retractor.
	 * Both checks allow for onCreate having left these null.
	 */
	@Override
	public void destroy() {
		super.destroy();
		
		if (future != null) {
			if (!future.isDone()) {
				future.cancel(true);
			}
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
		return Meta.favorite;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}
	
	/**
	 * Order matters: data and views first, then the retractor with its metadata and listener, and
	 * only then selectTab(0), since resetTabPanel uses the retractor and the listener. If
	 * createRetractor returns null, no tab is selected and nothing loads.
	 */
	@Override
    protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initData();
		initView();
		retractor = MetaDetailRetractor.createRetractor(
				NdFavoriteData.class, 1003);
		if (retractor != null) {
			retractor.setMetadata(metaEntry);
			retractor.setOnRetractListener(retractListener);
			if (tabGroup != null) {
				tabGroup.selectTab(0);
			}
		}
    }

	/**
	 * The clear item asks for confirmation. OK runs ClearAllListener with this instance and closes
	 * the dialog; cancel only closes it. The base class result is returned for every item,
	 * including this one.
	 */
	@Override
	public boolean optionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CLEAR:
			DialogBuilder dialog = new DialogBuilder(activity);
            dialog.setMessage(R.string.clear_favorite_hint);
            dialog.setPositiveButton(R.string.OK,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        	// 清除记录
                        	new ClearAllListener(FavoriteMetaDetail.this).onClick(dialog, which);
                            dialog.cancel();
                        }
                    });
            dialog.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
			break;
		default:
			break;
		}
		return super.optionsItemSelected(item);
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	/**
	 * Enables the clear item only when the shown tab's list has rows; for example, tab 2 with an
	 * empty list disables it. Returns true without calling super when the item exists; super is
	 * asked only when it is missing.
	 */
	@Override
	public boolean prepareOptionsMenu(Menu menu) {
		MenuItem curMenuItem = menu.findItem(MENU_CLEAR);
		if (curMenuItem != null) {
			switch (tab) {
			case 1:
				curMenuItem.setEnabled((entryList_first == null) || (entryList_first.isEmpty()) ? false : true);
				break;
			case 2:
				curMenuItem.setEnabled((entryList_second == null) || (entryList_second.isEmpty()) ? false : true);
				break;
			case 3:
				curMenuItem.setEnabled((entryList_third == null) || (entryList_third.isEmpty()) ? false : true);
				break;
			case 4:
				curMenuItem.setEnabled((entryList_forth == null) || (entryList_forth.isEmpty()) ? false : true);
				break;
			default:
				break;
			}
            return true;
		}
		return super.prepareOptionsMenu(menu);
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
	
	@Override
	public void validate(int taskId) {
		// Super runs first. A header refresh is then started for the four resType codes, only
		// when one isn't already running. The four tab positions (TAG_TAB_*, from the tab's pull
		// and scroll listeners) bring that tab up to date: during its header refresh it reloads
		// from the first page, else its last row in view loads the next page. Other ids reach
		// super alone.
		super.validate(taskId);
		switch (taskId) {
		case TAG_TAB_FRIST:
			if (rg_first.isHeaderViewRefresh()) {
				new FirstRefreshListener(this).onRefresh();
			} else {
				// getChildCount is passed as the visible count, so the scroll helper sees the rows
				// currently laid out, together with the list's full count.
				new FirstScrollListener(this).onScroll(lv_first, lv_first.getFirstVisiblePosition(),
						lv_first.getChildCount(), lv_first.getCount());
			}
			break;
		case TAG_TAB_SECOND:
			if (rg_second.isHeaderViewRefresh()) {
				new SecondRefreshListener(this).onRefresh();
			} else {
				new SecondScrollListener(this).onScroll(lv_second, lv_second.getFirstVisiblePosition(),
						lv_second.getChildCount(), lv_second.getCount());
			}
			break;
		case TAG_TAB_THIRD:
			if (rg_third.isHeaderViewRefresh()) {
				new ThirdRefreshListener(this).onRefresh();
			} else {
				new ThirdScrollListener(this).onScroll(lv_third, lv_third.getFirstVisiblePosition(),
						lv_third.getChildCount(), lv_third.getCount());
			}
			break;
		case TAG_TAB_FORTH:
			if (rg_forth.isHeaderViewRefresh()) {
				new FourthRefreshListener(this).onRefresh();
			} else {
				new FourthScrollListener(this).onScroll(lv_forth, lv_forth.getFirstVisiblePosition(),
						lv_forth.getChildCount(), lv_forth.getCount());
			}
			break;
		case 5:
            if ((rg_first != null) && (!rg_first.isHeaderViewRefresh())) {
            	rg_first.doHeaderViewRefresh();
            }
			break;
		case 8:
            if ((rg_second != null) && (!rg_second.isHeaderViewRefresh())) {
            	rg_second.doHeaderViewRefresh();
            }
			break;
		case 11:
            if ((rg_third != null) && (!rg_third.isHeaderViewRefresh())) {
            	rg_third.doHeaderViewRefresh();
            }
			break;
		case 6:
            if ((rg_forth != null) && (!rg_forth.isHeaderViewRefresh())) {
            	rg_forth.doHeaderViewRefresh();
            }
			break;
		default:
			break;
		}
	}
	
	/** Shows data, a page of the tab with code resType, in that tab's list. */
	final void redrawStation(int resType, NdFavoriteData data) {
		// Passes id 1003 and a fresh flag for resType to FavoritePageListener, which draws the
		// page. retractListener reaches this for both successful pulls and accepted cache hits.
		new FavoritePageListener(this).onPulled(1003, data, new FavoriteFlag(this, resType));
	}

	/** The resType code of the tab shown: tab 2 is 8, 3 is 11, 4 is 6, any other 5. */
	final int getResType() {
		switch (tab) {
		case 2:
			return 8;
		case 3:
			return 11;
		case 4:
			return 6;
		default:
			return 5;
		}
	}

	/**
	 * Builds the request and cache key for one page: resType, pi set to the page index and ps
	 * fixed at 20. Example: getContentValues(2, 6) gives {resType=6, pi=2, ps=20} for the fourth
	 * tab's second page. The 20 matches the limit retractListener puts on cached pages.
	 */
	final ContentValues getContentValues(int pageIndex, int resType) {
    	ContentValues cv = new ContentValues();
		cv.put("resType", resType);
        cv.put("pi", pageIndex);
        cv.put("ps", 20);
    	return cv;
    }
	
}
