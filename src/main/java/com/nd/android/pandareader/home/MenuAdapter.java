/*
 * List adapter for the slide-out menu. It reads activity.menuItems on each call, so a null list
 * shows as empty. Each item is drawn as a text row with a leading icon inside a LinearLayout sized
 * by activity.menuStyle. Rows are reused through a MenuItemHolder kept as the layout's tag.
 */
package com.nd.android.pandareader.home;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Menu list adapter.
 * 
 */
final class MenuAdapter extends BaseAdapter {

	final Pandareader activity;

	private int drawablePadding;

	private int itemPadding;

	public MenuAdapter(final Pandareader activity) {
		this.activity = activity;
		// Paddings are converted from dp once. At density 1.5, 10dp becomes 15px and 18dp becomes
		// 27px, and the int cast drops any fraction.
		drawablePadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
						.getDisplayMetrics());
		itemPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, activity.getResources()
						.getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return null != this.activity.menuItems ? this.activity.menuItems.size()
				: 0;
	}

	@Override
	public Object getItem(final int position) {
		return null != this.activity.menuItems ? this.activity.menuItems
				.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0, since clicks are sent on by position, not by id.
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		LinearLayout linearLayout = null;
		MenuItemHolder holder = null;
		if (null == convertView) {

			TextView textView = new TextView(activity);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextColor(activity.getResources().getColorStateList(
					R.color.shelf_menu_color_state_list));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView.setCompoundDrawablePadding(drawablePadding);
			textView.setPadding(itemPadding, 0, itemPadding, 0);

			linearLayout = new LinearLayout(activity);
			// The id is position plus 37 and is set only when a row is first built, so row 0 gets
			// 37 and a reused row keeps the id of the position it was built for.
			linearLayout.setId(position + 37);
			linearLayout.addView(textView, new LinearLayout.LayoutParams(
					activity.menuStyle.width, activity.menuStyle.height));
			holder = new MenuItemHolder(this, textView);
			linearLayout.setTag(holder);
		} else {
			linearLayout = (LinearLayout) convertView;
			holder = (MenuItemHolder) linearLayout.getTag();
		}

		// Text and icon are set again on every call so reused rows show the current item. An
		// iconRes of 0 leaves no left drawable.
		holder.label.setText(((MenuItem) activity.menuItems.get(position)).title);
		holder.label.setCompoundDrawablesWithIntrinsicBounds(
				((MenuItem) activity.menuItems.get(position)).iconRes, 0, 0, 0);

		return linearLayout;
	}
}
