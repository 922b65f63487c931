/*
 * Supplies the tiles for a color-scheme grid in one of two modes. The first constructor copies one
 * page of up to four schemes into the shared manager.pageSchemes, and getView builds a preview
 * from an asset image. The second constructor takes the download screen's SchemeItem list, and
 * getView then builds a tile from each item's local thumbnail. Which path getView takes depends
 * only on whether items is set.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.setting.util.SchemeItem;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ColorSchemeAdapter extends BaseAdapter { 
	/**
	 * Starts at the page size of four and shrinks when the last page is short, so getCount never
	 * runs past the filled slots of pageSchemes.
	 */
	private int itemCount = 4;
	final ColorSchemeManager manager;
    private Context context;  
  
    /**
     * startPos is a zero-based page index, and slot i of the page takes scheme startPos*4 + i.
     */
    public ColorSchemeAdapter(ColorSchemeManager manager, Context context, int startPos) { 
        this.manager = manager;
        this.context = context; 

    	for (int i = 0; i < itemCount; i++) {
			// itemCount is still 4 here until the loop breaks. For example, with 10 schemes and
			// startPos 2, the loop fills indices 8 and 9, then i=2 gives 10 >= 10, so itemCount
			// becomes 2.
			if (startPos*itemCount + i >= manager.schemes.length) {
				itemCount = i;
				break;
			}
    		// Overwrites the manager's page array in place; any older entries beyond the new
    		// itemCount stay in it but are never shown.
    		manager.pageSchemes[i] = manager.schemes[startPos*itemCount + i];
    	}   
    } 
  
    /**
     * The online list of the download screen: one tile per SchemeItem, its preview read from the
     * downloaded thumbnail.
     */
    public ColorSchemeAdapter(ColorSchemeDownloadActivity activity) {
        // manager is null in this mode, so getView relies on items being non-null to avoid the
        // asset path.
        this.manager = null;
        this.context = activity;
        // A null list from the activity becomes an empty one, which gives a count of zero.
        this.items = activity.schemes == null ? new ArrayList() : activity.schemes;
        this.itemCount = this.items.size();
    }

    /**
     * Left null by the first constructor, and that null is what selects the asset-based tiles.
     */
    private List items;

    public int getCount() { return itemCount; }  
  
    /**
     * Returns the position itself rather than a scheme.
     */
    public Object getItem(int position) { return position; }  
  
    public long getItemId(int position) { return position; }  
  
    /**
     * Every call builds fresh views; convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (items != null) {
    		return getOnlineView((SchemeItem) items.get(position));
    	}
    	LinearLayout layout = new LinearLayout(context);
    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	
        LinearLayout item = new LinearLayout(context);

        // If the asset can't be opened the exception is swallowed and the stream stays null.
        InputStream fileInputStream = null;
        try {
        	fileInputStream = manager.context.getAssets().open(manager.pageSchemes[position].getImagePath());
        } catch(IOException ex)
        {
        }
        item.setBackgroundDrawable(Drawable.createFromStream(fileInputStream, manager.pageSchemes[position].getImagePath()));
        // The stream is closed once the drawable has been built from it; a close failure is
        // ignored.
        if (fileInputStream != null) {
        	try {
        		fileInputStream.close();
        	} catch(IOException ex)
        	{
        	}
        }
        // The inner tile is fixed at 90x120 pixels with 8-pixel padding; the app name is drawn on
        // it in the scheme's text color as a sample.
        item.setLayoutParams(new AbsListView.LayoutParams(90, 120));
        item.setPadding(8, 8, 8, 8);
        item.setGravity(Gravity.CENTER);
        
        TextView textView = new TextView(context);
        textView.setText(manager.getString(R.string.app_name));
        textView.setTextColor(manager.pageSchemes[position].getTextColor());
        
        item.addView(textView);
        layout.addView(item, new RelativeLayout.LayoutParams(120, 150));
        
        TextView nameLabel = new TextView(context);
        nameLabel.setText(manager.pageSchemes[position].getName());
        nameLabel.setWidth(100);
        nameLabel.setPadding(40, 0, 0, 0);
        nameLabel.setTextColor(Color.BLACK);
        
        layout.addView(nameLabel);
        
        return layout;  
    } 

    private View getOnlineView(SchemeItem item) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout thumb = new LinearLayout(context);
        // Without a downloaded thumbnail the tile keeps no background, but the name label is still
        // shown.
        if (item.getLocalPath() != null) {
            thumb.setBackgroundDrawable(Drawable.createFromPath(item.getLocalPath()));
        }
        layout.addView(thumb, new LinearLayout.LayoutParams(120, 150));
        TextView nameLabel = new TextView(context);
        nameLabel.setText(item.getName());
        nameLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        nameLabel.setTextColor(Color.BLACK);
        layout.addView(nameLabel);
        return layout;
    }
}
