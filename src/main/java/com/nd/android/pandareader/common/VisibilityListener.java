/*
 * Notified by BrightnessController each time show() or hide() gets past its guard.
 */
package com.nd.android.pandareader.common;

public interface VisibilityListener {
    void onHide();

    void onShow();
}
