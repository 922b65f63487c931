/*
 * Page callback for a GoBookSnsNdAction that acts only when the result is Boolean true. It
 * resolves the code_visit_url extra, passes a non-empty result through CommonUtils.buildUrl, and
 * opens the URL from the action's activity. An empty resolved URL is opened unchanged; a false or
 * null result does nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class GoBookSnsCallback extends PageListener
{
	final GoBookSnsNdAction goBookSnsAction;
	
	GoBookSnsCallback(final GoBookSnsNdAction ndAction)
	{
		goBookSnsAction = ndAction;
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
				goBookSnsAction.getActivity();
				sns_url = CommonUtils.buildUrl(sns_url);
			}
			AppUtils.openUrl(goBookSnsAction.getActivity(), sns_url);
		}
	}
	
}
