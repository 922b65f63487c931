package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class ProgressCallback extends PageListener {
	public final void onSuccess(Object obj) {
		Integer integer = (Integer) obj;
		// 100 moves to the hidden or idle state by displayMode, but only when not busy. 10000 and
		// above open item value-10000, so 10003 opens item 3. Any other value sets the position.
		if (integer.intValue() == 100) {
			if (!activity.isBusy()) {
				if (activity.displayMode == 1)
					activity.onHidden();
				else if (activity.displayMode == 0)
					activity.onIdle();
			}
		} else if (integer.intValue() >= 10000)
			MagazineOnlineActivity.openItem(activity, activity.itemTable
					.getItem(integer.intValue() - 10000));
		else
			activity.onPositionSet(integer.intValue());
	}

	ProgressCallback(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
