/*
 * Splits the parameter into the software name and url for the install action; only exactly two
 * comma-separated fields are accepted, otherwise nothing is set.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;

import java.net.URLDecoder;

final class InstallSoftParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String[] array = TextUtils.split(param, ",");
		if (null == array)
		{
			return;
		}
		if (array.length == 2)
		{
			// The name is URL-decoded before cleaning and sanitizing, while the url is only
			// cleaned.
			params.setParam("software_name", FileDeleter.sanitizeName(CommonUtils.cleanValue(URLDecoder.decode(array[0]))));
			params.setParam("software_url", CommonUtils.cleanValue(array[1]));
		}
	}

}
