/*
 * Shows FileItem labels as single TextView rows of fixed height, with the item icon on the left,
 * and highlights one chosen position. Unlike FileListAdapter it shows the full label, extension
 * included, and applies the same /sdcard/ shortening. The highlight is set by setSelectedPosition
 * and only applied on the next getView.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

public final class SelectableListAdapter extends BaseAdapter
{
  /**
   * Null until setItems is called, which must happen before getCount is used.
   */
  private ArrayList items = null;
  private int selectedPosition = -1;
  private int itemHeight = 60;
  private Context context;

  public SelectableListAdapter(Context con)
  {
	  // The field default of 60 is replaced by 60 dp in pixels, which every row uses as its
	  // height.
	  itemHeight = AppUtils.dipToPx(60.0f);
	  this.context = con;
  }
  
  public void setSelectedPosition(int paramInt)
  {
    this.selectedPosition = paramInt;
  }

  public void setItems(ArrayList paramList)
  {
    this.items = paramList;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @SuppressWarnings("deprecation")
public View getView(int position, View convertView, ViewGroup viewgroup)
  {
    TextView textView = null;
    // A recycled view tagged selected is never reused and a new TextView replaces it; a recycled
    // untagged view gets its colours, background and text set again below.
    if((convertView==null)||(convertView.getTag()!=null&&((String)convertView.getTag()).equals("selected")))
    {
    	textView = new TextView(context);
    }
    else
    {
    	textView = (TextView)convertView;
    } 
    if (position == this.selectedPosition)
    {
    	textView.setTag(new String("selected"));
    	textView.setBackgroundResource(R.drawable.list_height_selector);
        textView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.common_red));
    }
    else
    {
      textView.setTag(null);
      textView.setBackgroundResource(R.drawable.list_selector);
      textView.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.list_text_selector));
    }

    try
    {
      String str = ((FileItem)this.items.get(position)).getLabel();
      if(str.contains("/sdcard/") && str.length() >= 21){
      	str = context.getString(R.string.common_label_bookStore)+str.substring(21);
      }
      textView.setText(str);
      textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      textView.setCompoundDrawablesWithIntrinsicBounds(((FileItem)this.items.get(position)).getIcon(), null, null, null);
      textView.setCompoundDrawablePadding(10);
      textView.setPadding(10, 0, 10, 0);
      textView.setTextSize(17.0F);
      textView.setMaxLines(2);
      textView.setGravity(Gravity.CENTER_VERTICAL);
    }
    catch (Exception localException)
    {
        // Logged only; the row is still given its fixed height and returned.
        Logger.error(localException);
    }

    
    textView.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
    return textView;
  }
}
