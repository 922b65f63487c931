/*
 * Binds NdLeyinOrderData order entries to list rows, each with a pay button. setEntryList supplies
 * the orders and setOnClickListener the handler shared by all pay buttons. getView reuses or
 * inflates a row, keeps its views in a LeyinOrderViewHolder stored as the row's tag, and fills
 * them from the entry. Each pay button is tagged with its entry, so the click handler can tell
 * which order was tapped. No images are loaded here.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdLeyinOrderData;

import java.util.ArrayList;

public class LeyinOrderAdapter extends SuperAdapter {

	private Activity activity;
	private ArrayList entryList;
	/**
	 * One listener for every pay button. It is attached at bind time, so rows already bound keep
	 * the previous listener until getView runs for them again.
	 */
	private View.OnClickListener onClickListener;
	
	/**
	 * No cover size is measured, since these rows show no images.
	 */
	public LeyinOrderAdapter(Activity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? (NdLeyinOrderData.Entry) entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeyinOrderViewHolder holder = null;
		// New rows find their child views once and keep them on the holder tagged on the row.
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.meta_leyinorder_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new LeyinOrderViewHolder();
			convertView.setTag(holder);
			
			holder.pay = (Button) convertView.findViewById(R.id.order_pay);
			holder.num = (TextView) convertView.findViewById(R.id.order_num);
			holder.name = (TextView) convertView.findViewById(R.id.order_name);
			holder.count = (TextView) convertView.findViewById(R.id.order_count);
			holder.status = (TextView) convertView.findViewById(R.id.order_status);
			holder.coin = (TextView) convertView.findViewById(R.id.order_coin);
			holder.more = convertView.findViewById(R.id.more);
		} else {
			// Reused rows get their holder back from the tag.
			Object object = convertView.getTag();
			if(object != null && object instanceof LeyinOrderViewHolder){
				holder = (LeyinOrderViewHolder) object;
			}
		}
		
		// Reset on every bind, since a recycled holder may belong to another position.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		
		// Requires entryList to be set. A null entry leaves the recycled row unchanged.
		NdLeyinOrderData.Entry entry = (NdLeyinOrderData.Entry) entryList.get(position);
		if(entry != null){
			holder.entry = entry;
			
			// The entry on the button's tag lets the shared listener read the order from the
			// clicked view.
			holder.pay.setTag(entry);
			holder.pay.setOnClickListener(onClickListener);
			// The pay button shows only when ndAction is non-empty; INVISIBLE keeps its space.
			holder.pay.setVisibility(!TextUtils.isEmpty(entry.ndAction) ? View.VISIBLE : View.INVISIBLE);	
			
			holder.num.setText(entry.orderNumber);
			holder.name.setText(entry.resName);
			// Int values are turned into strings, because setText with an int would look up a
			// string resource.
			holder.count.setText(Integer.toString(entry.orderCount));
			holder.status.setText(entry.orderStatus);
			holder.coin.setText(Integer.toString(entry.OrderCoin));
			
			// Uses ActionUrl, a separate field from ndAction above, so the more marker and the pay
			// button can differ.
			holder.more.setVisibility(!TextUtils.isEmpty(entry.ActionUrl) ? View.VISIBLE : View.INVISIBLE);
		}
		
		return convertView;
	}

	public void setEntryList(ArrayList entryList) {
		this.entryList = entryList;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/** The views of one row and the entry it shows. */
	public static class LeyinOrderViewHolder extends ViewHolder {
		public NdLeyinOrderData.Entry entry;
		public Button pay;
		public TextView num;
		public TextView name;
		public TextView count;
		public TextView status;
		public TextView coin;
		public View more;
	}

}
