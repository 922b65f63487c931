/*
 * Base list adapter that shows CHM index entries as single TextView rows, with subclasses
 * supplying the entries through getIndexItem. getItem delegates to that method, and item ids are
 * simply the row position. One selected row is tracked: setSelectedPosition stores it and
 * invalidates the list so every row is rebuilt, and getView paints the matching row with the
 * highlight background and red text.
 */
package com.nd.android.pandareader.bookread.chm.index.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

public abstract class ChmIndexAdapter extends BaseAdapter {
    /** 图片文件扩展名 */
    private static String[] imageSuffixes = {".png",".bmp",".gif",".jpg",".jpeg"};
    /** 文本文件扩展名 */
    private static String[] textSuffixes = {"txt"};
    /** 网页文件扩展名 */
    private static String[] htmlSuffixes = {"html","htm"};
    
    /**
     * Row position to highlight. It is compared directly with the position passed to getView, so
     * it is a row index, not an entry id.
     */
    protected int selectedPosition;
    /**
     * Row height in pixels, passed to the layout params of each newly built row. Changing it
     * affects only rows created afterwards.
     */
    public int itemHeight = 60;
    
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetInvalidated();
    }
    
    public abstract CHMIndex getIndexItem(int position);
    
    @Override
    public Object getItem(int position) {
        return getIndexItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CHMIndex item = getIndexItem(position);
        // Returns no view when the subclass has no entry at this position.
        if (item == null) {
            return null;
        }
        String title = item == null ? null : item.getTitle();
        String link = item == null ? null : item.getLink();
        TextView v = null;
        
        // A recycled view is reused only when it is a TextView whose tag is not the string
        // "selected". Otherwise a fresh full-width row of itemHeight is created.
        if ( convertView == null || !(convertView instanceof TextView)
                || (convertView.getTag() != null && ((String)convertView.getTag()).equals("selected")) ) {
            v = new TextView(parent.getContext());
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,itemHeight));
        } else {
            v = (TextView) convertView;
        }
        if ( selectedPosition == position ) {
            v.setTag(new String("selected"));
            v.setBackgroundResource(R.drawable.list_height_selector);
        } else {
            v.setTag(null);
            v.setBackgroundResource(R.drawable.list_selector);
        }
        
        v.setTextSize(17);
        v.setText(title);
        // The tag ends up holding the entry's link, replacing the selection marker set just above.
        v.setTag(link);
        if ( selectedPosition == position ) {
            v.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.common_red));
        } else {
            v.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.list_text_selector));
        }
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setMaxLines(2);
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setPadding(10, 0, 10, 0);
        return v;
    }
    
    public final int getSelectedPosition() {
        return selectedPosition;
    }
}
