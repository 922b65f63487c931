/*
 * Shows chapter names as list rows and highlights one selected position in red with its own
 * background. setItems swaps the list, refreshes the view and hides the owning activity's waiting
 * indicator. getView reuses a row only when it is not tagged "selected", so the highlighted row is
 * always rebuilt rather than recycled.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.browser.iconifiedText.IconifiedText;
import com.nd.android.pandareader.browser.iconifiedText.IconifiedTextView_list;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

final class ChapterListAdapter extends BaseAdapter {
  /**
   * Holds Strings; it is null until setItems runs, so getCount returns 0 and no rows are drawn.
   */
  private List items;
  final NdbType1OnlineActivity activity;

  // 默认图标
  private Drawable icon = null;

  // The currently selected chapter.
  private int selectedIndex = -1;

  public ChapterListAdapter(NdbType1OnlineActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * -1 highlights nothing; the change shows on the next getView, because this method does not
   * notify the list.
   */
  public void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  public void setItems(List items) {
    this.items = items;
    notifyDataSetChanged();
    activity.hideWaiting();
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int index) {
    return (String) items.get(index);
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public View getView(int index, View view, ViewGroup viewGroup) {
    IconifiedText it = new IconifiedText((String) items.get(index), icon);
    IconifiedTextView_list itv;
    // A row tagged "selected" falls through to the else branch, so a fresh view is built for it.
    if (view != null
        && (view.getTag() == null || !((String) view.getTag())
        .equals("selected"))) {
      itv = (IconifiedTextView_list) view;
      itv.setText((String) items.get(index));
    } else {
      itv = new IconifiedTextView_list(activity, it);
      itv.setTextSize(17);
    }
    // The tag set here is what blocks reuse of this row in later getView calls.
    if (selectedIndex == index) {
      // Is this the active one?
      itv.setTag(new String("selected"));
      itv
          .setTextColor(ApplicationInit.appContext.getResources()
              .getColor(R.color.common_red));
    } else {
      itv.setTag(null);
      itv.setTextColor(ApplicationInit.appContext.getResources()
          .getColorStateList(R.color.list_text_selector));
    }
    itv
        .setBackgroundResource(selectedIndex == index ? R.drawable.list_height_selector
            : R.drawable.list_selector);
    itv.setPadding(10, 0, 10, 0);
    return itv;
  }
}
