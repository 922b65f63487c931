/*
 * Binds NdUrgeUpdateData entries (cover, name, time added, content) to list rows. setEntryList
 * provides the list and setScrollState the current scroll state. getView inflates or reuses a row,
 * keeps its views in a HastenViewHolder attached as the row's tag, and fills them from the entry.
 * A cover not yet returned by PersonalHelper.getDrawable is replaced by default_cover, and the
 * holder goes to PersonalHelper.addPullDrawable whenever the list is not flinging.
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
import com.nd.netprotocol.NdUrgeUpdateData;

import java.util.ArrayList;

public class HastenAdapter extends SuperAdapter {

	private Activity activity;
	/**
	 * Held by reference from setEntryList; while it is null the adapter reports no rows.
	 */
	private ArrayList entryList;
	private int coverWidth;
	private int coverHeight;
	
	public HastenAdapter(Activity activity){
		super();
		this.activity = activity;
		Drawable drawable = activity.getResources().getDrawable(R.drawable.default_cover);
		// Throws ClassCastException unless default_cover is a bitmap; its size sets every cover
		// box.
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
		return entryList != null ? (NdUrgeUpdateData.Entry) entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HastenViewHolder holder = null;
		// A fresh row is inflated and its views are looked up once; the holder is tagged on the
		// row so later reuse skips findViewById.
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.meta_hasten_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new HastenViewHolder();
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
			// The fixed cover size is applied only here, since layout params stay on a recycled
			// view.
			ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
			layoutParams.height = coverHeight;
			layoutParams.width = coverWidth;
			holder.imageView.setLayoutParams(layoutParams);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.more = convertView.findViewById(R.id.more);
		} else {
			// On reuse, the holder comes back from the tag set at inflation.
			Object object = convertView.getTag();
			if(object != null && object instanceof HastenViewHolder){
				holder = (HastenViewHolder) object;
			}
		}
		
		// A recycled holder may still point at an old row, so the position and list are set on
		// every call.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		
		// Assumes setEntryList has run. A null entry skips binding and leaves stale text and
		// images.
		NdUrgeUpdateData.Entry entry = (NdUrgeUpdateData.Entry) entryList.get(position);
		if(entry != null){
			holder.entry = entry;
			
			// The URL goes on the holder because the holder is the argument given to
			// addPullDrawable.
			holder.imageUrl = holder.entry.resImg;
			Drawable bitmap = PersonalHelper.getDrawable(entry.resImg);
			if(bitmap != null){
				holder.imageView.setImageDrawable(bitmap);
				holder.isDrawableShowed = true;
			} else {
				holder.imageView.setImageResource(R.drawable.default_cover);
				holder.isDrawableShowed = false;
				// During SCROLL_STATE_FLING the placeholder stays and addPullDrawable is skipped;
				// a later bind in another state makes the call.
				if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					PersonalHelper.addPullDrawable(null, holder);	
				}
			}
			
			holder.name.setText(entry.resName);
			holder.time.setText(entry.addTime);
			holder.content.setText(entry.content);
			
			// Without an actionUrl the more marker becomes INVISIBLE, keeping its space in the
			// row.
			holder.more.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.INVISIBLE);
		}
		
		return convertView;
	}

	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}
	

	/** The views of one row and the entry it shows. */
	public static class HastenViewHolder extends ViewHolder {
		public NdUrgeUpdateData.Entry entry;
		public TextView name;
		public TextView time;
		public TextView content;
		public View more;
	}

}
