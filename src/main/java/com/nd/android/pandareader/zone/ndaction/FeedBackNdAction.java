package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

/**
 * Action "feedback" opens the info browser on UrlBuilder's feedback URL. The URL goes under
 * code_visit_url, the same key the SNS actions use for their page address.
 */
public class FeedBackNdAction extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		  super.execute(view, parser, hander);
		    Intent intent = new Intent(getActivity(), ShowInfoBrowserActivity.class);
		    intent.putExtra("code_visit_url", UrlBuilder.getFeedbackUrl());
		    getActivity().startActivity(intent);
		    return 0;
	}

	@Override
	public final String getName()
	{
		return "feedback";
	}
}
