/*
 * Static helpers that read the SIM subscriber id through the application context's
 * TelephonyManager and pass a value to ValueEncoder.
 */
package com.nd.android.pandareader.misc;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nd.android.pandareader.ApplicationInit;

public final class DeviceUtil
{

    static public String getSubscriberId2()
    {
        TelephonyManager tm = (TelephonyManager) ApplicationInit.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String dId = tm.getSubscriberId();
        // An empty id becomes null, so callers only have one absent case to test.
        if ("".equals(dId))
        {
            dId = null;
        }
        return dId;
    }

    public static String encodeValue(String value)
    {
        // Concatenating "" turns a null value into the text "null" before encoding.
        return lib.codec.text.encode.util.ValueEncoder.encode(value + "");
    }

}
