/*
 * Binds a list of Templ2 entries to rows built from meta_templ_2_item, each showing a cover image,
 * up to six text fields and a "more" marker. Rows are recycled through a Templ2ViewHolder stored
 * as the view's tag. Each bind refreshes the holder's position and list, then shows either a cover
 * PersonalHelper already has or the default cover while a fetch is queued. Fields and panels whose
 * text is empty are hidden. The caller supplies data with setEntryList; until then the list is
 * null and getCount reports zero.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdTempl2Data.Entry;

import java.util.ArrayList;

public class Templ2Adapter extends SuperAdapter {
	private Activity activity;
	private ArrayList entryList;
	/**
	 * Natural pixel size of the default_cover bitmap, read once in the constructor and applied to
	 * every row's image view, so the placeholder and a loaded cover occupy the same box.
	 */
	private int coverWidth;
	private int coverHeight;
	
	public Templ2Adapter(Activity activity) {
		this.activity = activity;
		BitmapDrawable defaultBmp = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_cover);
		Bitmap bmp = defaultBmp.getBitmap();
		coverWidth = bmp.getWidth();
		coverHeight = bmp.getHeight();
		
	}
	
	@Override
	public int getCount() {
		// Zero while no list has been set, so a list view never asks for rows, and getView, which
		// reads entryList directly, is not called.
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Templ2ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.meta_templ_2_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new Templ2ViewHolder();
			// The holder is attached as the tag so later binds of this recycled view reach its
			// child views without calling findViewById again.
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_item);
			ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
			layoutParams.height = coverHeight;
			layoutParams.width = coverWidth;
			holder.imageView.setLayoutParams(layoutParams);
			
			holder.ctt_1 = (TextView) convertView.findViewById(R.id.ctt_1);
			holder.ctt_2 = (TextView) convertView.findViewById(R.id.ctt_2);
			holder.ctt_3 = (TextView) convertView.findViewById(R.id.ctt_3);
			holder.ctt_4 = (TextView) convertView.findViewById(R.id.ctt_4);
			holder.ctt_5 = (TextView) convertView.findViewById(R.id.ctt_5);
			holder.ctt_6 = (TextView) convertView.findViewById(R.id.ctt_6);
			
			holder.more = convertView.findViewById(R.id.more);
			
		} else {
			Object object = convertView.getTag();
			if (object instanceof Templ2ViewHolder) {
				holder = (Templ2ViewHolder) object;
			}
		}
		
		// Set on every bind, not only on inflation, because a recycled row may now stand for a
		// different position and list.
		holder.position = position; 
		holder.absListView = (AbsListView) parent;
		
		Entry entry = (Entry) entryList.get(position); 
		if (entry != null) {
			holder.entry = entry;
			
			holder.imageUrl = holder.entry.imageUrl;
			// PersonalHelper.getDrawable returns a cover already loaded for this URL, or null. On
			// null the default cover is shown, and isDrawableShowed records that the real image is
			// still missing.
			Drawable drawable = PersonalHelper.getDrawable(entry.imageUrl);
			if (drawable != null) {
				holder.imageView.setImageDrawable(drawable);
				holder.isDrawableShowed = true;
			} else {
				holder.imageView.setImageResource(R.drawable.default_cover);
				holder.isDrawableShowed = false;
				
				// While the list is flinging no pull request is queued, so rows that only scroll
				// past keep the default cover.
				if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
					PersonalHelper.addPullDrawable(null, holder);
				}
			}
			
			holder.ctt_1.setText(entry.ctt_1);
			holder.ctt_2.setText(entry.ctt_2);
			holder.ctt_3.setText(entry.ctt_3);
			holder.ctt_4.setText(entry.ctt_4);
			holder.ctt_5.setText(entry.ctt_5);
			holder.ctt_6.setText(entry.ctt_6);
			
			// INVISIBLE keeps an empty field's space in the layout while GONE removes it. So
			// ctt_1, ctt_3 and ctt_4 hold their place, and ctt_2, ctt_5 and ctt_6 collapse.
			holder.ctt_1.setVisibility(TextUtils.isEmpty(entry.ctt_1) ? View.INVISIBLE : View.VISIBLE);
			holder.ctt_2.setVisibility(TextUtils.isEmpty(entry.ctt_2) ? View.GONE : View.VISIBLE);
			holder.ctt_3.setVisibility(TextUtils.isEmpty(entry.ctt_3) ? View.INVISIBLE : View.VISIBLE);
			holder.ctt_4.setVisibility(TextUtils.isEmpty(entry.ctt_4) ? View.INVISIBLE : View.VISIBLE);
			holder.ctt_5.setVisibility(TextUtils.isEmpty(entry.ctt_5) ? View.GONE : View.VISIBLE);
			holder.ctt_6.setVisibility(TextUtils.isEmpty(entry.ctt_6) ? View.GONE : View.VISIBLE);
			holder.more.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.INVISIBLE);
			
			// Example: with ctt_4 and ctt_5 empty but ctt_6 set, panel45 turns INVISIBLE yet
			// panel456 stays VISIBLE. Only when all three are empty does panel456 collapse with
			// GONE.
			if(TextUtils.isEmpty(entry.ctt_4) && TextUtils.isEmpty(entry.ctt_5)){
				convertView.findViewById(R.id.panel45).setVisibility(View.INVISIBLE);
			}else {
				convertView.findViewById(R.id.panel45).setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(entry.ctt_4) && TextUtils.isEmpty(entry.ctt_5) && TextUtils.isEmpty(entry.ctt_6)){
				convertView.findViewById(R.id.panel456).setVisibility(View.GONE);
			}else {
				convertView.findViewById(R.id.panel456).setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	/**
	 * Stores the reference only; nothing here redraws the list, so a refresh has to be triggered
	 * separately after a new list is set.
	 */
	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}
	
	

	/** The views of one row and the entry it shows. */
	public static class Templ2ViewHolder extends ViewHolder {
		/**
		 * The entry last bound to this row, replaced on each bind.
		 */
		public Entry entry;
		public TextView ctt_1;
		public TextView ctt_2;
		public TextView ctt_3;
		public TextView ctt_4;
		public TextView ctt_5;
		public TextView ctt_6;
		public View more;
	}

}
