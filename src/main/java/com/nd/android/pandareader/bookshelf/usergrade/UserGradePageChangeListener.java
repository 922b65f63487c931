/*
 * Keeps hintDot1 and hintDot2 in step with a position: a(int) selects hintDot1 at 0 and hintDot2
 * at 1, clearing the other dot each time. The remaining callbacks are empty.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

final class UserGradePageChangeListener implements nd.android.support.v4.view.aj {

	final UserGradeActivity activity;

	UserGradePageChangeListener(final UserGradeActivity act) {
		this.activity = act;
	}

	@Override
	public void a(final int position, final float positionOffset) {
	}

	@Override
	public void a(final int position) {
		switch (position) {
			case 0:
				if (activity.hintDot1 != null) {
					activity.hintDot1.setSelected(true);
				}
				if (activity.hintDot2 != null) {
					activity.hintDot2.setSelected(false);
				}
				break;
			case 1:
				if (activity.hintDot1 != null) {
					activity.hintDot1.setSelected(false);
				}
				if (activity.hintDot2 != null) {
					activity.hintDot2.setSelected(true);
				}
				break;
			// Positions other than 0 and 1 leave both dots as they are.
			default:
				break;
		}
	}

	@Override
	public void b(final int state) {
	}

}
