/*
 * Turns the "id[,section][,guid:...]" parameters of the reading and listening actions into the
 * url, section and guid_bytes.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;

final class ReadMetaParser implements ParamParser
{
	@Override
	public final void parse(ActionParser params, String param)
	{
		String[] array = TextUtils.split(param, ",");
		if (null == array)
		{
			return;
		}
		// With three fields, "12,3,GUID:Ab" gives url "12", section "3" and guid_bytes "Ab"; the
		// prefix match ignores case, the five-character prefix is cut off, and a third field
		// without the prefix is dropped.
		if (array.length >= 3)
		{
			String id = CommonUtils.cleanValue(array[0]);
			String sect = CommonUtils.cleanValue(array[1]);
			String guid_bytes = CommonUtils.cleanValue(array[2]);
			if (!TextUtils.isEmpty(guid_bytes) && guid_bytes.toLowerCase().startsWith("guid:"))
			{
				params.setParam("guid_bytes", guid_bytes.substring(5));
			}
			params.setUrl(id);
			params.setSection(sect);
		}
		else if (array.length >= 2)
		{
			String id = CommonUtils.cleanValue(array[0]);
			String bytes = CommonUtils.cleanValue(array[1]);
			// With two fields, the second is used as either a guid or a section, never both.
			if (!TextUtils.isEmpty(bytes) && bytes.toLowerCase().startsWith("guid:"))
			{
				params.setParam("guid_bytes", bytes.substring(5));
			}
			else
			{
				params.setSection(bytes);
			}
			params.setUrl(id);
		}
		else if (array.length > 0)
		{
			String id = CommonUtils.cleanValue(array[0]);
			params.setUrl(id);
		}
	}

}
