/*
 * Reads the item id, book name, price, pay url and an optional book id from a comma-separated
 * parameter for the coin payment action.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;

import java.net.URLDecoder;

final class PayPandaCoinParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String[] array = TextUtils.split(param, ",");
		if (null == array)
		{
			return;
		}
		// For "7,My%20Book,200,pay,55" the item id is "7", the name is decoded to "My Book" and
		// then cleaned and sanitized, the price is "200", the pay url is "pay", and book_id is an
		// uncleaned "55".
		if (array.length >= 5)
		{
			params.setParam("book_itemid", CommonUtils.cleanValue(array[0]));
			params.setParam("book_name", FileDeleter.sanitizeName(CommonUtils.cleanValue(URLDecoder.decode(array[1]))));
			params.setParam("book_price", CommonUtils.cleanValue(array[2]));
			params.setParam("book_pay_url", CommonUtils.cleanValue(array[3]));
			params.setParam("book_id", array[4]);
		}else if (array.length >= 4) {
			params.setParam("book_itemid", CommonUtils.cleanValue(array[0]));
			params.setParam("book_name", FileDeleter.sanitizeName(CommonUtils.cleanValue(URLDecoder.decode(array[1]))));
			params.setParam("book_price", CommonUtils.cleanValue(array[2]));
			params.setParam("book_pay_url", CommonUtils.cleanValue(array[3]));
		}
	}

}
