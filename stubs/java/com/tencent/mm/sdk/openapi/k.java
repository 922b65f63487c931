/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** Send a message to WeChat (SendMessageToWX.Req): a transaction, b message, c scene (0 chat, 1 timeline). */
public class k extends a_2 {
    public String a;
    public WXMediaMessage b;
    public int c;

    @Override
    public int a() {
        return 2;
    }

    @Override
    public void toBundle(Bundle bundle) {
        transaction = a;
        super.toBundle(bundle);
        bundle.putInt("_wxapi_sendmessagetowx_req_scene", c);
        if (b != null) {
            b.toBundle(bundle);
        }
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        a = transaction;
        c = bundle.getInt("_wxapi_sendmessagetowx_req_scene");
        b = WXMediaMessage.fromBundle(bundle);
    }
}
