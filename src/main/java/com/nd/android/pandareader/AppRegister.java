/*
 * Registers the app with the WeChat API on any broadcast this receiver gets, whatever its action.
 * A null API object is skipped, and exceptions are logged rather than rethrown.
 */
package com.nd.android.pandareader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareaderlib.util.Logger;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            if (api != null) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
