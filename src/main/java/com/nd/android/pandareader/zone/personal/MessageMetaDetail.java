/*
 * Shows a paged list of message conversations and loads each page through a MetaDetailRetractor
 * built for NdMessageData under token 1013. onCreate shows any cached first page at once and pulls
 * from the network when there is no cache or the cache is overdue. retractListener merges each
 * result into entryList, which the MessageAdapter renders, while isOverdue decides whether a
 * result replaces the list or adds to it. future holds the pull in flight, so scrolling starts the
 * next page only after the last one finishes. A long click deletes one or all conversations, a
 * click opens SmsDetailActivity, and activityResult patches the list from what that screen
 * returns.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.pandareader.bookshelf.usergrade.SmsDetailActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;
import com.nd.android.pandareader.zone.personal.adapter.MessageAdapter;
import com.nd.android.pandareader.zone.personal.adapter.MessageAdapter.MessageViewHolder;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.BaseNdData.Pagination;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdMessageData.Entry;
import com.nd.netprotocol.NdResultData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public class MessageMetaDetail extends MetaDetail {
	public static final String KEY_CODE_ACCOUNT = "account";
	public static final String KEY_CODE_AVATAR_URL = "avatar";
	private static final int MENU_CLEAR = 1000;
	public static final String KEY_CODE_NICKNAME = "nickname";
	public static final String KEY_CODE_USER_ID = "user_id";
	public static final String KEY_CODE_DETAIL_BUNDLE = "detail";
	public static final String KEY_CODE_NEED_NOTIFY = "need_notify";
	/**
	 * Same value as returnId in onItemClickListener, so activityResult reacts only to the result
	 * of the detail screen opened from a click.
	 */
	private static final int KEY_CODE_DETAIL = 1000;
	
	private View panelMetaDetail;
	
	/**
	 * Pull in flight; null or done lets onScroll request the next page.
	 */
	Future future;
	RefreshGroup refreshGroup;
	ListView listView;
	LinearLayout footer;
	
	NdMessageData ndMessageData;
	/**
	 * pageIndex is the last page requested; pageNum is copied from the server by setPageInfo and
	 * caps paging.
	 */
	Pagination pageInfo;
	/**
	 * Shared with the adapter through setEntryList, so changes made here show after
	 * notifyDataSetChanged.
	 */
	ArrayList entryList;
	
	/**
	 * Kept from the long click so the dialog's callback, which runs later, can read the chosen
	 * entry.
	 */
	MessageViewHolder holder;
	MessageAdapter adapter;
	
	MetaDetailRetractor retractor;
	
	/**
	 * True when the next successful result must replace entryList instead of adding to it; every
	 * result or error resets it to false.
	 */
	boolean isOverdue;
	/**
	 * Set by any item click and handed back to the host in finish as "need_notify".
	 */
	boolean isBackNeedNotify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		initData();
		initView();
		
		// createRetractor may return null; then nothing is loaded and the list stays hidden.
		retractor = MetaDetailRetractor.createRetractor(NdMessageData.class,
				1013);
		if (retractor != null) {
			retractor.setMetadata(metaEntry);
			retractor.setOnRetractListener(retractListener);
			// 12 hours before now
			retractor.cleanDeleteMessage(System.currentTimeMillis()
					- 12 * 1000 * 60 * 60);
			
			// The cached page is passed through the same listener as a network result, so cached
			// entries show before the network answers.
			final ContentValues values = getContentValues(pageInfo.pageIndex);
			BaseNdData ndData = retractor.getCacheData(values);
			if (retractListener != null && ndData != null)
				retractListener.onPulled(1013, ndData, null);
			
			isOverdue = retractor.isOverdue(values);
			// A fresh pull runs only when there is no cache or it is overdue; with isOverdue true
			// its result replaces the cached entries instead of being added to them.
			if (ndData == null || isOverdue) {
				future = retractor.pullNdData(values);
				showWaitting();
			}
		}
	}
	
	private OnRefreshListener onHeaderViewRefreshListener = new OnRefreshListener() {
		
		public void onScrollChanged(int y) {
			
		}
		
		// Cancels any pull in progress, restarts at page 1 and sets isOverdue so the answer
		// replaces the whole list.
		public void onRefresh() {
			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}
			
			if (retractor != null) {
				retractor.cancel();
			}
			
			pageInfo = new Pagination(); 
			pageInfo.pageIndex = 1;
			
			isOverdue = true;
			
			final ContentValues values = getContentValues(pageInfo.pageIndex);
			future = retractor.pullNdData(values);
		}
	}; 
	
	
	private OnRetractListener retractListener = new OnRetractListener() {
		
		// Handles both the cached page from onCreate and each network page; it ends the header
		// refresh and clears future so another page can be requested.
		public void onPulled(int token, BaseNdData baseNdData,
				PullFlag pullFlag) {
			hideWaitting();
			
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			
			if (token == 1013 && baseNdData != null
					&& baseNdData instanceof NdMessageData) {
				ndMessageData = (NdMessageData) baseNdData;
				
				Logger.debug("$$  " + ndMessageData);
				// Only resultState 10000 is treated as data; any other state, or a token or type
				// other than 1013 and NdMessageData, shows the error view.
				if (ndMessageData.resultState == 10000) {
					if (ndMessageData.entryList == null 
							|| ndMessageData.entryList.isEmpty()) {
						// The list is cleared only on a replacing load, so an empty later page
						// leaves earlier pages on screen; the early return also leaves pageInfo
						// unchanged.
						if (isOverdue && entryList != null)
							entryList.clear();
						
						hideFooterView(listView, footer);
						
						if (adapter != null) 
							adapter.notifyDataSetChanged();
						
						isOverdue = false;
						
						showEmptyView();
						
						future = null;
						return;
					}
					
					if (refreshGroup != null && refreshGroup.isErrorViewShow())
						refreshGroup.hideErrorView();
					
					if (listView != null)
						listView.setVisibility(View.VISIBLE);
					
					pageInfo.setPageInfo(ndMessageData.pageInfo);
					
					if (entryList != null) {
						if (isOverdue) {
							entryList.clear();
						}
						
						// Entries the retractor lists as deleted are dropped from the incoming
						// page, so conversations removed here do not come back from the server.
						if (retractor != null) {
							final ArrayList arrayList = retractor.getDeleteMessageEntrys();
							if (arrayList != null && !arrayList.isEmpty()) {
								ArrayList list = new ArrayList();
								for (Iterator iterator = ndMessageData.entryList.iterator(); iterator.hasNext();) {
									Entry entry = (Entry) iterator.next();
									if (entry != null && arrayList.contains(entry)) {
										list.add(entry);
									}
								}
								
								ndMessageData.entryList.removeAll(list);
							}
						}
						
						// Entries already shown are removed from the page before appending, using
						// Entry equality, so an entry repeated on two pages appears once.
						if (!entryList.isEmpty()) {
							ArrayList list = new ArrayList();
							for (Iterator iterator = ndMessageData.entryList.iterator(); iterator.hasNext();) {
								Entry entry = (Entry) iterator.next();
								if (entry != null && entryList.contains(entry)) {
									list.add(entry);
								}
							}
							
							ndMessageData.entryList.removeAll(list);
						}
						
						entryList.addAll(ndMessageData.entryList);
					}
					
					if (pageInfo != null) {
						// For example pageIndex 2 of pageNum 5 keeps the footer; 5 of 5 hides it.
						if (pageInfo.pageIndex < pageInfo.pageNum) {
							showFooterView(listView, footer);
						} else {
							hideFooterView(listView, footer);
						}
					}
					
					// A replacing load attaches the adapter again; the next check attaches it the
					// first time the list has rows but no adapter.
					if (isOverdue && listView != null && adapter != null)
						listView.setAdapter(adapter);
					
					if (listView != null && listView.getAdapter() == null
							&& adapter != null && !adapter.isEmpty())
						listView.setAdapter(adapter);
					
					if (adapter != null)
						adapter.notifyDataSetChanged(); 
					
					showEmptyView();
				} else {
					showErrorView();
				}
			} else {
				showErrorView();
			}
			
			isOverdue = false;
			future = null;
		}
		
		public void onError(int token, int errorCode, PullFlag pullFlag) {
			hideWaitting();
			
			if (refreshGroup != null && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			
			showErrorView();
			
			// A page that did not arrive is requested again on the next scroll.
			if (pageInfo != null && pageInfo.pageIndex > 1)
				pageInfo.pageIndex--;
			
			isOverdue = false;
		}
	};
	
	private OnScrollListener onScrollListener = new OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null)
				adapter.setScrollState(scrollState);
			
			// scrollState 0 is SCROLL_STATE_IDLE; child views are indexed from the first visible
			// position, so position 12 with first visible 10 is child 2.
			if (scrollState == 0 && view.getChildCount() > 0) {
				final int firstVisiblePos = view.getFirstVisiblePosition();
				final int lastVisiblePos = view.getLastVisiblePosition();
			
				for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
					View childView = view.getChildAt(i - firstVisiblePos);
					
					if (childView != null) {
						Object object = childView.getTag();
						if (object != null && object instanceof ViewHolder) {
							PersonalHelper.addPullDrawable(null, (ViewHolder) object);
						}
					}
				}
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A page is requested only when nothing is in flight, pages remain and the last
			// visible row reaches the count from getTotalCount. For example pageIndex 1 of pageNum
			// 3 becomes 2 before the request, and onError lowers it again on failure.
			if (totalItemCount > 0
					&& (future == null || future.isDone())
					&& pageInfo != null
					&& pageInfo.pageIndex < pageInfo.pageNum
					&& firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, listView, footer)) {
				future = retractor.pullNdData(getContentValues(++pageInfo.pageIndex));
			}
		}
	}; 
	
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView parent, View view,
				int position, long id) {
			Object object = view.getTag();
			// If the tag is not a MessageViewHolder, holder keeps the value of the last long
			// click.
			if (object != null && object instanceof MessageViewHolder) {
				holder = (MessageViewHolder) object;
			}
			
			if (holder == null || holder.entry == null) {
				return false;
			}
			
			DialogBuilder builder = new DialogBuilder(activity);
			builder.setTitle(R.string.button_menu);
			// Item 0 deletes the chosen conversation and item 1 clears all of them through
			// cleanMessage.
			builder.setItems(R.array.sms_detail_menu,
					new DialogInterface.OnClickListener() {
				private static final int WHH_DELETE_CURR_MESSAGE = 0;
				private static final int WHH_DELETE_ALL_MESSAG = 1;
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					if (holder == null || holder.entry == null) {
						return;
					}
					
					if (which == WHH_DELETE_CURR_MESSAGE) {
						// Captured before the async call because holder can be replaced by another
						// long click before the server answers.
						final Entry deleteEntry = holder.entry;
						MetaDetailRetractor.removeMyMessageList(
								holder.entry.autoId, holder.entry.sendId,
								holder.entry.recId, new OnRetractListener() {
									
									public void onPulled(int token,
											BaseNdData baseNdData,
											PullFlag pullFlag) {
										// The local list changes only after the server confirms
										// with token 3002, resultState 10000 and result true.
										if (token == 3002
												&& baseNdData != null
												&& baseNdData instanceof NdResultData) {
											NdResultData data = (NdResultData) baseNdData;
											if (data.resultState == 10000
													&& data.result) {
												if (deleteEntry != null
														&& entryList != null
														&& entryList
																.remove(deleteEntry)) {
													if (retractor != null) {
														// Recorded in the retractor with flag 2 only if the
														// entry was really in entryList.
														deleteEntry.flag = 2;
														retractor
																.addMessage(deleteEntry);
													}
													if (adapter != null)
														adapter.notifyDataSetChanged();
													showEmptyView();
												}
											}
											
										}
									}
									
									public void onError(int token, int errorCode,
											PullFlag pullFlag) {
										ToastUtil.show(R.string.network_error);
									}
								});
					} else if (which == WHH_DELETE_ALL_MESSAG) {
						cleanMessage();
					}
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			builder.show();
			return true;
		}
		
	}; 
 
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Request code checked as KEY_CODE_DETAIL in activityResult.
			int returnId = 1000;
			isBackNeedNotify = true;
			Object object = view.getTag();
			if (object != null && object instanceof MessageViewHolder) {
				MessageViewHolder holder = (MessageViewHolder) object;
				
				if (holder == null || holder.entry == null)
					return;
				
				// The unread count is cleared locally and stored with flag 4 before the server
				// call, so the badge goes at once even if the server update fails.
				int unReadCount = holder.entry.noReadCount;
				holder.entry.noReadCount = 0;
				holder.entry.flag = 4;
				holder.num.setVisibility(View.GONE);
				
				if (retractor != null)
					retractor.addMessage(holder.entry);
				
				// The server is told only when there were unread messages; on success page 1 is
				// pulled with its own listener, which replaces future and, for resultState 10000,
				// calls deleteMessage on the entry.
				if (unReadCount > 0) {
					MetaDetailRetractor.updateMessageState(holder.entry.sendId,
							holder.entry.recId, new OnRetractListener() {
								
								public void onPulled(int token,
										BaseNdData baseNdData, PullFlag pullFlag) {
									if (token == 2004
											&& baseNdData != null
											&& baseNdData instanceof NdResultData) {
										Logger.debug("$$  " + baseNdData);
										if (((NdResultData) baseNdData).result) {
											if (retractor != null && retractor != null) {
												final ContentValues values = getContentValues(1);
												future = retractor.pullNdData(values, 
														new OnRetractListener() {

															public void onPulled(int token,
																	BaseNdData baseNdData,
																	PullFlag pullFlag) {
																if (token == 1013 
																		&& baseNdData != null
																		&& baseNdData instanceof NdMessageData) {
																	if (((NdMessageData) baseNdData).resultState == 10000)
																		retractor.deleteMessage(holder.entry);
																}
															}

															public void onError(int token,
																	int errorCode,
																	PullFlag pullFlag) {
															}
														});
											}
										}
									}
								}
								
								public void onError(int token, int errorCode,
										PullFlag pullFlag) {
								}
							});
				}
				
				// The user fields come from the parent meta entry, not from the clicked
				// conversation; the entry itself goes in the "detail" extra.
				String usId = metaEntry.parent.userId;
				String usName = metaEntry.parent.nickName;
				String avatarUrl = metaEntry.parent.userHeadImgUrl;
				Intent intent = new Intent(activity, SmsDetailActivity.class);
				intent.putExtra(KEY_CODE_USER_ID, usId);
				intent.putExtra(KEY_CODE_NICKNAME, usName);
				intent.putExtra(KEY_CODE_AVATAR_URL, avatarUrl);
				intent.putExtra(KEY_CODE_DETAIL_BUNDLE, holder.entry);
				activity.startActivityForResult(intent, returnId);
			}
		}
	};
	
	/**
	 * Query for page pn, with a fixed 20 under "ps"; both the cache lookup and the network pull
	 * use it.
	 */
	final ContentValues getContentValues(int pn) {
		final ContentValues values = new ContentValues();
		values.put("pi", pn);
		values.put("ps", 20);
		
		return values;
	}
	
	/**
	 * Must run before initView and the retractor setup in onCreate, which read pageInfo and bind
	 * the adapter to entryList.
	 */
	private void initData() {
		ndMessageData = null;
		
		pageInfo = new Pagination();
		pageInfo.pageIndex = 1; 
		
		entryList = new ArrayList();
		adapter = new MessageAdapter(activity, metaEntry.parent.userId);
		adapter.setEntryList(entryList);
		
		holder = null;
		isOverdue = false;
		
		isBackNeedNotify = false;
	}
	
	/**
	 * The list starts hidden and is shown only by the first non-empty result; the footer is
	 * inflated here but only added by showFooterView.
	 */
	private void initView() {
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);
		
		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		
		panelMetaDetail.findViewById(R.id.tv_title).setVisibility(View.GONE);
		
		listView = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		listView.setFastScrollEnabled(true);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setFooterDividersEnabled(true);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
		params.gravity = Gravity.TOP;
		params.topMargin = 0;
		listView.setLayoutParams(params);
		listView.setVisibility(View.GONE);
		
		footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);
	}

	
	/**
	 * Does nothing while entries exist, so it can be called after every change to the list.
	 */
	final void showEmptyView() {
		if (entryList == null || entryList.isEmpty()) {
			if (listView != null)
				listView.setVisibility(View.GONE);
			
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage(activity.getString(R.string.meta_message_none));
				refreshGroup.showErrorView();
			}
		}
	}
	
	/**
	 * The error panel replaces the list only when nothing is shown; the network toast appears in
	 * every case.
	 */
	final void showErrorView() {
		if (entryList == null || entryList.isEmpty()) {
			if (listView != null)
				listView.setVisibility(View.GONE);
			
			if (refreshGroup != null) {
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}
		
		ToastUtil.show(R.string.meta_network_error);
	}
	
	@Override
	public void remuse() {
		super.remuse();
	}
	
	@Override
	public void validate(int flag) {	
		super.validate(flag);
		
		// Starts a header refresh, which leads to onRefresh, unless one is already running.
		if (refreshGroup != null && !refreshGroup.isHeaderViewRefresh()) {
			refreshGroup.doHeaderViewRefresh();
		}
	}
	
	@Override
	public void pause() { 
		super.pause();
	}  
	
	@Override
	public void saveInstanceState(Bundle outBundle) {
		super.saveInstanceState(outBundle);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Stops the pull in flight and frees the retractor so no callback arrives after the screen
		// is gone.
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}	
		
		if (retractor != null) {
			retractor.release();
		}
	}
	
	@Override
	public void skinChanged() {	
		super.skinChanged();
	}
	
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		if (requestCode == KEY_CODE_DETAIL) {
			switch (resultCode) {
			// -1 is Activity.RESULT_OK; other result codes change nothing but still refresh the
			// adapter.
			case -1: {
				// "isEmpty" set means the conversation was emptied in
				// the detail screen, so its entry is removed here.
				if (data.getBooleanExtra("isEmpty", false)) {
					Entry detailEntry = (Entry) data.getSerializableExtra("removeEntry");
					if (detailEntry != null && entryList != null) {
						if (entryList.contains(detailEntry))
							entryList.remove(detailEntry);
					}
				} else {
					Entry detailEntry = (Entry) data.getSerializableExtra("lastSendEntry");
					if (detailEntry != null && entryList != null) {
						for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
							Entry entry = (Entry) iterator.next();
							// && binds tighter than ||, so a conversation matches in either
							// direction: a detail entry with sendId A and recId B matches a list
							// entry with sendId B and recId A.
							if (entry.recId.equals(detailEntry.recId) 
									&& entry.sendId.equals(detailEntry.sendId)
									|| entry.sendId.equals(detailEntry.recId)
									&& entry.recId.equals(detailEntry.sendId)) {
								entry.sendTime = detailEntry.sendTime;
								entry.shortSendTime = detailEntry.shortSendTime;
								entry.content = detailEntry.content;
								break;
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}
			
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void finish() {
		// The retractor's recorded deleted and sent entries are released before leaving.
		if (retractor != null) {
			retractor.releaseDeleteMessageEntrys();
			retractor.releaseSendMessageEntrys();
		}
		
		if (activity != null) {
			Intent intent = new Intent();
			// Tells the host which meta screen is closing and whether a conversation was opened.
			intent.putExtra("meta", getMeta().name());
			intent.putExtra("need_notify", isBackNeedNotify);
			activity.setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	} 
	
	@Override
	public View getView() { 
		return panelMetaDetail;
	}
	
	public boolean createOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.common_button_clear)
				.setIcon(R.drawable.history_clear_selector);
		return true;
	}
	
	public boolean prepareOptionsMenu(Menu menu) {
		boolean isHandled = true;
		MenuItem item = menu.findItem(MENU_CLEAR);
		if (item != null) {
			// Clear is enabled only while the list has entries.
			item.setEnabled(entryList != null && !entryList.isEmpty());
		} else {
			isHandled = super.prepareOptionsMenu(menu);
		}
		return isHandled;
	}
	
	public boolean optionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
		case MENU_CLEAR:
			cleanMessage();
			isHandled = true;
			break;
		}
		// Items other than MENU_CLEAR are passed to the superclass.
		return isHandled ? true : super.optionsItemSelected(item);
	}
	
	public void cleanMessage() {
		// The wait indicator is hidden in both callbacks, whether the server answers or fails.
		showWaitting();
		
		MetaDetailRetractor.removeAllMessage(new OnRetractListener() {
			
			public void onPulled(int token, BaseNdData baseNdData,
					PullFlag pullFlag) {
				// Changes the list only after token 3003 with resultState 10000 and result true.
				if (token == 3003
						&& baseNdData != null
						&& baseNdData instanceof NdResultData) {
					NdResultData data =(NdResultData) baseNdData;
					if (data.resultState == 10000
							&& data.result) {
						hideFooterView(listView, footer);
						
						ArrayList arrayList = new ArrayList();
						if (entryList != null && !entryList.isEmpty()) {
							for (Iterator iterator = entryList.iterator(); iterator.hasNext();) {
								Entry entry = (Entry) iterator.next();
								// Only entries passing checkMsgId are removed and recorded with
								// flag 2; other entries stay in the list, and with no retractor
								// nothing is removed.
								if (entry != null && MetaDetailRetractor.checkMsgId(entry.sendId, entry.recId)) {
									if (retractor != null) {
										entry.flag = 2;
										retractor.addMessage(entry);
										arrayList.add(entry);
									}
								}
							}
							
							if (!arrayList.isEmpty()) {
								entryList.removeAll(arrayList);
							}
						}
						
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				
				hideWaitting();
			}
			
			public void onError(int token, int errorCode, PullFlag pullFlag) {
				ToastUtil.show(R.string.network_error);
				hideWaitting();
			}
		});
	}
}
