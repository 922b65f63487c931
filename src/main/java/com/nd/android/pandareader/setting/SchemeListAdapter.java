/*
 * Builds one row per saved scheme for the manager's list, reading the manager's arrays schemes,
 * schemeDirs and covers at the same position. Each row shows a preview (a cover image or a solid
 * colour), the scheme's directory name, and a radio button that is checked when that name matches
 * the setting content's scheme name. Clicking the radio hands the row index, kept in the button's
 * tag, to SchemeRadioClickListener.
 */
package com.nd.android.pandareader.setting;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * 自定义的列表适配器
 */
final class SchemeListAdapter extends BaseAdapter {
	final SchemeManager manager;

	SchemeListAdapter(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	@Override
	public final int getCount() {
		// The count comes from schemeCount, not from an array length, so it must not exceed the
		// length of schemes or schemeDirs.
		return manager.schemeCount;
	}

	@Override
	public final Object getItem(int position) {
		// Items and ids are just the position itself; the row data lives in the manager's arrays.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return (position);
	}
	   /**
	    * 主题列表项
	    */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is not consulted.
		View item = View.inflate(manager, R.layout.layout_scheme_item, null);
		item.setPadding(0, 6, 0, 6);
		ImageView backimageView = (ImageView) item.findViewById(R.id.magazinemanagerimage);
		// Type 1 schemes show their cover drawable, falling back to the bundled default cover when
		// covers holds null at this position; other types fill the preview with the scheme's
		// number as a colour.
		if(manager.schemes[position].getType() == 1) {
			if(manager.covers[position] != null)
				backimageView.setBackgroundDrawable(manager.covers[position]);
			else
				backimageView.setBackgroundDrawable(manager.getResources().getDrawable(
						R.drawable.default_cover));
		}else {
			backimageView.setBackgroundColor(manager.schemes[position].getNumber());
		}
		((TextView) item.findViewById(R.id.magazine_name)).setText(manager.schemeDirs[position].getName());
		TextView timeView = (TextView) item.findViewById(R.id.subscribe_time);
		// The last read time is formatted with a year-month-day pattern and appended to the
		// create-time label text.
		String SubScribeTime = DateFormat.format("yyyy-MM-dd", manager.schemes[position].getLastReadTime()).toString();
		timeView.setText(new StringBuilder(String.valueOf(manager.getString(R.string.label_create_time))).append(
				SubScribeTime).toString());
		// The creation time label is filled in but then hidden.
		timeView.setVisibility(View.GONE);
		RadioButton radio = (RadioButton) item.findViewById(R.id.scheme_selected);
		// The position is stored as an Integer tag; the radio listener turns it back into an int
		// with String.valueOf and parseInt.
		radio.setTag(Integer.valueOf(position));
		// Both names are null-checked before equals is called, and this branch only ever sets the
		// radio to checked.
		if((manager.settingContent.getSchemeName() != null) && (manager.schemeDirs[position].getName() != null)) {
			boolean Selected = manager.settingContent.getSchemeName().equals(manager.schemeDirs[position].getName());
			if(Selected == true) {
				radio.setChecked(true);
			}
		}
		radio.setOnClickListener(new SchemeRadioClickListener(this));
		// A non-focusable radio lets the list row itself still receive item clicks and long
		// presses.
		radio.setFocusable(false);
		return item;
	}
}
