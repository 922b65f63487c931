/*
 * Shows a user's monthly-ticket records as list rows from meta_ticket_item: a cover, the resource
 * name, a ticket-count line whose digits are drawn in red, a time, and a "more" marker shown when
 * the entry has an action URL. It follows the same pattern as Templ2Adapter. A TicketViewHolder is
 * tagged on each recycled row. Covers come from PersonalHelper's cache or are queued for fetching
 * unless the list is flinging. Data is supplied through setEntryList.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMonthTicketData.Entry;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户月票
 */
public class TicketAdapter extends SuperAdapter {
	private Activity activity;
	private ArrayList entryList;
	private int coverWidth;
	/**
	 * Natural size of the default_cover bitmap, applied to every row's image view so placeholder
	 * and loaded covers match.
	 */
	private int coverHeight;

	public TicketAdapter(Activity activity) {
		this.activity = activity;
		BitmapDrawable defaultBmp = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_cover);
		Bitmap bmp = defaultBmp.getBitmap();
		coverWidth = bmp.getWidth();
		coverHeight = bmp.getHeight();
	}

	@Override
	public int getCount() {
		// Zero until setEntryList has been called, so getView is never asked for a row while the
		// list is null.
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
		TicketViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.meta_ticket_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new TicketViewHolder();
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
			ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
			layoutParams.height = coverHeight;
			layoutParams.width = coverWidth;
			holder.imageView.setLayoutParams(layoutParams);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.record = (TextView) convertView.findViewById(R.id.record);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			
			holder.more = convertView.findViewById(R.id.more);
			
			 
		} else {
			Object object = convertView.getTag();
			if (object instanceof TicketViewHolder) {
				holder = (TicketViewHolder) object;
			}
		}
		
		// Refreshed on every bind because a recycled row may now show a different position.
		holder.position = position; 
		holder.absListView = (AbsListView) parent;
		
		Entry entry = (Entry) entryList.get(position); 
		if (entry != null) {
			holder.entry = entry;
			
			holder.imageUrl = holder.entry.resImg;
			// A cover already held by PersonalHelper is shown at once. Otherwise the default cover
			// stands in, and isDrawableShowed stays false.
			Drawable drawable = PersonalHelper.getDrawable(entry.resImg);
			if (drawable != null) {
				holder.imageView.setImageDrawable(drawable);
				holder.isDrawableShowed = true;
			} else {
				holder.imageView.setImageResource(R.drawable.default_cover);
				holder.isDrawableShowed = false;
				
				// No pull request is queued during a fling, so rows that only scroll past keep the
				// placeholder.
				if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
					PersonalHelper.addPullDrawable(null, holder);
				}
			}
			
			holder.name.setText(entry.resName);
			// The count is formatted into the usergrade_ticket_record string resource, then the
			// resulting text is read back so its digits can be styled.
			holder.record.setText(String.format(activity.getResources().getString(R.string.usergrade_ticket_record), entry.ticketCount));
			//对数字染色
			CharSequence text = holder.record.getText();
			SpannableStringBuilder style=new SpannableStringBuilder(text);
			// [0-9] matches one digit at a time, so each digit gets its own red span. For a count
			// of 25 the "2" and the "5" are colored separately, and any digits in the resource
			// text itself are colored too.
			Pattern p=Pattern.compile("[0-9]");
			Matcher m=p.matcher(text);

			while(m.find()){
			    int s=m.start();
			    int e=m.end();                                                     
			    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at
			    // either edge of a span.
			    style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.common_red)),s, e,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);}
			holder.record.setText(style);
			holder.time.setText(entry.addTime);
			holder.more.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.INVISIBLE);
			
		}
		
		return convertView;
	}

	/**
	 * Stores the reference only; the list is not redrawn from here.
	 */
	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}
	
	

	/** The views of one row and the entry it shows. */
	public static class TicketViewHolder extends ViewHolder {
		public Entry entry;
		public TextView name;
		public TextView record;
		public TextView time;
		public View more;
	}

}
