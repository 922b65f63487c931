/*
 * Dismisses its GuideType's overlay through WizardManager.dismiss when any part of it is tapped.
 */
package com.nd.android.pandareader.common.guide;

import android.view.View;

final class WizardClickListener
  implements View.OnClickListener
{
  private final GuideType wizardType;

  WizardClickListener(GuideType type)
  {
    this.wizardType = type;
  }

  @Override
  public final void onClick(View view)
  {
    WizardManager.dismiss(this.wizardType);
  }
}
