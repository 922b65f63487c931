/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** A reply (BaseResp): a is the error code (0 ok, -2 cancelled, -4 denied). */
public abstract class b_2 {
    public int a;

    public abstract int b();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", b());
        bundle.putInt("_wxapi_baseresp_errcode", a);
    }

    public void fromBundle(Bundle bundle) {
        a = bundle.getInt("_wxapi_baseresp_errcode");
    }
}
