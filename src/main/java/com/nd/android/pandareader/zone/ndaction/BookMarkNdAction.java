/*
 * Action "bookmark" opens the favorites screen with show_view 1. The gethistory action opens the
 * same screen with show_view 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.favorite.FavoritesActivity;

public class BookMarkNdAction extends NdAction 
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		Intent intent = new Intent(getActivity(), FavoritesActivity.class);
		intent.putExtra("show_view", 1);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	public final String getName()
	{
		return "bookmark";
	}
}
