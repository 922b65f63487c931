/*
 * Starts the automatic software update with the owning action's activity once the page listener
 * reports a Boolean true result; null or false results do nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.misc.SoftUpdateChecker;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class AutoUpGradeCallback extends PageListener
{
	final AutoUpGradeNdAction action;

	AutoUpGradeCallback(AutoUpGradeNdAction action)
	{
		this.action = action;
	}

	@Override
	public final void onSuccess(Object obj)
	{
		Boolean bool = (Boolean) obj;
		if (null != bool && bool)
		{
			// 升级依赖于Activity
			SoftUpdateChecker.startAutoUpdate(action.getActivity());
		}
	}
}
