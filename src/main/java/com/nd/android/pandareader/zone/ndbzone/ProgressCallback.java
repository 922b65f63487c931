package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;

final class ProgressCallback extends PageListener {
	public final void onSuccess(Object obj) {
		// The ad page reports itself, not a code.
		if (!(obj instanceof Integer))
			return;
		Integer integer = (Integer) obj;
		// 100 (a tap) hides the menu when it shows and shows it otherwise, but only while nothing
		// loads. 10000 and above follow hot spot value-10000 of the page, so 10003 follows hot
		// spot 3. Any other value goes to that page.
		if (integer.intValue() == 100) {
			if (!activity.isWaiting()) {
				if (activity.getMenuMode() == 1)
					activity.hideMenu();
				else if (activity.getMenuMode() == 0)
					activity.showMenu();
			}
		} else if (integer.intValue() >= 10000)
			activity.handleAction(activity.navigator
					.getAction(integer.intValue() - 10000));
		else
			activity.gotoPage(integer.intValue());
	}

	ProgressCallback(MagazineOnlineActivity activity) {
		this.activity = activity;
	}

	final MagazineOnlineActivity activity;
}
