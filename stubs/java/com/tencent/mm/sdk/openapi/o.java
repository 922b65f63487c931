/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Makes the API object (obfuscated name of the factory); a and b differ only in name. */
public final class o {
    private o() {
    }

    public static f a(Context context, String appId) {
        return new WXApiImpl(context, appId);
    }

    public static f b(Context context, String appId) {
        return new WXApiImpl(context, appId);
    }
}
