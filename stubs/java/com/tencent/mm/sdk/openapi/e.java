/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** The program answers a content request (GetMessageFromWX.Resp): c transaction, d message. */
public class e extends b_2 {
    public String c;
    public WXMediaMessage d;

    @Override
    public int b() {
        return 3;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_baseresp_transaction", c);
        if (d != null) {
            d.toBundle(bundle);
        }
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        c = bundle.getString("_wxapi_baseresp_transaction");
        d = WXMediaMessage.fromBundle(bundle);
    }
}
