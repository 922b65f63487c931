/*
 * Builds and shows one guide overlay for a GuideType. run() assembles a full-screen view for that
 * type, wraps it in a focusable PopupWindow over the activity's decor view, registers an
 * ActiveWizard in WizardManager.activeWizards, then saves the type as shown.
 * WizardManager.showWithCallback runs it on the UI thread after checking hasBeenShown. Some types
 * step aside while another overlay is registered (menu behind shelf, sliding behind text_viewer,
 * l2r behind both); container then stays null, and nothing is shown or saved.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.CustomDrawer;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.TabletUtil;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.HashMap;

final class ShowWizardTask
  implements Runnable
{
  private final Activity activity;
  private final GuideListener callback;
  private final GuideType wizardType;

  ShowWizardTask(Activity activity, GuideType type, GuideListener callback)
  {
    this.activity = activity;
    this.wizardType = type;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    ViewGroup container = null;
    PopupWindow popupWindow = null;
    if ((this.activity == null) || (this.wizardType == null))
    {
      return;
    }
    switch (this.wizardType)
    {
    // shelf and last share a FrameLayout. Only shelf adds the sync and menu hints, pushed below
    // the status bar, and on tablets both types add the last hint. For last on a phone, the frame
    // holds only its background and is still shown and saved.
    case shelf:
    case last:
      if (this.activity != null)
      {
        container = new FrameLayout(this.activity);
        container.setBackgroundColor(-1526726656);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this.activity);
        if (this.wizardType == GuideType.shelf)
        {
          ImageView sync = new ImageView(this.activity);
          sync.setImageResource(R.drawable.wizard_sync);
          FrameLayout.LayoutParams syncLP = new FrameLayout.LayoutParams(-2, -2, 51);
          syncLP.topMargin = statusBarHeight;
          container.addView(sync, syncLP);
          ImageView menu = new ImageView(this.activity);
          menu.setImageResource(R.drawable.wizard_menu);
          FrameLayout.LayoutParams menuLP = new FrameLayout.LayoutParams(-2, -2, 53);
          menuLP.topMargin = statusBarHeight;
          container.addView(menu, menuLP);
        }
        if (TabletUtil.isTablet())
        {
          ImageView last = new ImageView(this.activity);
          last.setImageResource(R.drawable.wizard_last);
          FrameLayout.LayoutParams lastLP = new FrameLayout.LayoutParams(-2, -2, 85);
          lastLP.rightMargin = AppUtils.dipToPx(5.0F);
          container.addView(last, lastLP);
        }
      }
      break;
    case menu:
      // Skipped while the shelf overlay is registered. container stays null, so the menu guide can
      // be tried again later.
      if (!WizardManager.isShowing(GuideType.shelf))
      {
        if (this.activity != null)
        {
          RelativeLayout menuLayout = new RelativeLayout(this.activity);
          menuLayout.setBackgroundColor(-1526726656);
          int margin = AppUtils.dipToPx(25.0F);
          int topMargin = AppUtils.dipToPx(3.0F);
          View menuView = this.activity.findViewById(R.id.list_menu);
          // The hints point at the fourth and fifth rows of the on-screen list_menu. getChildAt
          // returns null for a row that is not laid out, and that hint is left out. If list_menu
          // is missing or is not a ListView, no overlay is built.
          if ((menuView != null) && ((menuView instanceof ListView)))
          {
            View shareItem = ((ListView)this.activity.findViewById(R.id.list_menu)).getChildAt(3);
            if (shareItem != null)
            {
              int[] shareLocation = new int[2];
              shareItem.getLocationOnScreen(shareLocation);
              ImageView shareImg = new ImageView(this.activity);
              shareImg.setImageResource(R.drawable.wizard_share);
              RelativeLayout.LayoutParams shareLP = new RelativeLayout.LayoutParams(-2, -2);
              shareLP.addRule(11);
              shareLP.rightMargin = margin;
              // Places the share image so its bottom edge sits 3dp below the row's bottom.
              // Example: row top 400px, row height 60px, topMargin 9px, image height 100px gives
              // 400 + 60 + 9 - 100 = 369, so the image spans 369 to 469.
              shareLP.topMargin = ((shareLocation[1] + shareItem.getMeasuredHeight() + topMargin - DrawableUtil.getImageInfo(R.drawable.wizard_share).height));
              menuLayout.addView(shareImg, shareLP);
            }
            View wifiItem = ((ListView)this.activity.findViewById(R.id.list_menu)).getChildAt(4);
            if (wifiItem != null)
            {
              int[] wifiLocation = new int[2];
              wifiItem.getLocationOnScreen(wifiLocation);
              ImageView wifiImg = new ImageView(this.activity);
              wifiImg.setImageResource(R.drawable.wizard_wifi);
              RelativeLayout.LayoutParams wifiLP = new RelativeLayout.LayoutParams(-2, -2);
              wifiLP.addRule(11);
              // The wifi image's top edge sits 3dp above the row's top.
              wifiLP.topMargin = (wifiLocation[1] - topMargin);
              wifiLP.rightMargin = margin;
              menuLayout.addView(wifiImg, wifiLP);
            }
            // menuLayout is used even if neither row was found, giving an overlay with only its
            // background.
            container = menuLayout;
          }
        }
      }
      break;
    case text_viewer:
      if (this.activity != null)
      {
        LinearLayout lineLayout = new LinearLayout(this.activity);
        lineLayout.setGravity(17);
        // Turn-page mode 1 selects a horizontal row with the lr images and 4px-wide dividers. Any
        // other mode gives a vertical column with the ud images and 4px-tall dividers. Weight 1
        // makes the three panes share the space equally.
        boolean hz = SettingManager.getInstance().getTurnPageMode() == 1;
        lineLayout.setOrientation(hz ? 0 : 1);
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(-1, -1);
        lineLP.weight = 1.0F;
        int luxian_w = hz ? 4 : -1;
        int luxian_h = hz ? -1 : 4;
        LinearLayout.LayoutParams luxianLP = new LinearLayout.LayoutParams(luxian_w, luxian_h);
        ImageView pre = new ImageView(this.activity);
        pre.setBackgroundColor(-1526726656);
        pre.setScaleType(ImageView.ScaleType.CENTER);
        pre.setImageResource(hz ? R.drawable.wizard_lr_pre : R.drawable.wizard_ud_pre);
        lineLayout.addView(pre, lineLP);
        ColorDrawable clrdw = new ColorDrawable(-855638017);
        ImageView luxian1 = new ImageView(this.activity);
        luxian1.setBackgroundColor(-1526726656);
        luxian1.setImageDrawable(clrdw);
        lineLayout.addView(luxian1, luxianLP);
        ImageView menu = new ImageView(this.activity);
        menu.setBackgroundColor(-1090519040);
        menu.setScaleType(ImageView.ScaleType.CENTER);
        menu.setImageResource(hz ? R.drawable.wizard_lr_menu : R.drawable.wizard_ud_menu);
        lineLayout.addView(menu, lineLP);
        ImageView luxian2 = new ImageView(this.activity);
        luxian2.setBackgroundColor(-1526726656);
        luxian2.setImageDrawable(clrdw);
        lineLayout.addView(luxian2, luxianLP);
        ImageView next = new ImageView(this.activity);
        next.setBackgroundColor(-1526726656);
        next.setScaleType(ImageView.ScaleType.CENTER);
        next.setImageResource(hz ? R.drawable.wizard_lr_next : R.drawable.wizard_ud_next);
        lineLayout.addView(next, lineLP);
        container = lineLayout;
      }
      break;
    case sliding:
      // Built only when text_viewer is not registered and the activity has a CustomDrawer
      // slidingDrawer with a handle. The hint is placed 5dp below the handle's on-screen top.
      if (!WizardManager.isShowing(GuideType.text_viewer)) {
        if (this.activity != null) {
          View drawBox = this.activity.findViewById(R.id.slidingDrawer);
          if ((drawBox != null) && (drawBox instanceof CustomDrawer)) {
            View drawBtn = ((CustomDrawer)drawBox).getHandle();
            if (drawBtn != null) {
              int[] location = new int[2];
              drawBtn.getLocationOnScreen(location);
              container = new FrameLayout(this.activity);
              container.setBackgroundColor(-1526726656);
              ImageView sliding = new ImageView(this.activity);
              sliding.setImageResource(R.drawable.wizard_sliding);
              FrameLayout.LayoutParams slidingLP = new FrameLayout.LayoutParams(-2, -2, 5);
              slidingLP.topMargin = (location[1] + AppUtils.dipToPx(5.0F));
              container.addView(sliding, slidingLP);
            }
          }
        }
      }
      break;
    case l2r:
      // l2r waits until neither the text_viewer nor the sliding overlay is registered.
      if (!WizardManager.isShowing(GuideType.text_viewer) && !WizardManager.isShowing(GuideType.sliding)) {
        if (this.activity != null) {
          container = new FrameLayout(this.activity);
          container.setBackgroundColor(-1526726656);
          ImageView image = new ImageView(this.activity);
          image.setImageResource(R.drawable.wizard_l2r);
          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, 17);
          container.addView(image, lp);
        }
      }
      break;
    case chapter_download:
      if (this.activity != null) {
        container = new FrameLayout(this.activity);
        container.setBackgroundColor(-1526726656);
        ImageView imageView = new ImageView(this.activity);
        imageView.setImageResource(R.drawable.wizard_chapter_download);
        FrameLayout.LayoutParams lpChapter = new FrameLayout.LayoutParams(-2, -2, 53);
        // Offset by the status bar height so the hint sits below it.
        lpChapter.topMargin = StatusBarUtil.getStatusBarHeight(this.activity);
        container.addView(imageView, lpChapter);
      }
      break;
    default:
      break;
    }
    if (container != null)
    {
      if ((container != null) && (this.wizardType != null))
      {
        // Focus lets the container receive the back and menu keys handled by WizardKeyListener. A
        // tap anywhere on the overlay dismisses it.
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.setOnClickListener(new WizardClickListener(this.wizardType));
        container.setOnKeyListener(new WizardKeyListener(this.wizardType));
      }
      HashMap activeWizards = WizardManager.activeWizards;
      if (container != null)
      {
        // Requiring a window token on the decor view keeps the popup from being shown before the
        // activity's window is attached; in that case popupWindow stays null.
        if ((this.activity != null) && (this.activity.getWindow().getDecorView().getWindowToken() != null))
        {
          // The focusable full-screen popup takes touches and keys until it is dismissed.
          popupWindow = new PopupWindow(container, -1, -1, true);
          popupWindow.setBackgroundDrawable(new ColorDrawable(0));
          popupWindow.showAtLocation(this.activity.getWindow().getDecorView(), 17, 0, 0);
          // On dismiss, this listener unregisters the type and frees its drawables.
          popupWindow.setOnDismissListener(new WizardDismissListener(this.wizardType));
        }
      }
      // Nothing is registered or recorded when popupWindow is null, so a later call can show it.
      if (popupWindow == null)
      {
        return;
      }
      // Registering makes isShowing(type) true and lets dismiss find the popup. An existing entry
      // of the same type is replaced.
      activeWizards.put(this.wizardType, new ActiveWizard(this.activity, this.wizardType, popupWindow, this.callback));
      // 记录该向导已经显示过
      SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("setting_wizards", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // Each type writes 1 both to its static cache in WizardManager and to setting_wizards, so
      // hasBeenShown returns true in this process and after a restart. On tablets, the shelf
      // overlay already carried the last hint, so last is marked too.
      switch (this.wizardType)
      {
      case shelf:
        WizardManager.shelfWizardState = 1;
        editor.putInt("shelf_wizard", WizardManager.shelfWizardState);
        if (TabletUtil.isTablet())
        {
          WizardManager.lastWizardState = 1;
          editor.putInt("shelf_last_wizard", WizardManager.lastWizardState);
        }
        break;
      case menu:
        WizardManager.menuWizardState = 1;
        editor.putInt("menu_wizard", WizardManager.menuWizardState);
        break;
      case text_viewer:
        // The key follows the current turn-page mode, so the left/right and up/down guides are
        // each shown once.
        boolean hz = SettingManager.getInstance().getTurnPageMode() == 1;
        if (hz)
        {
          WizardManager.textViewerLrWizardState = 1;
          editor.putInt("text_viewer_wizard_lr_wizard", WizardManager.textViewerLrWizardState);
          break;
        }
        WizardManager.textViewerUdWizardState = 1;
        editor.putInt("text_viewer_wizard_ud_wizard", WizardManager.textViewerUdWizardState);
        break;
      case sliding:
        WizardManager.slidingWizardState = 1;
        editor.putInt("sliding_wizard", WizardManager.slidingWizardState);
        break;
      case l2r:
        WizardManager.l2rWizardState = 1;
        editor.putInt("left_to_right_wizard", WizardManager.l2rWizardState);
        break;
      case chapter_download:
        WizardManager.chapterDownloadWizardState = 1;
        editor.putInt("chapter_download_wizard", WizardManager.chapterDownloadWizardState);
        break;
      case last:
        WizardManager.lastWizardState = 1;
        editor.putInt("shelf_last_wizard", WizardManager.lastWizardState);
        break;
      default:
        break;
      }
      // commit writes synchronously on the UI thread running this task.
      editor.commit();
    }
  }
}
