/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The API object under its obfuscated name: a() WeChat installed, b() its API supported, c() its
 * API level, a(String) register, a(a_2) send a request, a(b_2) send a reply, a(Intent, g) read an
 * intent from WeChat.
 */
public interface f extends IWXAPI {
    boolean a();

    boolean b();

    int c();

    boolean a(String appId);

    boolean a(a_2 req);

    boolean a(b_2 resp);

    boolean a(Intent intent, g handler);
}
