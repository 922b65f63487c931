/*
 * Opens a download stream for a URL after percent-encoding its last path segment.
 */
package com.nd.android.pandareader.misc.net;

import android.util.Log;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;

import java.io.InputStream;
import java.net.URLEncoder;

public final class RemoteFileOpener {

    public static InputStream openRemoteStream(String url) {
        Log.i("url", url);
        String host = url.substring(0, url.lastIndexOf("/") + 1);
        String name = url.substring(url.lastIndexOf("/") + 1);
        // URLEncoder turns spaces into '+' and a literal '+' into %2B, so the loop below changes
        // only spaces; "a b.txt" ends as "a%20b.txt".
        name = URLEncoder.encode(name);
        // spaces are sent as %20 instead of '+'
        StringBuffer encodeName = new StringBuffer(name.length() * 2);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '+') {
                encodeName.append("%20");
            } else {
                encodeName.append(c);
            }
        }
        name = encodeName.toString();
        url = host + name;
        // The manager instance for DownloadType.get returns the stream for the rebuilt URL.
        DownloadManager dm = DownloadManager.getInstance(DownloadType.get);
        return dm.getInputStream(url);
    }
}
