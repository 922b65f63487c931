/*
 * Backs the typeface list, which shows up to itemCount loaded fonts, then an optional error row
 * with a reload button, then an optional wifi-transfer footer as the last row. getCount and
 * getView must agree on where those extra rows sit, because getView picks a row's kind only from
 * its position relative to getCount. Font rows are filled by the shared TypefaceViewBinder with
 * the item click listener, and the error and footer rows get the reload and wifi listeners.
 * setTypefaces must run before getCount or getView, since both read the list.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体列表适配器
 */

public final class TypefaceAdapter extends BaseAdapter {

	private List typefaces;
	/**
	 * Page limit: no more than this many font rows are shown, even if more fonts are loaded.
	 */
	private int itemCount;
	/**
	 * When true, the last row is the wifi-transfer footer.
	 */
	private boolean hasFooter;
	private OnClickListener itemClickListener;
	private OnClickListener wifiClickListener;
	/**
	 * When true, an error row with a reload button follows the font rows.
	 */
	private boolean hasError;
	private OnClickListener reloadClickListener;
	private TypefaceViewBinder viewBinder;
	private Activity activity;


	public TypefaceAdapter(Activity activity) {
		this.activity = activity;
		this.itemCount = 0;
		this.hasError = false;
		this.viewBinder = TypefaceViewBinder.getInstance();
	}
	
	public final List getTypefaces(){
		return typefaces;
	}
	
	public final void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public final void setItemClickListener(OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public final void setTypefaces(List list) {
		// A null list becomes an empty one, so later size and get calls still work.
		typefaces = list == null ? new ArrayList<TypefaceEntity>(0) : list;
	}
	
	public final void setHasFooter(boolean hasFooter){
		this.hasFooter = hasFooter;
	}
	
	public final TypefaceEntity getTypefaceAt(int position){
		// Returns null at or past the end of the list, as for the error and footer positions.
		return position >= typefaces.size() ? null : (TypefaceEntity)typefaces.get(position);
	}

	public final void setWifiClickListener(OnClickListener wifiClickListener) {
		this.wifiClickListener = wifiClickListener;
	}

	public final void setHasError(boolean hasError) {
		this.hasError = hasError;
	}
	
	public final boolean getHasError(){
	  return this.hasError;
	}

	public final void setReloadClickListener(
			OnClickListener reloadClickListener) {
		this.reloadClickListener = reloadClickListener;
	}

	@Override
	public final int getCount() {
		int dataCount = 0;
		// Rows = min(list size, itemCount), plus 1 for the error row, plus 1 for the footer. For
		// example, 25 loaded, itemCount 20, error and footer gives 22. With 12 loaded and only a
		// footer it gives 13.
		if (typefaces.size() < itemCount) {
			if (hasError) {
				dataCount += typefaces.size() + 1;
			} else {
				dataCount += typefaces.size();
			}
			if (hasFooter) {
				dataCount += 1;
			}
		} else {
			if (hasError) {
				dataCount += itemCount + 1;
			} else {
				dataCount += itemCount;
			}
			if (hasFooter) {
				dataCount += 1;
			}
		}
		return dataCount;

	}

	@Override
	public final Object getItem(int position) {
		return getTypefaceAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View retview = convertView;
		if (retview == null) {
			retview = activity.getLayoutInflater().inflate(R.layout.layout_typeface_item, null);
		}
		// A recycled view may still hold a footer's touch listener, so it is cleared here and only
		// the footer branch sets one again. Each branch below also sets all four panels, because a
		// recycled view keeps its earlier visibility.
		retview.setOnTouchListener(null);
	    // The footer is always the last row.
	    if((hasFooter && position == getCount() - 1)){
	    	retview.findViewById(R.id.panel_font).setVisibility(View.GONE);
	    	retview.findViewById(R.id.panel_right).setVisibility(View.GONE);
			retview.findViewById(R.id.panel_error).setVisibility(View.GONE);
			retview.findViewById(R.id.panel_wifi).setVisibility(View.VISIBLE);
			{//局域网传输
			View wifiView = retview
							.findViewById(R.id.typeface_wifi_img);
			wifiView.setOnClickListener(wifiClickListener);
			retview.setOnTouchListener(new WifiTouchListener(this));
			}
		} else if ((hasError && !hasFooter && position == getCount() - 1)
				|| (hasError && hasFooter && position == getCount() - 2)) {
			// The error row is the last row without a footer, or the row just before the footer
			// when there is one. It shows the font panel together with the error panel.
			retview.findViewById(R.id.panel_font).setVisibility(View.VISIBLE);
			retview.findViewById(R.id.panel_right).setVisibility(View.GONE);
			retview.findViewById(R.id.panel_error).setVisibility(View.VISIBLE);
			retview.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			{//重新加载
			Button btnReload = (Button) retview.findViewById(R.id.btn_typeface_reload);
			btnReload.setOnClickListener(reloadClickListener);
			}
		} else {
			retview.findViewById(R.id.panel_font).setVisibility(View.VISIBLE);
			retview.findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
			retview.findViewById(R.id.panel_error).setVisibility(View.GONE);
			retview.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			((TypefaceEntity) typefaces.get(position)).setPosition(position);
			// The row's view id is its list position, which TypefaceDownloadListener passes to
			// findViewById, through getItemId, to find an on-screen row for a download.
			retview.setId(position);			
			viewBinder.bind(retview, (TypefaceEntity) typefaces.get(position), itemClickListener);
		}
		return retview;
	}

}
