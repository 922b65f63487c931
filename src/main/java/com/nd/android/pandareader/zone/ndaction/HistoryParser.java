/*
 * Stores the whole cleaned parameter as history_amount; nothing here splits it or checks that it
 * is a number.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.CommonUtils;

final class HistoryParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String amount = CommonUtils.cleanValue(param);
		params.setParam("history_amount", amount);
	}
}
