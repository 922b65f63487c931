package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.launch.Launcher;

/**
 * Action "gocomicsns" starts the launcher with a comic SNS callback that carries the action's URL
 * as code_visit_url.
 */
public class GoComicSnsNdAction
  extends NdAction
{
	  @Override
	  protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	  {
	    super.execute(view, parser, hander);
	    Launcher.launch(getActivity(), new GoComicSnsCallback(this).addExtra("code_visit_url", parser.getUrl()));
	    return 0;
	  }
	  
	  @Override
	  public final String getName()
	  {
	    return "gocomicsns";
	  }
}
