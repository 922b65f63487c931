/*
 * Reads a phone number, a message body and an optional url for the SMS payment action.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;

final class PaySmsParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String[] array = TextUtils.split(param, ",");
		if (null == array)
		{
			return;
		}
		// Only two or three fields are accepted: "123,hi,u" sets phone "123", conent "hi" and url
		// "u", while one or four fields set nothing.
		if (array.length >= 2  && array.length <= 3)
		{
			params.setParam("phone", CommonUtils.cleanValue(array[0]));
			params.setParam("conent", CommonUtils.cleanValue(array[1]));
			if (array.length == 3)
			{				
				params.setUrl(array[2]);
			}
		}
	}

}
