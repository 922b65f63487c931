/*
 * Callback for a background avatar download. When an image arrives, it scales it to the activity's
 * avatarWidth by avatarHeight, rounds its corners with DrawableUtil and shows it in avatarView. It
 * reaches the activity through the UserGradePullListener that created it.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.zone.personal.PersonalHelper;

final class AvatarPullListener implements PersonalHelper.OnPullDrawableListener {
    final UserGradePullListener pullListener;

    AvatarPullListener(UserGradePullListener userGradePullListener) {
        this.pullListener = userGradePullListener;
    }

    @Override
    public final void onPulled(int i, Drawable drawable, String str) {
        // If the view is gone or no image came back, the current picture is kept.
        if (this.pullListener.activity.avatarView == null || drawable == null) {
            return;
        }
        // The cast needs a BitmapDrawable. Scaling is filtered (true) before the corners are
        // rounded at the same size.
        Bitmap bitmap = DrawableUtil.toRoundCorner(Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), this.pullListener.activity.avatarWidth, this.pullListener.activity.avatarHeight, true), this.pullListener.activity.avatarWidth, this.pullListener.activity.avatarHeight);
        this.pullListener.activity.avatarView.setImageBitmap(bitmap);
    }
}
