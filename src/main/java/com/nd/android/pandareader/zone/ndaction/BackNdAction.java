/*
 * Action "back" steps back one page in the web view's history. Only when there is no history does
 * it finish the activity, and then only if AppUtils allows it. The view must not be null.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.misc.AppUtils;

public class BackNdAction extends NdAction 
{
	@Override
	public final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		if (view.canGoBack())
		{
			view.goBack();
		}
		else if (AppUtils.canFinish(getActivity()))
		{
			getActivity().finish();
		}
		return 0;
	}

	@Override
	public final String getName()
	{
		return "back";
	}
}
