/*
 * Binds NdPaymentData entries (book name, sub name, price, pay time) to plain text rows with no
 * images. setEntryList supplies the entries. getView inflates a row or reuses one, keeps its views
 * in a PaymentViewHolder tagged on the row, and writes the entry's fields into them.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPaymentData;

import java.util.ArrayList;

public class PaymentAdapter extends SuperAdapter {

	private Activity activity;
	/**
	 * Kept by reference; null makes getCount return 0.
	 */
	private ArrayList entryList;
	
	public PaymentAdapter(Activity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? (NdPaymentData.Entry) entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentViewHolder holder = null;
		// A fresh row finds its text views once and stores them on the holder tagged on the row.
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.meta_payment_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new PaymentViewHolder();
			convertView.setTag(holder);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.direction = (TextView) convertView.findViewById(R.id.direction);
			holder.cost = (TextView) convertView.findViewById(R.id.cost);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.more = convertView.findViewById(R.id.more);
		} else {
			// Reused rows get their holder back from the tag.
			Object object = convertView.getTag();
			if(object != null && object instanceof PaymentViewHolder){
				holder = (PaymentViewHolder) object;
			}
		}
		
		// Rewritten on each bind, since the holder may have shown another row.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		
		// entryList must be set. A null entry leaves the old text in place.
		NdPaymentData.Entry entry = (NdPaymentData.Entry) entryList.get(position);
		if(entry != null){
			holder.entry = entry;
			
			holder.name.setText(entry.bookName);
			holder.direction.setText(entry.subName);
			
			// The (int) cast shows whole units only; a fractional price such as 12.9 would show as
			// "12".
			int count = (int) entry.orderPrice;
			holder.cost.setText(Integer.toString(count));
			holder.time.setText(entry.payTime);
			
			// With no actionUrl, the more marker is hidden but keeps its space.
			holder.more.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.INVISIBLE);
		}
		
		return convertView;
	}

	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}

	/** The views of one row and the entry it shows. */
	public static class PaymentViewHolder extends ViewHolder {
		public NdPaymentData.Entry entry;
		public TextView name;
		public TextView direction;
		public TextView cost;
		public TextView time;
		public View more;
	}

}
