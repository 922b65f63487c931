/*
 * Lets the back and menu keys close its GuideType's overlay. Both call WizardManager.dismiss and
 * return true so the key is consumed; every other key returns false and passes on.
 */
package com.nd.android.pandareader.common.guide;

import android.view.KeyEvent;
import android.view.View;

final class WizardKeyListener
  implements View.OnKeyListener
{
  private final GuideType wizardType;

  WizardKeyListener(GuideType type)
  {
    this.wizardType = type;
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event)
  {
    switch (keyCode) {
	   	case KeyEvent.KEYCODE_BACK:
	   	case KeyEvent.KEYCODE_MENU:
	        break;
	    default:
	        return false;
    }
    WizardManager.dismiss(this.wizardType);
    return true;
  }
}
