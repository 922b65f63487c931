/*
 * Download callback for the VIP level icon. It puts whatever drawable arrived on vipIcon, even
 * null. When an image did arrive, it stores the image's intrinsic width in spareInt and sends
 * message 1000 to the activity's handler, as LayoutWidthListener does after storing the name panel
 * width.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.zone.personal.PersonalHelper;

final class VipIconPullListener implements PersonalHelper.OnPullDrawableListener {
    final UserGradePullListener pullListener;

    VipIconPullListener(UserGradePullListener userGradePullListener) {
        this.pullListener = userGradePullListener;
    }

    @Override
    public final void onPulled(int i, Drawable drawable, String str) {
        if (this.pullListener.activity.vipIcon != null) {
            this.pullListener.activity.vipIcon.setImageDrawable(drawable);
        }
        if (drawable != null) {
            this.pullListener.activity.spareInt = drawable.getIntrinsicWidth();
            if (this.pullListener.activity.handler != null) {
                this.pullListener.activity.handler.sendEmptyMessage(1000);
            }
        }
    }
}
