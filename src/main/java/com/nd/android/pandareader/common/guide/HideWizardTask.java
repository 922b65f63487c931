/*
 * Runs on the wizard's activity thread to close a shown guide popup and then report its type to
 * the registered GuideListener. Nothing happens when the wizard is null or already reports itself
 * dismissed.
 */
package com.nd.android.pandareader.common.guide;

final class HideWizardTask
  implements Runnable
{
  private final ActiveWizard activeWizard;
  private final GuideType wizardType;

  HideWizardTask(ActiveWizard wizard, GuideType type)
  {
    this.activeWizard = wizard;
    this.wizardType = type;
  }

  @Override
  public final void run()
  {
    if ((this.activeWizard != null) && (!this.activeWizard.isDismissed()))
    {
      try
      {
        // A failing dismiss is swallowed so the listener below is still notified.
        this.activeWizard.window.dismiss();
      }
      catch (Exception e)
      {
      }
      if (this.activeWizard.listener != null)
      {
        this.activeWizard.listener.onGuideSelected(this.wizardType);
      }
    }
  }
}
