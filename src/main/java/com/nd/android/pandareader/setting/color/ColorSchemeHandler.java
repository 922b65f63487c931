/*
 * Fills the scheme grid of ColorSchemeManager once a message arrives. It shows "page/pageCount",
 * hides the large progress view, and binds a fresh adapter for the current page along with the
 * manager's item click listener.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class ColorSchemeHandler
  extends Handler
{
  final ColorSchemeManager manager;

  ColorSchemeHandler(ColorSchemeManager manager)
  {
    super();
    this.manager = manager;
  }
  
  public final void handleMessage(Message msg) {
    // A message that arrives while schemes is still null leaves the screen unchanged, including
    // the progress view.
    if (manager.schemes != null)
    {
      ((TextView) manager.findViewById(R.id.current_page_view)).setText(String.valueOf(manager.page) + "/" + manager.pageCount);
      manager.findViewById(R.id.progress_large).setVisibility(View.GONE);
      // page counts from 1, but the adapter wants a zero-based page, so page 2 shows schemes 4 to
      // 7.
      ColorSchemeAdapter colorSchemeAdapter = new ColorSchemeAdapter(manager, manager.context, manager.page - 1);
      GridView grid = (GridView) manager.findViewById(R.id.colorscheme_grid);
      grid.setVisibility(View.VISIBLE);
      grid.setNumColumns(2);
      grid.setAdapter(colorSchemeAdapter);
      grid.setOnItemClickListener(manager.itemClickListener);
    }
  }
}
