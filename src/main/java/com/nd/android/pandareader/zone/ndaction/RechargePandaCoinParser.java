/*
 * Stores the whole parameter, URL-decoded and cleaned, as the recharge message; the parameter is
 * not split on commas.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.CommonUtils;

import java.net.URLDecoder;

final class RechargePandaCoinParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		params.setParam("message_recharge_panda_coin", CommonUtils.cleanValue(URLDecoder.decode(param)));
	}
}
