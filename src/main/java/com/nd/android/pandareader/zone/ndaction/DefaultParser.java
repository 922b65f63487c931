/*
 * Fallback parser that splits the parameter at its first comma into a url and a cleaned section,
 * or stores the whole string as the url.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.CommonUtils;

final class DefaultParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		final int n = param.indexOf(',');
		String id, section;
		// A leading comma gives n == 0, so ",x" becomes url ",x" with no section.
		if (n > 0)
		{
			id = param.substring(0, n);
			section = CommonUtils.cleanValue(param.substring(n + 1));
			params.setUrl(id);
			params.setSection(section);
		}
		else
		{
			id = param;
			params.setUrl(id);
		}
	}
}
