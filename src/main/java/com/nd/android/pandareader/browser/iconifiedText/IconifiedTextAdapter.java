/*
 * Adapts a list of IconifiedText entries to IconifiedTextView_list rows and highlights one row.
 * The position given to setSelectedPosition gets the highlight background and red text and is
 * tagged selected. Every other row is untagged and uses the normal selector and colour list.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;
import java.util.List;

public final class IconifiedTextAdapter extends BaseAdapter
{
	private Context context;
  private List items = new ArrayList();
  int textGravity = Gravity.CENTER;
  int textColor = Color.DKGRAY;
  /**
   * -1 means no row is highlighted; a new value takes effect on the next getView, since
   * setSelectedPosition does not redraw.
   */
  int selectedPosition = -1;
  
  
  public IconifiedTextAdapter(Context con)
  {
	  this.context = con;
  }
  public void setSelectedPosition(int paramInt)
  {
    this.selectedPosition = paramInt;
  }

  public void addItem(IconifiedText it)
  {
    this.items.add(it);
    notifyDataSetChanged();
  }

  public void setItems(List paramList)
  {
    // Replaces the list reference without notifying observers.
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
	  IconifiedTextView_list v = null;
	  // A recycled view tagged selected is never reused; a new row is built instead, so only
	  // untagged views are rebound with new text and icon.
	  if((convertView==null)||(convertView.getTag()!=null&&((String)convertView.getTag()).equals("selected")))
	  {
		  v = new IconifiedTextView_list(context, ((IconifiedText)this.items.get(position)));
		  v.setTextSize(textGravity);
	  }
	  else
	  {
		  v = (IconifiedTextView_list)convertView;
		  v.setText(((IconifiedText)this.items.get(position)).getText());
		  v.setIcon(((IconifiedText)this.items.get(position)).getIcon());
		  v.setTextSize(textGravity);
	  }
	  if(position == selectedPosition)
	  {
		  v.setTag(new String("selected"));
		  v.setBackgroundResource(R.drawable.list_height_selector);
		  v.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.common_red));
	  }else{
		  	v.setTag(null);
		  	v.setBackgroundResource(R.drawable.list_selector);
		  	v.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.list_text_selector));
	  	}
	  v.setPadding(10, 0, 10, 0);
	  return v;
  }
}
