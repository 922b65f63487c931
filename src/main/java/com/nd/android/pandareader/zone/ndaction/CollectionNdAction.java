/*
 * Action "collection" opens the download screen with no extras and always returns 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.download.DownloadActivity;

public  class CollectionNdAction extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		Intent intent = new Intent(getActivity(), DownloadActivity.class);
		getActivity().startActivity(intent);
		return  0;
	}

	@Override
	public final String getName()
	{
		return  "collection";
	}
}
