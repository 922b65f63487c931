package com.nd.android.pandareader.zone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.pandareader.common.view.PageLoadListener;
import com.nd.android.pandareader.zone.ndaction.ActionFallback;
import com.nd.android.pandareader.zone.ndaction.NdActionHandler;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;

import java.util.Locale;

/**
 * The web view client of the shop pages: "ndaction:" links and the router's own links run in the
 * app (a refused action leaves the page as it is), links of other schemes (tel:, mailto:, market: ...) go to the apps that take them, and
 * http(s) links load in the view. A listener hears of page loads and may take URLs first.
 */
public class ZoneWebViewClient extends WebViewClient {
    private final Activity activity;
    private NdActionHandler actionHandler;
    private PageLoadListener listener;

    private final ActionFallback otherSchemes = new ActionFallback() {
        @Override
        public boolean handle(String url) {
            String lower = url.toLowerCase(Locale.ENGLISH);
            if (lower.startsWith("ndaction:")) {
                return true; // the router's own link, refused by its action: the page stays
            }
            if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                    || lower.startsWith("about:") || lower.startsWith("javascript:")) {
                return false;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    };

    public ZoneWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /** The handler that reports the progress of actions started from the page. */
    public void setNdActionHandler(NdActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setWebClientListener(PageLoadListener listener) {
        this.listener = listener;
    }

    /** True when the URL was taken here, so the view does not load it. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null && listener.shouldOverrideUrl(url)) {
            return true;
        }
        return NdActionRouter.forActivity(activity).onUrlLoad(view, url, otherSchemes, actionHandler, false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.showLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.hideLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) {
            listener.onPageReset();
        }
    }
}
