package com.nd.android.pandareader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void aCancelledShareIsToldAndTheEntryCloses() {
		Intent reply = new Intent();
		reply.putExtra("_wxapi_command_type", 2);
		reply.putExtra("_wxapi_baseresp_errcode", -2);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.weixin_errcode_cancel),
				ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}
}
