/*
 * Page callback for a GoComicSnsNdAction that reacts only to a Boolean true result. It resolves
 * the code_visit_url extra, runs a non-empty URL through CommonUtils.buildUrl, and opens it from
 * the action's activity. An empty resolved URL skips buildUrl and is opened as is; a false or null
 * result opens nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class GoComicSnsCallback extends PageListener
{
	final GoComicSnsNdAction goComicSnsAction;
	
	GoComicSnsCallback(final GoComicSnsNdAction ndAction)
	{
		goComicSnsAction = ndAction;
	}
	
	@Override
	public final void onSuccess(Object result)
	{
		Boolean value = (Boolean) result;
		if (value != null && value)
		{
			String sns_url = BookParser.resolveUrl((String) getExtra("code_visit_url"));
			if (!TextUtils.isEmpty(sns_url))
			{
				goComicSnsAction.getActivity();
				sns_url = CommonUtils.buildUrl(sns_url);
			}
			AppUtils.openUrl(goComicSnsAction.getActivity(), sns_url);
		}
	}
	
}
