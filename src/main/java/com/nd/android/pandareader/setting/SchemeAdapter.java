package com.nd.android.pandareader.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * Rows of scheme folders: a colour swatch (or the default cover for image schemes), the folder
 * name and a mark on the current scheme. Used by the plain scheme lists.
 */
public final class SchemeAdapter extends BaseAdapter {
	private final Context context;
	private final File[] schemeDirs;
	private final ReadingSettings[] schemes;

	public SchemeAdapter(Context context, File[] schemeDirs, ReadingSettings[] schemes) {
		this.context = context;
		this.schemeDirs = schemeDirs;
		this.schemes = schemes;
	}

	@Override
	public final int getCount() {
		return schemes == null ? 0 : schemes.length;
	}

	@Override
	public final Object getItem(int position) {
		return schemes[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView != null ? convertView : View.inflate(context, R.layout.layout_scheme_item, null);
		ImageView thumb = (ImageView) item.findViewById(R.id.magazinemanagerimage);
		if (schemes[position].getType() == 1) {
			thumb.setBackgroundResource(R.drawable.default_cover);
		} else {
			thumb.setBackgroundColor(schemes[position].getNumber());
		}
		String name = schemeDirs[position].getName();
		((TextView) item.findViewById(R.id.magazine_name)).setText(name);
		item.findViewById(R.id.subscribe_time).setVisibility(View.GONE);
		RadioButton selected = (RadioButton) item.findViewById(R.id.scheme_selected);
		selected.setChecked(name.equals(SettingManager.getInstance().getSchemeName()));
		// The row handles the click, so the mark must not take it.
		selected.setFocusable(false);
		selected.setClickable(false);
		return item;
	}
}
