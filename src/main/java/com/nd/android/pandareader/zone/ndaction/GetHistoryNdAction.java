package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader.misc.StringChecker;

/**
 * Action "gethistory" opens the favorites screen on view 0 and passes history_amount on as
 * favorites_amount.
 */
public class GetHistoryNdAction  extends NdAction
{
	  @Override
	  protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	  {
	    super.execute(view, parser, hander);
	    String s = parser.getParam("history_amount");
	    // history_amount falls back to 0 when it is missing or not numeric.
	    int i = 0;
	    if (StringChecker.isNumeric(s)) {
	      i = Integer.parseInt(s);
	    }
	    Intent intent = new Intent(getActivity(), FavoritesActivity.class);
	    intent.putExtra("show_view", 0);
	    intent.putExtra("favorites_amount", i);
	    getActivity().startActivity(intent);
	    return 0;
	  }
	  
	  @Override
	  public final String getName()
	  {
	    return "gethistory";
	  }
}
