/*
 * Action "about": after the base handling, it opens the about screen and always returns 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.AboutActivity;

public class AboutNdAction
  extends NdAction
{
  @Override
  protected final int execute(WebView view, ActionParser parser, NdActionHandler handler)
  {
    super.execute(view, parser, handler);  
    Intent intent = new Intent(getActivity(), AboutActivity.class);
    getActivity().startActivity(intent);
    return 0;
  }
  
  @Override
  public final String getName()
  {
    return "about";
  }
}
