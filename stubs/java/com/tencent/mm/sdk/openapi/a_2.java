/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** A request (BaseReq): a() is its type; a transaction id ties a reply to it. */
public abstract class a_2 {
    public String transaction;

    public abstract int a();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", a());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }
}
