/*
 * Cleans up after a guide popup closes. It removes the type's ActiveWizard from
 * WizardManager.activeWizards, so isShowing turns false. It then releases the drawables
 * ShowWizardTask loaded for that type and requests a garbage collection.
 */
package com.nd.android.pandareader.common.guide;

import android.widget.PopupWindow;

import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

final class WizardDismissListener
  implements PopupWindow.OnDismissListener
{
  private final GuideType wizardType;

  WizardDismissListener(GuideType type)
  {
    this.wizardType = type;
  }

  @Override
  public final void onDismiss()
  {
    // When AppUtils.isAvailable() is false, this returns before removing, and the entry stays
    // registered.
    if ((this.wizardType == null) || (!AppUtils.isAvailable()))
    {
      return;
    }
    ActiveWizard activeWizard = (ActiveWizard)WizardManager.activeWizards.remove(this.wizardType);
    // Nothing is released when the entry was already removed or reports itself dismissed.
    if ((activeWizard == null) || (activeWizard.isDismissed()))
    {
      return;
    }
    try
    {
    	switch (this.wizardType) {
        case shelf:
          DrawableUtil.release(R.drawable.wizard_sync);
          DrawableUtil.release(R.drawable.wizard_menu);
          DrawableUtil.release(R.drawable.wizard_last);
          break;
        case menu:
        	DrawableUtil.release(R.drawable.wizard_share);
          	DrawableUtil.release(R.drawable.wizard_wifi);
          	break;
        case text_viewer:
			// The drawable set released follows the turn-page mode at dismiss time. It matches the
			// images built only if the mode has not changed since the overlay appeared.
			if (SettingManager.getInstance().getTurnPageMode() == 1) {
				DrawableUtil.release(R.drawable.wizard_lr_pre);
				DrawableUtil.release(R.drawable.wizard_lr_menu);
				DrawableUtil.release(R.drawable.wizard_lr_next);
			} else {
				DrawableUtil.release(R.drawable.wizard_ud_pre);
				DrawableUtil.release(R.drawable.wizard_ud_menu);
				DrawableUtil.release(R.drawable.wizard_ud_next);
			}
			break;
		case sliding:
			DrawableUtil.release(R.drawable.wizard_sliding);
			break;
		case l2r:
			DrawableUtil.release(R.drawable.wizard_l2r);
			break;
		case chapter_download:
		      DrawableUtil.release(R.drawable.wizard_chapter_download);
		      break;
		default:
		      break;
  	}
    }
    catch (Exception e)
    {
    }
    System.gc();
  }
}
