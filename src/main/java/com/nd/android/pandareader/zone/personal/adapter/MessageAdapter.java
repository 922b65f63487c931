/*
 * Binds NdMessageData conversations to list rows with a round-cornered avatar, name, time, content
 * and unread count. The constructor takes the current userId and measures default_avatar. getView
 * reuses or inflates a row with a MessageViewHolder as its tag, then shows the other party of each
 * conversation, using the receiver when the sender is userId. Cached avatars are scaled and
 * rounded on every bind; missing ones show default_avatar and, unless the list is flinging, the
 * holder goes to PersonalHelper.addPullDrawable.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMessageData;

import java.util.ArrayList;

public class MessageAdapter extends SuperAdapter {

	private Activity activity;
	/**
	 * Compared with each entry's sendId to pick whose name and avatar to show. Null or empty means
	 * the sender is always shown.
	 */
	private String userId;
	private ArrayList entryList;
	/**
	 * Size of default_avatar. It sets the avatar view size, the holder's imageShape, and the size
	 * cached avatars are scaled to.
	 */
	private int avatarWidth;
	private int avatarHeight;
	
	public MessageAdapter(Activity activity, String userId){
		super();
		this.activity = activity;
		this.userId = userId;
		Drawable drawable = activity.getResources().getDrawable(R.drawable.default_avatar);
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		avatarWidth = bitmap.getWidth();
		avatarHeight = bitmap.getHeight();
	}
	
	@Override
	public int getCount() {
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public NdMessageData.Entry getItem(int position) {
		return entryList != null ? (NdMessageData.Entry) entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder = null;
		// A new row gets its holder and its views found once, so later reuse works from the tag.
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.meta_message_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new MessageViewHolder();
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
			// Set once per holder at inflation; imageShape carries the avatar width and height.
			holder.imageType = 1001;
			holder.imageShape = new ImageInfo(avatarWidth, avatarHeight);
			ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
			layoutParams.height = avatarHeight;
			layoutParams.width = avatarWidth;
			holder.imageView.setLayoutParams(layoutParams);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.more = convertView.findViewById(R.id.more);
		} else {
			Object object = convertView.getTag();
			// The check is against the ViewHolder base type while the cast is to
			// MessageViewHolder.
			if(object != null && object instanceof ViewHolder){
				holder = (MessageViewHolder) object;
			}
		}
		
		// Refreshed on every bind because a recycled holder may have shown another position.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		
		// Needs entryList to be set. A null entry skips binding and leaves the row's old contents.
		NdMessageData.Entry entry = (NdMessageData.Entry) entryList.get(position);
		if(entry != null){
			holder.entry = entry;
			
			String name = entry.sendNickName;
			String imageUrl = entry.sendHeadImg;
			
			// 如果发送者是自己则显示接受者
			if(!TextUtils.isEmpty(userId) && userId.equals(entry.sendId)){
				name = entry.recNickName;
				imageUrl = entry.recHeadImg;
			}
			
			// The chosen URL, sender's or receiver's, is the one recorded for addPullDrawable.
			holder.imageUrl = imageUrl;
			Drawable drawable = PersonalHelper.getDrawable(holder.imageUrl);
			if(drawable != null){
				// The cached drawable must be a BitmapDrawable. It is scaled to the default_avatar
				// size, then given rounded corners by DrawableUtil, making new bitmaps on every
				// bind.
				Bitmap createBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 
						avatarWidth, avatarHeight, true);
				Bitmap resBitmap = DrawableUtil.toRoundCorner(createBitmap, avatarWidth, avatarHeight);
				holder.imageView.setImageBitmap(resBitmap);	
				holder.isDrawableShowed = true;
			} else {
				holder.imageView.setImageResource(R.drawable.default_avatar);
				holder.isDrawableShowed = false;
				// While flinging, the default avatar stays and no addPullDrawable call is made
				// until the row is bound again.
				if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					PersonalHelper.addPullDrawable(null, holder);	
				}
			}
			
			holder.name.setText(name);
			holder.time.setText(SyncStarter.formatTime(entry.sendTime));
			holder.content.setText(entry.content);
			
			// A count of 0 removes the badge with GONE; any other value, such as 3, shows it as
			// "3".
			if(entry.noReadCount == 0){
				holder.num.setVisibility(View.GONE);
			} else {
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(Integer.toString(entry.noReadCount));
			}
			
			// Always visible here: unlike the other adapters, no actionUrl decides it.
			holder.more.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}

	/** The views of one row and the entry it shows. */
	public static class MessageViewHolder extends ViewHolder {
		public NdMessageData.Entry entry;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView num;
		public View more;
	}

}
