/*
 * Reads a comma-separated download parameter into the url, the file extension, the save name and
 * an optional book id on the ActionParser.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.misc.help.FileDeleter;

import java.net.URLDecoder;

final class DownloadParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String[] array = TextUtils.split(param, ",");
		if (null == array)
		{
			return;
		}

		// For "u,txt,a%20b,9" the url is "u", the extension "txt", the save name the decoded "a b"
		// after cleaning and sanitizing, and book_id "9"; fields past the fourth are ignored.
		if (array.length >= 4){
			params.setUrl(array[0]);
			params.setParam("file_extension", CommonUtils.cleanValue(URLDecoder.decode(array[1])));
			params.setParam("save_as_file_name", FileDeleter.sanitizeName(CommonUtils.cleanValue(URLDecoder.decode(array[2]))));
			params.setParam("book_id", array[3]);
		}else if (array.length >= 3) {
			params.setUrl(array[0]);
			params.setParam("file_extension", CommonUtils.cleanValue(URLDecoder.decode(array[1])));
			params.setParam("save_as_file_name", FileDeleter.sanitizeName(CommonUtils.cleanValue(URLDecoder.decode(array[2]))));
		}else if (array.length == 1) {
			// With one field the extension is "0" and the save name is the current time in
			// milliseconds; exactly two fields match no branch and set nothing.
			params.setUrl(array[0]);
			params.setParam("file_extension", "0");
			params.setParam("save_as_file_name", Long.toString(System.currentTimeMillis()));
		}
	}
}
