/*
 * Page callback for a GoMagSnsNdAction that acts only on a Boolean true result. It resolves the
 * code_visit_url extra, passes a non-empty URL through CommonUtils.buildUrl, and opens it from the
 * action's activity. An empty resolved URL is opened without buildUrl; a null or false result does
 * nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class GoMagSnsCallback extends PageListener
{
	final GoMagSnsNdAction goMagSnsAction;
	
	GoMagSnsCallback(final GoMagSnsNdAction ndAction)
	{
		goMagSnsAction = ndAction;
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
				goMagSnsAction.getActivity();
				sns_url = CommonUtils.buildUrl(sns_url);
			}
			AppUtils.openUrl(goMagSnsAction.getActivity(), sns_url);
		}
	}
	
}
