/*
 * Checks the first-run shelf guide from start to finish. The guide has to be needed before it
 * opens, its start button has to carry the guide_start label, and a click has to finish the
 * activity. Once the activity has paused, the guide is no longer needed.
 */
package com.nd.android.pandareader.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShelfGuideActivityTest {

	/**
	 * Depth-first search that returns the first Button in child order, or null if there is none.
	 * The guide's layout is searched this way so the test does not depend on a view id.
	 */
	private static Button findButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void theStartButtonIsLabelledAndClosesTheGuideForThisVersion() {
		// The preferences of a test start empty, so the guide is needed before anything has run.
		assertTrue(ShelfGuidePrefs.getInstance().needsGuide());
		ActivityController<ShelfGuideActivity> controller = Robolectric.buildActivity(ShelfGuideActivity.class).setup();
		ShelfGuideActivity guide = controller.get();
		Button start = findButton(guide.getWindow().getDecorView());
		assertEquals(guide.getString(R.string.guide_start), start.getText().toString());
		start.performClick();
		assertTrue(guide.isFinishing());
		// The finished activity is paused before the check, so what is checked is the state after
		// the activity has gone through its pause step.
		controller.pause();
		assertFalse(ShelfGuidePrefs.getInstance().needsGuide());
	}
}
