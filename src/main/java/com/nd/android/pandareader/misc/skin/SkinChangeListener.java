/*
 * Callback called after a shake switches the skin; the detector passes true.
 */
package com.nd.android.pandareader.misc.skin;

public interface SkinChangeListener {

    void onSkinChanged(boolean changed);
}
