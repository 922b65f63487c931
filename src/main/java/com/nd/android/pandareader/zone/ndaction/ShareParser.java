/*
 * Takes the share text only when splitting on commas yields exactly one field, so text containing
 * a comma sets nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

final class ShareParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		final String[] array = TextUtils.split(param, ",");
		if (null != array && array.length == 1)
			params.setShareText(array[0]);
	}
}
