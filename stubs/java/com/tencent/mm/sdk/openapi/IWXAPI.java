/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

/** The plain-named API object (IWXAPI) as used to register the program with WeChat. */
public interface IWXAPI {
    boolean registerApp(String appId);
}
