/*
 * Shows one message conversation between the current user and one other party, with a text box for
 * sending replies. onCreate reads the conversation entry and the user's own identity from the
 * intent and binds an adapter to the shared messages list. It then asks a retractor for page 1,
 * showing cached data after 300 ms and pulling again when there is no cache or it is overdue.
 * updateMessageView rebuilds messages through refreshMessageList, which drops placeholder entries,
 * merges locally sent entries by send time, removes deleted ones and recomputes which timestamps
 * show; it then notifies the adapter and positions the list. The listener helpers are built with
 * this activity and share its package-private fields.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class SmsDetailActivity extends BaseActivity {
	ListView messageList;
	SmsAdapter adapter;
	/**
	 * Scroll target for the next updateMessageView: -1 or -2 select the last row, and any other
	 * value n selects count - n, a position counted from the end; it is reset to -1 after every
	 * update that has messages.
	 */
	int selectionOffset = -1;
	private FrameLayout loadMoreHeader;
	RefreshGroup refreshGroup;
	private TextView nameLabel;
	private AbsListView.OnScrollListener scrollListener = new SmsListScrollListener(this);
	private View.OnLongClickListener longClickListener = new SmsDetailLongClickListener(this);
	/**
	 * One click listener serves the back button, the load-more button and the send button.
	 */
	private View.OnClickListener clickListener = new SmsSendClickListener(this);
	NdMessageData.Entry detailEntry;
	EditText inputEdit;
	private View bottomPanel;
	private Button sendButton;
	
	NdResultData resultData;
	
	MetaDetailRetractor retractor;
	String keyword;
	Future pullFuture;
	String userId, nickname, avatarUrl;
	BaseNdData.Pagination pagination;
	/**
	 * refreshMessageList clears and refills this same instance rather than assigning a new list.
	 */
	ArrayList messages;
	ImageInfo defaultAvatar;
	boolean isLoading, autoScroll = false;
	NdMessageData.Entry lastEntry;
	boolean hasPendingLoad;
	int pendingCount;
	
    OnRetractListener retractListener = new MessageListListener(this);
    Handler handler = new SmsDetailHandler(this);
    private ResendListener adapterListener = new ResendCallback(this);

	/**
	 * Builds request parameters for page pi at 50 entries per page, addressed to the other party:
	 * if detailEntry.sendId equals userId, recId and recNickName are used, otherwise the sender's.
	 * For example, with userId "u1" and an entry sent by u1 to u2, sendid is "u2". If detailEntry
	 * is null, the result is empty. The nickname is encoded with the one-argument
	 * URLEncoder.encode.
	 */
	final ContentValues buildPageParams(final int pi) {
		final ContentValues cv = new ContentValues();
		if (null != detailEntry) {
			String sid = detailEntry.sendId;
			String nick = detailEntry.sendNickName;
			if (!TextUtils.isEmpty(detailEntry.sendId) && detailEntry.sendId.equals(userId)) {
				sid = detailEntry.recId;
				nick = detailEntry.recNickName;
			}
			cv.put("autoid", detailEntry.autoId);
			cv.put("sendid", sid);
			cv.put("nickname", URLEncoder.encode(nick));
			cv.put("pi", Integer.valueOf(pi));
			cv.put("ps", Integer.valueOf(50));
		}
		return cv;
	}

	// 构造一条由当前用户发给对方的消息
	static NdMessageData.Entry createSendEntry(SmsDetailActivity activity, String content, NdMessageData.Entry entry) {
		final NdMessageData.Entry sendEntry = new NdMessageData.Entry();
		sendEntry.sendHeadImg = activity.avatarUrl;
		sendEntry.sendId = activity.userId;
		sendEntry.sendNickName = activity.nickname;
		// entry.sendId must be non-null, or equals throws. If the given entry was sent by the
		// current user, its recipient is kept; otherwise its sender becomes the new recipient. The
		// sender fields are always the current user's.
		if (entry.sendId.equals(activity.userId)) {
			sendEntry.recHeadImg = entry.recHeadImg;
			sendEntry.recId = entry.recId;
			sendEntry.recNickName = entry.recNickName;
		} else {
			sendEntry.sendHeadImg = activity.avatarUrl;
			sendEntry.sendId = activity.userId;
			sendEntry.sendNickName = activity.nickname;
			sendEntry.recHeadImg = entry.sendHeadImg;
			sendEntry.recId = entry.sendId;
			sendEntry.recNickName = entry.sendNickName;
		}
		sendEntry.content = content;
		// Local clock time; refreshMessageList uses it to slot sent entries among downloaded ones.
		sendEntry.sendTime = System.currentTimeMillis();
		return sendEntry;
	}

	// 重新拉取第一页数据
	static void reloadFirstPage(SmsDetailActivity activity, NdMessageData.Entry entry) {
		// Does nothing when there is no retractor; otherwise pulls page 1, and SmsSendPullListener
		// receives the entry that was just sent.
		if (null != activity.retractor) {
			activity.retractor.pullNdData(activity.buildPageParams(1), new SmsSendPullListener(activity, entry));
		}
	}
	
	/**
	 * detailEntry must be non-null. The result goes to SmsDetailPullListener; the options menu
	 * calls this after showing the waiting view.
	 */
	final void clearMyMessages() {
		MetaDetailRetractor.removeMyMessageList(detailEntry.autoId, detailEntry.sendId, detailEntry.recId,
				new SmsDetailPullListener(this));
	}

	@SuppressWarnings("unchecked")
	private synchronized void refreshMessageList() {
		if (null != messages) {
			final ArrayList list = new ArrayList(messages);
			NdMessageData.Entry temp;
			ArrayList succEntrys;
			if (null != retractor) {
				final ArrayList delList = new ArrayList();
				final int in1 = list.size();
				// 删除缺少ID或带临时ID的消息
				for (int hi = 0; hi < in1; hi++) {
					final NdMessageData.Entry item1 = (NdMessageData.Entry)list.get(hi);
					// Entries with an empty autoId, or with either of the two marker values, are
					// collected first and removed in a second pass, so removing items does not
					// shift indexes under the scanning loop.
					if ((null != item1) && (TextUtils.isEmpty(item1.autoId)
							|| "__msg_sended".equals(item1.autoId)
							|| "__msg_waitting_send".equals(item1.autoId))) {
						delList.add(item1);
					}
				}
				if (!delList.isEmpty()) {
					final int in2 = delList.size();
					for (int hj = 0; hj < in2; hj++) {
						final NdMessageData.Entry item1 = (NdMessageData.Entry)delList.get(hj);
						if (null != item1) {
							final int in3 = list.size();
							for (int hi = 0; hi < in3; hi++) {
								// Matching uses equalSendMessage rather than identity, and the
								// break removes at most one list element for each collected entry.
								if (item1.equalSendMessage((NdMessageData.Entry)list.get(hi))) {
									list.remove(hi);
									break;
								}
							}
						}
					}
				}
				delList.clear();
				// 处理下载后又发送的信息
				if (!TextUtils.isEmpty(userId)) {
					// Orients sid and rid so that sid is the current user. For example, with
					// userId u2 and a detail entry from u1 to u2, they swap to sid u2 and rid u1.
					String sid = detailEntry.sendId;
					String rid = detailEntry.recId;
					if (!userId.equals(detailEntry.sendId)) {
						sid = detailEntry.recId;
						rid = detailEntry.sendId;
					}
					// The copy lets the removals below leave the retractor's own list untouched.
					// Pending sent entries come first, then the responded ones.
					final ArrayList sendList = new ArrayList(retractor.getSendMessageEntrys(sid, rid));
					succEntrys = retractor.getResponeMessageEntrys(sid, rid);
					if (null != succEntrys && !succEntrys.isEmpty()) {
						sendList.addAll(succEntrys);
					}
					if (!sendList.isEmpty()) {
						Logger.debug("$$  " + sendList);
						if (!list.isEmpty()) {
							final int tn5 = sendList.size();
							for (int hk = 0; hk < tn5; hk++) {
								final NdMessageData.Entry item1 = (NdMessageData.Entry)sendList.get(hk);
								if (null != item1) {
									final int in4 = list.size();
									for (int hj = 0; hj < in4; hj++) {
										final NdMessageData.Entry item2 = (NdMessageData.Entry)list.get(hj);
										if (null != item2) {
											// Each sent entry goes in front of the first list
											// entry with a later sendTime that is not the same
											// message. For example, with list times 10, 20 and 30,
											// an entry at 25 lands at index 2, before 30. Inserted
											// entries are recorded in delList.
											if (item2.sendTime > item1.sendTime
													&& !item2.equalSendMessage(item1)) {
												list.add(hj, item1);
												delList.add(item1);
												break;
											}
										}
									}
								}
							}
							// Inserted entries are taken out of sendList so that the addAll below
							// adds them only once. Entries newer than everything, or matching an
							// existing message, stay in sendList.
							if (!delList.isEmpty()) {
								final int tn1 = delList.size();
								for (int hi = 0; hi < tn1; hi++) {
									final NdMessageData.Entry item1 = (NdMessageData.Entry)delList.get(hi);
									if (null != item1) {
										final int in4 = sendList.size();
										for (int hj = 0; hj < in4; hj++) {
											if (item1.equalSendMessage((NdMessageData.Entry)sendList.get(hj))) {
												sendList.remove(hj);
												break;
											}
										}
									}
								}
							}
						}
						// Appends whatever was not inserted; when the downloaded list was empty,
						// that is all sent entries in retractor order.
						list.addAll(sendList);
					}
				}
				delList.clear();
				// 删除删除的离线消息
				succEntrys = retractor.getDeleteMessageEntrys();
				if (null != succEntrys && !succEntrys.isEmpty()) {
					final int in1b = list.size();
					for (int hi = 0; hi < in1b; hi++) {
						final NdMessageData.Entry item1 = (NdMessageData.Entry)list.get(hi);
						// Membership here uses contains, so it relies on Entry's equals rather
						// than equalSendMessage.
						if ((null != item1) && succEntrys.contains(item1)) {
							delList.add(item1);
						}
					}
					list.removeAll(delList);
				}
			}
			// 重新判断是否需要显示时间
			final long MIN_DELAY_TIME = 1000L * 60L * 5L;
			long lastTime = 0L;
			final int tn3 = list.size();
			for (int hi = 0; hi < tn3; hi++) {
				temp = (NdMessageData.Entry)list.get(hi);
				if (null != temp) {
					// A time is shown on the first entry and on any entry at least five minutes
					// after the last shown time, not after the previous entry. For example, times
					// 0, 3, 6, 8 and 12 minutes show at 0, 6 and 12.
					if (0 == hi || (temp.sendTime - lastTime >= MIN_DELAY_TIME)) {
						lastTime = temp.sendTime;
						temp.isShowSendTime = true;
					} else {
						temp.isShowSendTime = false;
					}
				}
			}
			// 刷新数据
			messages.clear();
			messages.addAll(list);
		}
	}

	/**
	 * Checks only that the list has some header, not that it is loadMoreHeader.
	 */
	private boolean isHeaderAdded() {
        return messageList != null && loadMoreHeader != null && messageList.getHeaderViewsCount() > 0;
    }

	// 第一条可见消息距列表末尾的条数, 无数据时为 -1
	static int getPositionFromEnd(SmsDetailActivity activity) {
		// For example, 40 messages with first visible position 30 gives 10. ListView positions
		// include header rows.
		return null != activity.messageList && null != activity.messages && !activity.messages.isEmpty()
				? activity.messages.size() - activity.messageList.getFirstVisiblePosition() : -1;
	}

	public final void updateMessageView() {
	    refreshMessageList();
	    if(null != adapter) {
	    	adapter.notifyDataSetChanged();
	    }
		if (null != messages && !messages.isEmpty()) {
			// auto scroll message list
			final int count = messages.size();
			if (null != messageList && (selectionOffset != -2)) {
				// With an offset taken from getPositionFromEnd before the list grows, count -
				// offset keeps the same distance from the end. For example, an offset of 10 with
				// 60 messages selects 50.
				messageList.setSelection(selectionOffset == -1 ? count - 1 : count - selectionOffset);
			} else if (null != messageList) {
				messageList.setSelection(count - 1);
			}
			selectionOffset = -1;
			if (null != refreshGroup && refreshGroup.isErrorViewShow()) {
				refreshGroup.hideErrorView();
			}
		} else {
			// The "no messages" error view is set and shown only if it is not already visible, so
			// repeated updates do not reset it.
			if (null != refreshGroup && !refreshGroup.isErrorViewShow()) {
				refreshGroup.setErrorMessage(getString(R.string.meta_message_none));
				refreshGroup.showErrorView();
			}
		}
    }

	protected final void addLoadMoreHeader() {
        // Skipped once an adapter is set, since older ListView versions reject addHeaderView after
        // setAdapter.
        if (!isHeaderAdded() && messageList.getAdapter() == null) {
            messageList.addHeaderView(loadMoreHeader);
        }
    }

    protected final void removeLoadMoreHeader() {
        if (isHeaderAdded()) {
            messageList.removeHeaderView(loadMoreHeader);
        }
    }

	@Override
	public void finish() {
		super.finish();
        hideWaiting();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry "detail" and "user_id": both are dereferenced below without a null
		// check.
		detailEntry = (NdMessageData.Entry)getIntent().getSerializableExtra("detail");
		if (null != detailEntry && detailEntry.isSysMessage) {
			// System messages hide the soft keyboard here and the input panel further down, so no
			// reply can be typed.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usergrade_smsdetail_layout);
		resultData = null;
		userId = getIntent().getStringExtra("user_id");
		nickname = getIntent().getStringExtra("nickname");
		avatarUrl = getIntent().getStringExtra("avatar");
		pagination = new BaseNdData.Pagination();
		pagination.pageIndex = 1;
		messages = new ArrayList();
		adapter = new SmsAdapter(this);
		adapter.setEntries(messages);
		adapter.setSelfId(userId);
		adapter.setSelfNickName(nickname);
		adapter.setSelfHeadImg(avatarUrl);
		// The other party's avatar and nickname are chosen the same way as in buildPageParams.
		adapter.setOtherHeadImg(userId.equals(detailEntry.sendId)
				? detailEntry.recHeadImg : detailEntry.sendHeadImg);
		adapter.setOtherNickName(userId.equals(detailEntry.sendId)
				? detailEntry.recNickName : detailEntry.sendNickName);
		adapter.setLongClickListener(longClickListener);
		adapter.setResendListener(adapterListener);
		lastEntry = null;
		isLoading = false;
		defaultAvatar = DrawableUtil.getImageInfo(R.drawable.default_avatar);

		refreshGroup = (RefreshGroup)findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(new SmsRefreshListener(this));

		nameLabel = (TextView)findViewById(R.id.name_label);
		nameLabel.setPadding(0, 0, 0, 0);
		nameLabel.setMaxEms(6);
		nameLabel.setSingleLine(true);
		nameLabel.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)nameLabel.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		nameLabel.setLayoutParams(lp);
		String name = detailEntry.sendNickName;
		if (!TextUtils.isEmpty(userId) && userId.equals(detailEntry.sendId)) {
			name = detailEntry.recNickName;
        }
		nameLabel.setText(name);

		TextView backButton = (TextView) findViewById(R.id.common_back);
		backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backButton.setText("");
		backButton.setOnClickListener(clickListener);
		messageList = (ListView) findViewById(R.id.lv_more);
		messageList.setSelector(getResources().getDrawable(R.color.transparent));
		messageList.setDivider(getResources().getDrawable(R.color.transparent));
		messageList.setFadingEdgeLength(0);
		messageList.setFastScrollEnabled(true);
		// New items added at the bottom keep the list scrolled to the end when it is already there.
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        messageList.setCacheColorHint(0);
        // Replaces the transparent divider drawable set above.
        messageList.setDivider(null);
		messageList.setOnScrollListener(scrollListener);
        messageList.setHeaderDividersEnabled(true);
        loadMoreHeader = new FrameLayout(this);
        int widthPadding = AppUtils.dipToPx(20.0F);
        int heightPadding = AppUtils.dipToPx(10.0F);
        loadMoreHeader.setPadding(widthPadding, heightPadding, widthPadding, 0);
        Button moreBtn = new Button(this);
        // Fixed id for the load-more button, which shares clickListener with the back and send
        // buttons.
        moreBtn.setId(1683);
        moreBtn.setBackgroundResource(R.drawable.sms_load_more_selector);
        moreBtn.setText(R.string.usergrade_sms_load_more);
        moreBtn.setOnClickListener(clickListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, AppUtils.dipToPx(30.0F));
        loadMoreHeader.addView(moreBtn, params);
        inputEdit = (EditText)findViewById(R.id.sms_edit);
		bottomPanel = findViewById(R.id.panel_bottom);
		bottomPanel.setVisibility(detailEntry.isSysMessage ? View.GONE : View.VISIBLE);
		inputEdit.addTextChangedListener(new InputWatcher(this));
		sendButton = (Button)findViewById(R.id.btn_send);
		sendButton.setOnClickListener(clickListener);
		// 请求数据
		retractor = MetaDetailRetractor.createRetractor(
					   NdMessageData.class, 1014);
		// Without a retractor, nothing is requested and the list stays empty.
		if (null != retractor) {
			retractor.setOnRetractListener(retractListener);
			final ContentValues cv = buildPageParams(pagination.pageIndex);
			BaseNdData result = retractor.getCacheData(cv);
			if (null != retractListener && null != result) {
				// Cached data reaches the UI 300 ms later through PullResultRunnable, on a Handler
				// bound to the thread running onCreate.
				new Handler().postDelayed(new PullResultRunnable(this, result), 300L);
			}
			// A network pull runs when there is no cache or the cache is overdue, and the waiting
			// view stays up until its result arrives; the future is kept in pullFuture.
			if (null == result || retractor.isOverdue(cv)) {
				pullFuture = retractor.pullNdData(cv);
				showWaiting(false, 1);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 1000 clears the conversation. onPrepareOptionsMenu enables it and
		// onOptionsItemSelected handles it.
		menu.add(0, 1000, 0, R.string.common_button_clear).setIcon(R.drawable.history_clear_selector);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Back is consumed, so the default back handling never runs; after the keyboard is
	    	// hidden, the response comes from handler message 1000, 300 ms later.
	    	AppUtils.hideSoftInput(inputEdit);
	    	handler.sendEmptyMessageDelayed(1000, 300);
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isStoped = false;
		switch (item.getItemId()) {
		case 1000:
			showWaiting(false, 1);
			clearMyMessages();
			isStoped = true;
			break;
		}
		// Returns true for item 1000; any other item goes to super.
		return isStoped ? isStoped : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem stopItem = menu.findItem(1000);
		if (null != stopItem) {
			// The clear item is enabled only when messages is non-null and has at least one entry.
			stopItem.setEnabled((null != messages) && !messages.isEmpty());
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean isDefaultSkin) {
		super.onSkinChanged(isDefaultSkin);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
