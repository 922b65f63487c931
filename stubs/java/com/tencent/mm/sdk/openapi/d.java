/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat asks the program for content (GetMessageFromWX.Req, type 3); a is its transaction. */
public class d extends a_2 {
    public String a;

    public d() {
    }

    public d(Bundle bundle) {
        fromBundle(bundle);
        a = transaction;
    }

    @Override
    public int a() {
        return 3;
    }
}
