package com.nd.android.pandareader.setting.util;

import android.view.View;

final class DeleteClickListener
  implements View.OnClickListener
{
  final SchemeManager manager;

  DeleteClickListener(SchemeManager paramSchemeManager)
  {
    this.manager = paramSchemeManager;
  }

  @Override
  public final void onClick(View paramView)
  {
    // The view id is taken as the scheme index, as in ApplyClickListener.
    int i = paramView.getId();
    SchemeManager localSchemeManager = this.manager;
    localSchemeManager.showWaiting(0);
    new DeleteSchemeOnClickThread(this, i).start();
  }
}
