/*
 * Switches the home content when a tab is selected. Tab 0 shows the bookshelf, 1 opens the book
 * shop, 2 resets the account icon and shows user grades, and 3 logs an event and pops up the more
 * dialog. The keyboard is hidden first, and each handled tab then sets the soft input mode.
 */
package com.nd.android.pandareader.home;

import android.view.WindowManager;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.MoreDialog;
import com.nd.android.pandareader.common.view.DrawablePosition;
import com.nd.android.pandareader.common.view.OnTabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class TabChangeListener implements OnTabChangeListener {

  final Pandareader activity;

  TabChangeListener(final Pandareader activity) {
    this.activity = activity;
  }

  /**
   * Pan mode shifts the window rather than resizing it when the keyboard shows. Tabs 0, 2 and 3
   * use it.
   */
  private void setSoftInputAdjust() {
    this.activity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Override
  public void onTabChanged(final TabGroup tabGroup, final int index) {
    AppUtils.hideSoftInput(this.activity);
    switch (index) {
    case 0:
      this.activity.launchActivity(BookShelfActivity.class);
      this.setSoftInputAdjust();
      break;
    case 1:
      Pandareader.openBookShop(this.activity);
      // Only the shop resizes its window, so its content shrinks to stay above the keyboard.
      this.activity.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      break;
    case 2:
      // Opening the account tab replaces any message badge set by AccountInfoCallback with the
      // plain icon.
      this.activity.tabGroup.setCenterIconResource(DrawablePosition.TOP, R.drawable.tab_accout_selector);
      this.activity.launchActivity(UserGradeActivity.class);
      this.setSoftInputAdjust();
      break;
    case 3:
      AppConstants.onEvent(this.activity, AppConstants.EVENT_TAB_MORE, AppConstants.LABEL_TAB_MORE);
      new MoreDialog(this.activity).show();

      this.setSoftInputAdjust();
      break;
    // Any other index does nothing beyond hiding the keyboard, and the soft input mode stays as it
    // was.
    default:
      break;
    }
  }
}
