/*
 * Accepts exactly three comma-separated fields and stores the cleaned res_type, book_id and url,
 * the keys the Weixin session share reads; any other count sets nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;

final class ShareWeixinParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String[] array = TextUtils.split(param, ",");
		if (null != array && array.length == 3){
			params.setParam("res_type", CommonUtils.cleanValue(array[0]));
			params.setParam("book_id", CommonUtils.cleanValue(array[1]));
			params.setParam("url", CommonUtils.cleanValue(array[2]));
		}
			
	}
}
