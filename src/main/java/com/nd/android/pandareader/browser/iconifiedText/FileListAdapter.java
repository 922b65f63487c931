/*
 * Adapts a list of FileItem rows to a ListView in one of two looks fixed at construction. In edit
 * mode each row is a LinearLayout built in code, holding a name TextView and a checkbox, and
 * cached through a CheckItemHolder tag. In browse mode rows come from the file_list_item layout
 * with an icon, name, description and arrow. Both looks show getBaseName, so regular files lose
 * their extension, and both shorten names containing /sdcard/.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.shakeshare.CheckItemHolder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;

public final class FileListAdapter extends BaseAdapter
{
  /**
   * Starts null, so setItems must supply the list before the adapter is attached or addItem is
   * called; setItems keeps the caller's list itself and does not notify observers.
   */
  private ArrayList items = null;
  private boolean editMode = false;
  private Context context;

  public FileListAdapter(Context con ,boolean edit)
  {
    this.context=con;
    this.editMode = edit;
  }

  public void addItem(FileItem it)
  {
    this.items.add(it);
    notifyDataSetChanged();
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

  public View getView(int position, View convertView, ViewGroup viewgroup)
  {
    View view;
    CheckItemHolder holder = null;
    
    if(editMode)
    {
    	TextView nameText = null;
    	CheckBox selectButton = null;
    	LinearLayout layout = null;
    	// A recycled row is reused only through its holder tag, so convertView must be a row made
    	// by this edit-mode branch.
    	if(convertView == null)
    	{
			layout = new LinearLayout(context);
			layout.setGravity(17);
			
			nameText = new TextView(context);
			nameText.setId(1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.rightMargin = AppUtils.dipToPx(5.0f);
			layout.addView(nameText, params);
			
			selectButton = new CheckBox(context);
			// The checkbox takes no focus or clicks, so taps reach the list row; its checked state
			// is only copied from FileItem.isSelected on each bind.
			selectButton.setFocusable(false);
    		selectButton.setClickable(false);
    		selectButton.setFocusableInTouchMode(false);
    		selectButton.setButtonDrawable(R.drawable.real_checkbox_2_selector);
    		selectButton.setId(2);
			layout.addView(selectButton);
			
			holder = new CheckItemHolder();
			holder.textView = nameText;
			holder.checkBox = selectButton;
			layout.setTag(holder);
    	}
    	else
    	{
    		layout = (LinearLayout)convertView;
    		holder = (CheckItemHolder)layout.getTag();
    	}
    	
    	nameText = holder.textView;
    	try {
    		String name = ((FileItem)this.items.get(position)).getBaseName();
    		// A name holding /sdcard/ with at least 21 characters loses its first 21 characters to
    		// the bookStore label, e.g. a 30-character name keeps characters 21 to 29.
    		if(name.contains("/sdcard/") && name.length() >= 21)
		    {
		    	name = context.getString(R.string.common_label_bookStore)+name.substring(21);
		    }
			nameText.setText(name);
			nameText.setEllipsize(TextUtils.TruncateAt.END);
            nameText.setCompoundDrawablesWithIntrinsicBounds(((FileItem) this.items.get(position)).getIcon(), null, null, null);
            nameText.setCompoundDrawablePadding(AppUtils.dipToPx(10.0f));
            nameText.setTextSize(20.0f);
            nameText.setSingleLine();
			nameText.setEllipsize(TextUtils.TruncateAt.END);
			nameText.setTextColor(context.getResources().getColor(R.color.common_black));
        } catch (Exception e) {
            Logger.error(e);
        }
    	
    	selectButton = holder.checkBox;
    	File file = new File(((FileItem)this.items.get(position)).getPath());
    	// Folders get no checkbox; a recycled row that showed one hides it again here.
    	if(file.isDirectory()){
    		selectButton.setVisibility(View.GONE);
    	}else{
    		selectButton.setChecked(((FileItem)this.items.get(position)).isSelected());
    		selectButton.setVisibility(View.VISIBLE);
    	}
    	layout.setBackgroundResource(R.drawable.list_selector);
    	layout.setPadding(AppUtils.dipToPx(10.0f), AppUtils.dipToPx(8.0f), AppUtils.dipToPx(10.0f), AppUtils.dipToPx(8.0f));
    	view = layout;
    }
    else
    {
	  // Any convertView is reused as is, so each branch below resets the visibility of the
	  // up_level, file_icon, discript and name views, because a recycled row may come from the
	  // other branch.
	  if (convertView == null) {
		  view = View.inflate(context,  R.layout.file_list_item, null);
	    } else {
		  view = convertView;
	    }
	    
	    try {
	    	String name = ((FileItem) this.items.get(position)).getBaseName();
	    	
	        if(name.contains("/sdcard/") && name.length() >= 21)
	        {
	        	name = context.getString(R.string.common_label_bookStore)+name.substring(21);
	        }
	    	
	    	// the first row may be the "up one level" entry
	    		if(position == 0 && TextUtils.isEmpty(((FileItem)this.items.get(position)).getPath())){
            // Row 0 with an empty path shows only the up_level text; the return arrow appears only
            // when its name equals the menu_up_level string, otherwise the name shows with no
            // arrow.
            Boolean b = name.equals(context.getString(R.string.menu_up_level));
            TextView tv = (TextView)view.findViewById(R.id.up_level);
            tv.setVisibility(View.VISIBLE);
            if(b)
            	tv.setText(R.string.menu_up_level);
            else
            	tv.setText(name);
			tv.setTextSize(20.0f);
			view.findViewById(R.id.file_icon).setVisibility(View.GONE);
			view.findViewById(R.id.discript).setVisibility(View.GONE);
			view.findViewById(R.id.name).setVisibility(View.GONE);
			((ImageView)view.findViewById(R.id.more_file)).setImageResource(R.drawable.file_return);
			if(b)
				((ImageView)view.findViewById(R.id.more_file)).setVisibility(View.VISIBLE);
			else
				((ImageView)view.findViewById(R.id.more_file)).setVisibility(View.GONE);
          } else {
        	((TextView)view.findViewById(R.id.up_level)).setVisibility(View.GONE);
        	view.findViewById(R.id.file_icon).setVisibility(View.VISIBLE);
  			view.findViewById(R.id.discript).setVisibility(View.VISIBLE);
  			view.findViewById(R.id.name).setVisibility(View.VISIBLE);
  			
  			TextView tv = ((TextView)view.findViewById(R.id.name));
  			tv.setText(name);
  			tv.setTextSize(20.0f);
            tv.setSingleLine();
  			tv.setEllipsize(TextUtils.TruncateAt.END);
            ((ImageView)view.findViewById(R.id.file_icon)).setImageDrawable(((FileItem) this.items.get(position)).getIcon());
            ((ImageView)view.findViewById(R.id.more_file)).setImageResource(R.drawable.right_more_selector);
            ((TextView)view.findViewById(R.id.discript)).setText(((FileItem)this.items.get(position)).getDescription(this.context));
            // isFile2 is meaningful here because getBaseName ran on this item earlier in the same
            // call; files lose the more arrow and folders keep it.
            if(((FileItem)this.items.get(position)).isFile2())
              	view.findViewById(R.id.more_file).setVisibility(View.GONE);
            else
            	view.findViewById(R.id.more_file).setVisibility(View.VISIBLE);
          }
	    	
	    } catch (Exception e) {
	    }
	    
	    
    }
    
    return view;
  }
}
