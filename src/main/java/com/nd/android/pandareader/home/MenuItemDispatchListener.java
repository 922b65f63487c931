/*
 * Passes a menu list click to the clickListener of the MenuItem at the same position. This happens
 * only while the menu is open and both the list and the item exist.
 */
package com.nd.android.pandareader.home;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemDispatchListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  MenuItemDispatchListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int position, final long id) {
    // The listener itself is not checked for null, so every menu item needs a clickListener before
    // the menu opens.
    if (null != this.activity.menuItems && null != this.activity.menuItems.get(position) && this.activity.menuOpen) {
      ((MenuItem) this.activity.menuItems.get(position)).clickListener.onItemClick(adapterview, view, position, id);
    }
  }
}
