package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows comic pages on the main thread once they are decoded.
 * <ul>
 * <li>SHOW_PAGE: a page decoded by a task; showPage slides it in, or replaces the centre page
 * when it is the current one.</li>
 * <li>PRELOADED: a neighbour page loaded into its hidden view.</li>
 * <li>PREVIOUS_READY (1662) / NEXT_READY (1862): a swipe ended and the left / right view holds
 * the new current page, which becomes the centre view. The *_LOADED messages come from the retry
 * tasks that first had to load that page; when it failed the swipe is undone.</li>
 * </ul>
 */
final class PageHandler extends Handler {
    static final int SHOW_PAGE = 0;
    static final int PRELOADED = 1;
    static final int PREVIOUS_READY = 1662;
    static final int PREVIOUS_LOADED = 1663;
    static final int NEXT_READY = 1862;
    static final int NEXT_LOADED = 1863;

    final ComicActivity activity;

    PageHandler(ComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case SHOW_PAGE: {
            PageInfo pageInfo = (PageInfo) msg.obj;
            boolean inPlace = pageInfo != null && pageInfo.index == activity.pageIndex;
            activity.showPage(pageInfo);
            if (inPlace) {
                post(activity.startupRunnable);
            }
            break;
        }
        case PRELOADED:
            activity.showPendingPage((PageInfo) msg.obj);
            break;
        case PREVIOUS_LOADED:
            activity.showPendingPage((PageInfo) msg.obj);
            if (!settle(false)) {
                activity.pageIndex += 1;
                resetViews();
            }
            break;
        case PREVIOUS_READY:
            settle(false);
            break;
        case NEXT_LOADED:
            activity.showPendingPage((PageInfo) msg.obj);
            if (!settle(true)) {
                activity.pageIndex -= 1;
                resetViews();
            }
            break;
        case NEXT_READY:
            settle(true);
            break;
        default:
            break;
        }
    }

    /**
     * Makes the neighbour view that holds the current page the centre view; the old centre page
     * becomes the other neighbour and the view left over waits to be reloaded.
     */
    private boolean settle(boolean next) {
        ImageView incoming = next ? activity.rightImage : activity.leftImage;
        PageInfo pageInfo = (PageInfo) incoming.getTag(-1000);
        if (pageInfo == null || pageInfo.index != activity.pageIndex) {
            return false;
        }
        ImageView outgoing = activity.centerImage;
        if (next) {
            activity.rightImage = activity.leftImage;
            activity.leftImage = outgoing;
        } else {
            activity.leftImage = activity.rightImage;
            activity.rightImage = outgoing;
        }
        activity.centerImage = incoming;
        resetViews();
        activity.fitImage(activity.centerImage);
        activity.hideJumpBar();
        activity.updateTitle();
        activity.updateNavButtons();
        post(activity.startupRunnable);
        return true;
    }

    private void resetViews() {
        activity.centerImage.scrollTo(0, 0);
        activity.centerImage.setVisibility(View.VISIBLE);
        activity.leftImage.scrollTo(0, 0);
        activity.leftImage.setVisibility(View.INVISIBLE);
        activity.rightImage.scrollTo(0, 0);
        activity.rightImage.setVisibility(View.INVISIBLE);
    }
}
