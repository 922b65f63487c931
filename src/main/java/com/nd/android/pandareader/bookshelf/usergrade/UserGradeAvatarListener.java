/*
 * Takes a downloaded avatar drawable, rescales its bitmap to the activity's portraitWidth by
 * portraitHeight, and sets it as the left compound drawable of the given TextView with 10 dp of
 * padding.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.PersonalHelper.OnPullDrawableListener;

/**
 * 头像需调整尺寸
 * 
 */
final class UserGradeAvatarListener implements OnPullDrawableListener {
	
	private final TextView avatarView;
	final UserGradeActivity activity;

	UserGradeAvatarListener(final UserGradeActivity activity, final TextView avatarView) {
		this.activity = activity;
		this.avatarView = avatarView;
	}

	@Override
	public void onPulled(final int type, final Drawable drawable, final String message) {
		// A null view or drawable leaves the current avatar in place.
		if (avatarView == null || drawable == null) {
			return;
		}

		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException
		// here.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		bitmap = Bitmap.createScaledBitmap(bitmap, activity.portraitWidth, activity.portraitHeight, true);

		final BitmapDrawable newDrawable = new BitmapDrawable(activity.getResources(), bitmap);
		avatarView.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null);
		avatarView.setCompoundDrawablePadding(AppUtils.dipToPx(10.0f));
	}

}
