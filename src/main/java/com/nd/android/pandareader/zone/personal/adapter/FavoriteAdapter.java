/*
 * Binds NdFavoriteData entries (cover, book name, author, category) to list rows. setEntryList
 * supplies the data and setScrollState the scroll state. getView reuses or inflates a row, keeps
 * its views in a FavoriteViewHolder stored as the row's tag, and fills them from the entry. When
 * PersonalHelper.getDrawable has no cover for the URL, the default cover is shown, and the holder
 * is handed to PersonalHelper.addPullDrawable unless the list is flinging.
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

import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdFavoriteData;

import java.util.ArrayList;

public class FavoriteAdapter extends SuperAdapter {

	private Activity activity;
	/**
	 * Entries kept by reference; null means an empty list for getCount.
	 */
	private ArrayList entryList;
	private int coverWidth;
	private int coverHeight;
	
	public FavoriteAdapter(Activity activity){
		super();
		this.activity = activity;
		Drawable drawable = activity.getResources().getDrawable(R.drawable.default_cover);
		// Only a BitmapDrawable is accepted here; its width and height become the fixed size of
		// every cover view.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		coverWidth = bitmap.getWidth();
		coverHeight = bitmap.getHeight();
	}
	
	@Override
	public int getCount() {
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? (NdFavoriteData.Entry) entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder holder = null;
		// Child views are found once at inflation and kept on the holder, so recycled rows avoid
		// findViewById.
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.meta_favorite_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new FavoriteViewHolder();
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
			ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
			layoutParams.height = coverHeight;
			layoutParams.width = coverWidth;
			holder.imageView.setLayoutParams(layoutParams);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.more = convertView.findViewById(R.id.more);
		} else {
			// A reused row gets back the holder that was tagged on it at inflation.
			Object object = convertView.getTag();
			if(object != null && object instanceof FavoriteViewHolder){
				holder = (FavoriteViewHolder) object;
			}
		}
		
		// Rewritten on each bind because the holder may have served another position before.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		
		// entryList must already be set. A null entry leaves the row's earlier contents untouched.
		NdFavoriteData.Entry entry = (NdFavoriteData.Entry) entryList.get(position);
		if(entry != null){
			holder.entry = entry;
			
			// Kept on the holder because the holder is what addPullDrawable receives.
			holder.imageUrl = holder.entry.imageUrl;
			Drawable bitmap = PersonalHelper.getDrawable(entry.imageUrl);
			if(bitmap != null){
				holder.imageView.setImageDrawable(bitmap);	
				holder.isDrawableShowed = true;
			} else {
				holder.imageView.setImageResource(R.drawable.default_cover);
				holder.isDrawableShowed = false;
				// Rows bound during a fling keep the placeholder and skip addPullDrawable until
				// they are bound again in another scroll state.
				if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					PersonalHelper.addPullDrawable(null, holder);	
				}
			}
			
			holder.name.setText(entry.bookName);
			holder.author.setText(entry.authorName);
			holder.type.setText(entry.cname);
			
			// The more marker is hidden but keeps its space when actionUrl is null or empty.
			holder.more.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.INVISIBLE);
		}
		
		return convertView;
	}

	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}

	/** The views of one row and the entry it shows. */
	public static class FavoriteViewHolder extends ViewHolder {
		public NdFavoriteData.Entry entry;
		public TextView name;
		public TextView author;
		public TextView type;
		public View more;
	}

}
