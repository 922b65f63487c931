/*
 * Backs a list with one plain list of mixed objects, and getView tells each row's kind by its
 * class. setItems keeps the caller's list itself, not a copy, so the caller changes that list and
 * then calls notifyDataSetChanged, as showPage does.
 */
package com.nd.android.pandareader.shakeshare;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a shake-share list: a file being shared (name, size, how far its upload is) or a book
 * of a list (name, who shared it, size and distance).
 */
final class ShareOutAdapter extends BaseAdapter {
	final ShakeShareActivity activity;
	private List items = new ArrayList();

	ShareOutAdapter(ShakeShareActivity activity) {
		this.activity = activity;
	}

	final void setItems(List items) {
		// A null list becomes an empty one, so getCount and getItem never see null.
		this.items = items == null ? new ArrayList() : items;
	}

	/** Lets go of the rows when the page closes. */
	final void release() {
		items = new ArrayList();
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so ids are not stable once the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same layout, so any recycled view fits. Both branches below set all
		// three texts, so no stale text from an earlier row remains.
		View row = convertView != null ? convertView : View.inflate(activity, R.layout.shakeshare_list_item, null);
		TextView name = (TextView) row.findViewById(R.id.name);
		TextView detail = (TextView) row.findViewById(R.id.tv_size);
		TextView state = (TextView) row.findViewById(R.id.tv_state);
		Object item = items.get(position);
		if (item instanceof ShareFileItem) {
			ShareFileItem file = (ShareFileItem) item;
			name.setText(file.getName());
			detail.setText(Formatter.formatFileSize(activity, file.getSize()));
			switch (file.getStatus()) {
			case ShareFileItem.STATUS_UPLOADING:
				state.setText(activity.getString(R.string.shakeshare_uploading, file.getProgress()));
				break;
			case ShareFileItem.STATUS_DONE:
				state.setText(R.string.shakeshare_shared);
				break;
			case ShareFileItem.STATUS_FAILED:
				state.setText(R.string.shakeshare_upload_failed);
				break;
			// This covers STATUS_WAITING and any status value not listed above.
			default:
				state.setText(R.string.shakeshare_waiting);
				break;
			}
		} else {
			// Any item that is not a file is cast to a book, so another type would throw
			// ClassCastException.
			ShareInBook book = (ShareInBook) item;
			name.setText(book.getName());
			// For example, size "1.2M" and distance "300m" show as "1.2M|300m".
			detail.setText(book.getSize() + "|" + book.getDistance());
			state.setText(book.getUserName());
		}
		return row;
	}
}
