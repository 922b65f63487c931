/*
 * Builds a horizontal row in code: an icon followed by a text label, both taken from an
 * IconifiedText at construction. The setters change the two child views in place, which lets
 * IconifiedTextAdapter rebind a recycled row without building it again.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;

public class IconifiedTextView_list extends LinearLayout
{
    private ImageView icon;
    private TextView text;

    public IconifiedTextView_list( Context context, IconifiedText el)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        this.icon = new ImageView( context);
        this.icon.setImageDrawable( el.getIcon());
        addView( this.icon, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The text height is 60 dp converted to pixels; the label may wrap to two lines and is
        // centred vertically within that height.
        int iconifiedTextViewHeight = AppUtils.dipToPx(60.0F);
        this.text = new TextView(context);
        this.text.setLayoutParams( new AbsListView.LayoutParams( -1, iconifiedTextViewHeight));
        String str = el.getText();
        this.text.setText( new String(str));
        this.text.setTextSize( 17.0F);
        this.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.text.setGravity(Gravity.CENTER_VERTICAL);
        this.text.setMaxLines(2);
        addView( this.text);
    }

    public void setText( String words) {
        this.text.setText(words);
    }
    
    public void setIcon( Drawable bullet) {
        this.icon.setImageDrawable(bullet);
    }
    
    /**
     * Only the label's colour changes; the icon is untouched.
     */
    public void setTextColor(int c){
        this.text.setTextColor(c);
    }
    
    public void setTextColor(ColorStateList colors){
        this.text.setTextColor(colors);
    }
    
    /**
     * The int goes to TextView.setTextSize, which reads it as scaled pixels.
     */
    public void setTextSize(int textSize){
        this.text.setTextSize(textSize);
    }
    
    public static void init(){}
    
    public static void release(){}
}
