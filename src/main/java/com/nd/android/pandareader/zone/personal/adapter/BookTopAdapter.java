/*
 * Binds NdBookTopData ranking entries to rows of an AbsListView. The caller supplies the list with
 * setEntryList and reports scrolling through setScrollState. getView inflates a row or reuses one,
 * keeps its child views in a BookTopViewHolder stored as the row's tag, and fills it from the
 * entry at that position. The cover and level images come from PersonalHelper.getDrawable when it
 * returns one. Otherwise the row shows an empty or placeholder image and, unless the list is
 * flinging, is passed to PersonalHelper.addPullDrawable.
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
import com.nd.netprotocol.NdBookTopData;

import java.util.ArrayList;

public class BookTopAdapter extends SuperAdapter {

	private Activity activity;
	/**
	 * Raw list of NdBookTopData.Entry items, kept by reference from setEntryList. When it is null,
	 * getCount reports 0 rows.
	 */
	private ArrayList entryList;
	/**
	 * Pixel size of the default_cover bitmap, read once in the constructor and given to every
	 * cover ImageView, so a row keeps the same cover box whatever image it shows.
	 */
	private int coverWidth;
	private int coverHeight;
	
	public BookTopAdapter(Activity activity){
		super();
		this.activity = activity;
		// The cast requires default_cover to be a bitmap resource; any other drawable type throws
		// ClassCastException when the adapter is built.
		Drawable drawable = activity.getResources().getDrawable(R.drawable.default_cover);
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
		return entryList != null ? (NdBookTopData.Entry) entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so the same id may stand for a different entry after
		// setEntryList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookTopViewHolder holder = null;
		// A new row is inflated, tagged with its holder, and searched with findViewById only once;
		// recycled rows take their views from the tag instead.
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.meta_book_top_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new BookTopViewHolder();
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
			// Layout params set here stay on the view, so recycled rows keep the cover size
			// without setting it again.
			ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
			layoutParams.height = coverHeight;
			layoutParams.width = coverWidth;
			holder.imageView.setLayoutParams(layoutParams);
			
			holder.pointlevel = (ImageView) convertView.findViewById(R.id.point_level);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.point = (TextView) convertView.findViewById(R.id.point);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.more = convertView.findViewById(R.id.more);
		} else {
			Object object = convertView.getTag();
			if(object != null && object instanceof BookTopViewHolder){
				holder = (BookTopViewHolder) object;
			}
		}
		
		// A recycled holder may last have shown another row, so its position and parent list are
		// rewritten on every bind.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		
		// A null entry skips all binding, so a recycled row keeps whatever it showed before.
		NdBookTopData.Entry entry = (NdBookTopData.Entry) entryList.get(position);
		if(entry != null){
			holder.entry = entry;
			
			// The URL and isDrawableShowed are stored on the holder, which is the argument passed
			// to addPullDrawable below.
			holder.imageUrl = holder.entry.resImgUrl;
			Drawable bitmap = PersonalHelper.getDrawable(entry.resImgUrl);
			if(bitmap != null){
				holder.imageView.setImageDrawable(bitmap);	
				holder.isDrawableShowed = true;
			} else {
				holder.imageView.setImageResource(R.drawable.default_cover);
				holder.isDrawableShowed = false;
				// While scrollState is SCROLL_STATE_FLING, the row keeps the placeholder and
				// addPullDrawable is not called. A later getView for the row, made under a
				// different state, makes the call.
				if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					PersonalHelper.addPullDrawable(null, holder);	
				}
			}
			
			// The level badge uses the same lookup, but with no placeholder and with the
			// addPullDrawable overload that takes the list, position, target view and URL instead
			// of a holder.
			bitmap = PersonalHelper.getDrawable(entry.readerHeroUrl);
			if(bitmap != null){
				holder.pointlevel.setImageDrawable(bitmap);
				holder.isPointLevelShowed = true;
			} else {
				holder.pointlevel.setImageDrawable(null);
				holder.isPointLevelShowed = false;
				if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					PersonalHelper.addPullDrawable((AbsListView) parent, position, 
							holder.pointlevel, holder.isPointLevelShowed, 
							null, entry.readerHeroUrl, null);	
				}
			}
			
			holder.name.setText(entry.resName);
			// Both counts are ints, so they are turned into strings first; passing an int to
			// setText would be read as a string resource id.
			holder.point.setText(Integer.toString(entry.readerHeroCount));
			holder.rank.setText(Integer.toString(entry.scoreLeave));
			
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the entry
			// has an actionUrl.
			holder.more.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.INVISIBLE);
		}
		
		return convertView;
	}

	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}

	/** The views of one row and the entry it shows. */
	public static class BookTopViewHolder extends ViewHolder {
		public NdBookTopData.Entry entry;
		public ImageView pointlevel;
		/**
		 * True only when the level badge shows a drawable that getDrawable returned, false while
		 * it is cleared.
		 */
		public boolean isPointLevelShowed;
		public TextView name;
		public TextView point;
		public TextView rank;
		public View more;
	}

}
