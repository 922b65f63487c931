/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk, obfuscated names as the program was
 * built against; no registry serves it). Plain behaviour: WeChat is taken as installed when its
 * package is on the device; requests and replies are handed to it by broadcast intents, and
 * intents WeChat sends are read back into request/reply objects for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** A shared message: title, description, thumbnail bytes and the page it points to. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject object) {
        this.mediaObject = object;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        if (mediaObject != null) {
            bundle.putString("_wxwebpageobject_webpageUrl", mediaObject.webpageUrl);
        }
    }

    /** The message a bundle carries, read back as WeChat reads it (a web page when it names one). */
    public static WXMediaMessage fromBundle(Bundle bundle) {
        WXWebpageObject page = null;
        if (bundle.containsKey("_wxwebpageobject_webpageUrl")) {
            page = new WXWebpageObject();
            page.webpageUrl = bundle.getString("_wxwebpageobject_webpageUrl");
        }
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = bundle.getString("_wxobject_title");
        message.description = bundle.getString("_wxobject_description");
        message.thumbData = bundle.getByteArray("_wxobject_thumbdata");
        return message;
    }
}
