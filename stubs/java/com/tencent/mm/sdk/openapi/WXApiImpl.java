/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The API object: talks to the WeChat app by intents when it is installed. */
final class WXApiImpl implements f {
    static final String WX_PACKAGE = "com.tencent.mm";
    static final String ACTION_MESSAGE = "com.tencent.mm.sdk.openapi.Intent.ACTION_HANDLE_APP_MESSAGE";
    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean a() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any installed WeChat counts as supporting the API here, while the real SDK compares WeChat's
     * reported API level with a minimum it requires.
     */
    @Override
    public boolean b() {
        return c() > 0;
    }

    @Override
    public int c() {
        try {
            // This gives the package version code, while the real SDK reads a separate API level
            // that WeChat publishes in its package metadata.
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean registerApp(String id) {
        return a(id);
    }

    @Override
    public boolean a(String id) {
        if (!a()) {
            return false;
        }
        appId = id;
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(WX_PACKAGE);
        intent.putExtra("_mmessage_appPackage", context.getPackageName());
        intent.putExtra("_mmessage_content", "weixin://registerapp?appid=" + id);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean a(a_2 req) {
        if (!a() || req == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return send(bundle);
    }

    @Override
    public boolean a(b_2 resp) {
        if (!a() || resp == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return send(bundle);
    }

    private boolean send(Bundle bundle) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(WX_PACKAGE);
        intent.putExtras(bundle);
        intent.putExtra("_mmessage_appPackage", context.getPackageName());
        intent.putExtra("_wxapi_appid", appId);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean a(Intent intent, g handler) {
        if (intent == null || handler == null || intent.getExtras() == null
                || !intent.hasExtra("_wxapi_command_type")) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("_wxapi_command_type");
        if (bundle.containsKey("_wxapi_baseresp_errcode")) {
            b_2 resp = new b_2() {
                @Override
                public int b() {
                    return bundle.getInt("_wxapi_command_type");
                }
            };
            resp.fromBundle(bundle);
            handler.a(resp);
            return true;
        }
        a_2 req;
        switch (type) {
        case 3:
            req = new d(bundle);
            break;
        case 4:
            req = new n();
            req.fromBundle(bundle);
            break;
        default:
            return false;
        }
        handler.a(req);
        return true;
    }
}
