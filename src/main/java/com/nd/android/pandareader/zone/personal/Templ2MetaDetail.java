/*
 * Shows a paged list of template-2 entries inside a pull-to-refresh panel, fetching 20 entries per
 * page through a retractor and appending pages as the user scrolls. onCreate builds the data and
 * views, feeds any cached first page to the retract listener, and pulls from the network when
 * there is no cache or the cache is stale. Every result, cached or fetched, goes through onPulled,
 * which checks it, merges it into entryList, and updates the title, footer and bottom button.
 * pageInfo, future and isOverdue are shared by the refresh, scroll and result handlers: they track
 * the current page, the request in flight, and whether the next result replaces the list.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.Templ2Adapter;
import com.nd.android.pandareader.zone.personal.adapter.Templ2Adapter.Templ2ViewHolder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdPersonalData.Entry.Templet;
import com.nd.netprotocol.NdTempl2Data;
import com.nd.netprotocol.NdTempl2Data.Entry;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class Templ2MetaDetail extends MetaDetail {
	protected View panelMetaDetail;
	RefreshGroup refreshGroup;
	ListView listView;
	LinearLayout footer;
	TextView txtTitle;
	Button btnAction;
	
	/**
	 * Created in onCreate and released and nulled in destroy.
	 */
	MetaDetailRetractor retractor;
    /**
     * The request in flight; while it is non-null and not done, onScroll asks for no further page.
     */
    Future future;
    NdTempl2Data ndTempl2Data;
    /**
     * pageIndex is the page last requested; pageNum is the page count taken from the server in
     * onPulled.
     */
    Pagination pageInfo;
    /**
     * The same list object is handed to the adapter in initData, so adding to it and then
     * notifying the adapter updates the rows.
     */
    ArrayList entryList;
    Templ2Adapter adapter;
    /**
     * True when the next result should replace the listed entries rather than be appended to them.
     */
    boolean isOverdue;

    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Cancels the running pull so an old page cannot arrive after the list restarts from
			// page 1.
			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}
			
			if (retractor != null) {
				retractor.cancel();
			}
			
			
            // Restarts at page 1, and isOverdue makes onPulled clear entryList and set the adapter
            // again.
            pageInfo = new Pagination();
            pageInfo.pageIndex = 1;
            
            isOverdue = true;
            
            ContentValues contentValues = getContentValues(pageInfo.pageIndex);
            future = retractor.pullNdData(contentValues);
            
            
		}

		@Override
		public void onScrollChanged(int direction) {
			
		}

	};
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The bottom button opens btnUrl, and does nothing while no data or link has arrived.
			if (ndTempl2Data != null && !TextUtils.isEmpty(ndTempl2Data.btnUrl)) {
				AppUtils.openUrl(activity, ndTempl2Data.btnUrl);
			}
			
		}
	};
	
	private OnRetractListener retractListener = new OnRetractListener() {
		
		// Shows the bottom button only when the data carries both a title and a link
		private void updateActionButton() {
			if (ndTempl2Data != null && btnAction != null && !TextUtils.isEmpty(ndTempl2Data.btnTitle)
					&& !TextUtils.isEmpty(ndTempl2Data.btnUrl)) {
				btnAction.setText(ndTempl2Data.btnTitle);
				btnAction.setVisibility(View.VISIBLE);
			} else {
				btnAction.setVisibility(View.GONE);
			}
		}
		
		// A failed next page is asked for again on the next scroll
		private void rollBackPage() {
			// pageIndex never drops below 1, so a failed first page is requested as page 1 again.
			if (pageInfo != null && pageInfo.pageIndex > 1) {
				pageInfo.pageIndex--;
			}
		}
		
		@Override
		public void onPulled(int index, BaseNdData baseNdData, PullFlag pullFlag) {
			hideWaitting();
			
			// Ends the pull-down refresh state whatever the outcome.
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			
			// A missing entry, a different template, or data that is not NdTempl2Data is handled
			// as a failure.
			if (metaEntry == null || metaEntry.templet != Templet.temp2 || baseNdData == null
					|| !(baseNdData instanceof NdTempl2Data)) {
				showErrorView();
				rollBackPage();
				
				// Clearing future lets onScroll request a page again.
				isOverdue = false;
				future = null;
				updateActionButton();
				return;
			}
			
			ndTempl2Data = (NdTempl2Data)baseNdData;
			
			Logger.debug("$$  " + ndTempl2Data);
			
			// Only a resultState of 10000 counts as success; any other value shows the error view
			// and toast.
			if (ndTempl2Data.resultState != 10000) {
				showErrorView();
				rollBackPage();
				
				isOverdue = false;
				future = null;
				updateActionButton();
				return;
			}
			
			if (panelMetaDetail != null) {
				panelMetaDetail.setVisibility(View.VISIBLE);
			}
			
			// Returns before the paging info is copied, and showEmptyView changes the views only
			// when nothing is listed yet, so an empty later page leaves the earlier rows in place.
			if (ndTempl2Data.entryList == null || ndTempl2Data.entryList.isEmpty()) {
				showEmptyView();
				isOverdue = false;
				future = null;
				updateActionButton();
				return;
			}
			
			if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
				refreshGroup.hideErrorView();
			}
			
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
	
	        // Takes the server's paging details into pageInfo, which the footer check and onScroll
	        // then read.
	        pageInfo.setPageInfo(ndTempl2Data.pageInfo);
	        if(ndTempl2Data.pageInfo != null){
	        	if(txtTitle != null){
	        		txtTitle.setVisibility(View.VISIBLE);
	        		// The title shows the server's total record count through a format string
	        		// resource.
	        		txtTitle.setText(String.format(ApplicationInit.appContext.getString((R.string.usergrade_hero_title)), ndTempl2Data.pageInfo.recordNum));
	        	}
	        }
	        if(entryList != null){
	        	if(isOverdue){
	        		entryList.clear();
	        	}
	        	
	        	// Drop entries that are already listed before appending the new page
	        	if(!entryList.isEmpty()){
	        		ArrayList<Entry> arrayList=new ArrayList<Entry>();
	        		for(Entry obj:ndTempl2Data.entryList){
	        			// contains relies on Entry equality; if page 2 repeats two entries already
	        			// shown, only the others are appended.
	        			if(obj != null && entryList.contains(obj))
	        				arrayList.add(obj);
	        		}
	        		ndTempl2Data.entryList.removeAll(arrayList);
	        	}
	        	
	        	
		        entryList.addAll(ndTempl2Data.entryList);
	        }
	        
	        
	        if(pageInfo != null){
		        // For example, at pageIndex 2 of pageNum 5 the loading footer stays; at 5 of 5 it
		        // is hidden.
		        if (pageInfo.pageIndex < pageInfo.pageNum) {
		        	showFooterView(listView, footer);
		        } else {
		        	hideFooterView(listView, footer);
		        }
	        }
	        
	        // After a replaced list, the adapter is set on the list view again so the rows are
	        // rebuilt from the cleared and refilled entryList.
	        if (isOverdue && listView != null && adapter != null) {
	            listView.setAdapter(adapter);
	        }

	        
	        // With no title shown, the list is pinned to the top with no margin; its layout params
	        // are read as FrameLayout params.
	        if(txtTitle.getVisibility() == View.GONE){
	        	FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) listView.getLayoutParams();
	        	layoutParams.gravity=Gravity.TOP;
	        	layoutParams.topMargin=0;
	        	listView.setLayoutParams(layoutParams);
	        }

	        // Covers the first data to arrive when nothing is being replaced, such as the cached
	        // page in onCreate, where isOverdue is still false.
	        if (listView != null && listView.getAdapter() == null && adapter != null 
	        		&& !adapter.isEmpty()) {
	            listView.setAdapter(adapter);
	        }
	        
	        if (adapter != null) {
	            adapter.notifyDataSetChanged();
	        }
	        
	        
	        // Reset last so that later scroll pages are appended rather than replacing the list.
	        isOverdue = false;
	        future = null;
	        updateActionButton();
		}
		
		@Override
		public void onError(int index, int error, PullFlag pullFlag) {
			hideWaitting();
			
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			
	        showErrorView();
	        rollBackPage();
	        
	        isOverdue = false;
		}
	};
	
    private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}
			
			// Row images are handled only once scrolling stops, not during a fling.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
		       return;  
			} 
			
			int startIndex = view.getFirstVisiblePosition();
	        int endIndex = view.getLastVisiblePosition();
	        
	        for (int i = startIndex; i <= endIndex; i++) {
	        	// getChildAt counts only attached rows, so the adapter position is offset by the
	        	// first visible position.
	        	View convertView = view.getChildAt(i - startIndex);
	        	if (convertView == null) {
	        		continue;
	        	}
	        	
	        	Object obj = convertView.getTag();
				if (obj == null || !(obj instanceof Templ2ViewHolder)) {
					continue;
				}
				
				Templ2ViewHolder holder = (Templ2ViewHolder) obj;

				PersonalHelper.addPullDrawable(null, holder);
				
				// Rows with an entry are passed again with their position, image view and image
				// url.
				if (holder.entry != null) {
					PersonalHelper.addPullDrawable(view, i, holder.imageView, holder.isDrawableShowed,
							null, holder.entry.imageUrl, null);

				}
	        }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pages are requested only when the list has rows, paging is known, and no pull is
			// running.
			if (totalItemCount > 0 && 
					(future == null || future.isDone())
					&& pageInfo != null) {
				
				if (pageInfo.pageIndex < pageInfo.pageNum 
						&& firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, listView, footer)) {
					// The pre-increment advances pageIndex before the request; rollBackPage undoes
					// it if the page fails.
					ContentValues values = getContentValues(++pageInfo.pageIndex);
                    future = retractor.pullNdData(values);
				}
			}
		}
	};
	
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Rows are resolved through their view holder tag, and rows without an entry or
			// actionUrl ignore the click.
			Object obj = view.getTag();
			if (obj == null || !(obj instanceof Templ2ViewHolder)) {
				return;
			}
			
			Templ2ViewHolder holder = (Templ2ViewHolder) obj;
			if (holder == null || holder.entry == null 
					||  TextUtils.isEmpty(holder.entry.actionUrl)) {
				return;
			}
			
			Logger.debug("$$  " + holder.entry.actionUrl);
			
			AppUtils.openUrl(activity, holder.entry.actionUrl);
			
			
		}
	};
    
    /**
     * The int argument is the page index, sent as "pi" with a fixed page size "ps" of 20.
     */
    final ContentValues getContentValues(int pageInfo) {
	    	ContentValues contentValues = new ContentValues();
	    	contentValues.put("pi", pageInfo);
	    	contentValues.put("ps", 20);
	    	return contentValues;
    }
    
    /**
     * Shows the meta_booktop_none message in the error area, but only while entryList is empty.
     */
    final void showEmptyView() {
    	if (entryList == null || entryList.isEmpty()) {
    		if (txtTitle != null) {
				txtTitle.setVisibility(View.GONE);
			}
    		
    		if (listView != null) {
                listView.setVisibility(View.GONE);
            }
    		
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage((activity
						.getString(R.string.meta_booktop_none)));
				refreshGroup.showErrorView();
			}
    	}
	}
    
	/**
	 * Hides the list only when nothing is listed, so a failed later page keeps the earlier rows;
	 * the network toast is shown in every case.
	 */
	final void showErrorView() {
		if (entryList == null || entryList.isEmpty()) {
			if (txtTitle != null) {
				txtTitle.setVisibility(View.GONE);
			}
			
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			
			if (refreshGroup != null) {
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}

        ToastUtil.show(R.string.meta_network_error);
	}


	/**
	 * Must run before the views and retractor are used, because the scroll handler and onPulled
	 * read adapter and pageInfo.
	 */
	private void initData() {
		ndTempl2Data = null;
		pageInfo = new Pagination();
		pageInfo.pageIndex = 1;
		entryList = new ArrayList();
		adapter = new Templ2Adapter(activity);
		adapter.setEntryList(entryList);
		isOverdue = false;
	}

    /**
     * The footer is inflated here but not attached; onPulled shows or hides it through
     * showFooterView and hideFooterView.
     */
    private void initView() {
        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_templ2, null);

        refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
        refreshGroup.setMode(3);
        refreshGroup.hideErrorView();
        refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

        txtTitle = (TextView) panelMetaDetail.findViewById(R.id.tv_title);

        listView = (ListView) panelMetaDetail.findViewById(R.id.list_view);
        listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
        listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0x00000000);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setFooterDividersEnabled(true);
        footer=(LinearLayout) View.inflate(activity, R.layout.meta_footer, null);

        btnAction = (Button) panelMetaDetail.findViewById(R.id.btn_bottom);
        btnAction.setOnClickListener(clickListener);
        // The button stays hidden until data carries both a title and a link.
        btnAction.setVisibility(View.GONE);

    }

	/**
	 * Stops the running pull and releases the retractor; the nulled field makes later retractor
	 * null checks skip it.
	 */
	@Override
	public void destroy() {
		super.destroy();
		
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
	public void finish() {
		super.finish();
	}

	@Override
	public Meta getMeta() {
		return Meta.templ2;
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
		
        retractor = MetaDetailRetractor.createRetractor(NdTempl2Data.class, -1);
        if (retractor != null) {
            retractor.setMetadata(metaEntry);
            retractor.setOnRetractListener(retractListener);
            
            ContentValues values = getContentValues(pageInfo.pageIndex);
            
            BaseNdData dataCache = retractor.getCacheData(values);
            if (retractListener != null && dataCache != null) {
                retractListener.onPulled(-1, dataCache, null);
            }
            
            // Read after the cached delivery, since onPulled ends by clearing isOverdue; a stale
            // cache then lets the fetched first page replace the cached rows.
            isOverdue = retractor.isOverdue(values);
            if (dataCache == null || isOverdue) {
                future = retractor.pullNdData(values);
                // The waiting indicator stays until onPulled or onError calls hideWaitting.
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

	@Override
	public void validate(int category) {
		super.validate(category);
	}

}
