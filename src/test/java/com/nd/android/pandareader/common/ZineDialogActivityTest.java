/*
 * ZineDialogActivity shows an AlertDialog with the dialogContent text. Pressing the positive
 * button finishes it with RESULT_OK and returns the lastVersionUrl extra unchanged.
 */
package com.nd.android.pandareader.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ZineDialogActivityTest {

	@Test
	public void yesReturnsTheNewVersionsAddress() {
		Intent intent = new Intent();
		intent.putExtra("dialogContent", "A new version is out");
		intent.putExtra("lastVersionUrl", "http://version-service.example/reader.apk");
		ZineDialogActivity activity = Robolectric.buildActivity(ZineDialogActivity.class, intent).setup().get();
		// The dialog is taken as the most recently shown one, since the activity does not expose
		// it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the result code and intent are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("http://version-service.example/reader.apk",
				shadowOf(activity).getResultIntent().getStringExtra("lastVersionUrl"));
	}
}
