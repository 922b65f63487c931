/*
 * Row view for one chapter: a horizontal layout holding a small expand toggle followed by a title
 * that takes the remaining width. EpubChapterAdapter sets the title, colours, toggle visibility
 * and icon, and registers itself as the toggle's click listener. The toggle's id is the row
 * position, which is how that listener knows which row was tapped.
 */
package com.nd.android.pandareader.bookread.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

public class NdEpubChapterView extends LinearLayout {
    private TextView titleView = null;
    private TextView expandView = null;
    
    public NdEpubChapterView(Context context, int position) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);

        // 展开/收起按钮，只在有子章节时显示
        expandView = new TextView(context);
        // The id doubles as the row position for the click listener.
        expandView.setId(position);
        expandView.setBackgroundDrawable(null);
        expandView.setVisibility(View.GONE);
        // Android's setOnClickListener makes a view clickable again, so the toggle still receives
        // clicks once the adapter registers its listener.
        expandView.setClickable(false);
        expandView.setPadding(0, 0, 0, 0);
        addView(expandView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        titleView = new TextView(context);
        
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setClickable(false);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setBackgroundDrawable(null);
        // Weight 1 lets the title fill whatever width the toggle leaves.
        addView(titleView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
    }
    
    public final void setTitleColor(int c) {
        titleView.setTextColor(c);
    }
    
    public final void setTitleColor(ColorStateList c) {
        titleView.setTextColor(c);
    }
    
    public final void setExpandClickListener(View.OnClickListener l) {
        expandView.setOnClickListener(l);
    }
    
    public final void setTitle(String title) {
        titleView.setText(title);
    }
    
    public final void setExpandVisible(boolean visible) {
        if (visible) {
            expandView.setVisibility(View.VISIBLE);
        } else {
            expandView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Leaving single-line mode re-applies the two-line cap used by top-level rows.
     */
    public final void setSingleLine(boolean b) {
        if (b) {
            titleView.setSingleLine();
        } else {
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
        }
    }
    
    /**
     * The toggle's icon shows the current state through its background drawable.
     */
    public final void setExpanded(boolean expanded) {
        expandView.setBackgroundResource(expanded ? R.drawable.tree_expanded : R.drawable.tree_unexpanded);
    }
}
