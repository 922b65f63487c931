/*
 * Copies each connection code a download reports into the owning ChapterCatalog's connectedCode,
 * which getConnectedCode then returns.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.download.ConnectionListener;

final class CatalogConnectionListener implements ConnectionListener {
    final ChapterCatalog catalog;

    CatalogConnectionListener(ChapterCatalog catalog) {
        this.catalog = catalog;
    }

    public void onConnected(int code) {
        catalog.connectedCode = code;
    }
}
