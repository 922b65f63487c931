/*
 * Checks, under Robolectric, that the six-argument a(...) on AdMobAdapter answers through the
 * listener exactly once. It also checks that the no-argument a() succeeds once and then throws.
 */
package com.google.ads.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdapterTest {

	@Test
	public void aBannerRequestIsAnsweredThroughTheMediationListenerAndTheBannerIsDestroyedOnce() {
		final List<Object[]> calls = new ArrayList<Object[]>();
		// A dynamic proxy implements the listener and records the argument array of every call it
		// receives, so the test can count the calls and inspect what they carried.
		MediationBannerListener listener = (MediationBannerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{MediationBannerListener.class}, (p, m, a) -> calls.add(a));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdMobAdapterServerParameters parameters = new AdMobAdapterServerParameters();
		parameters.a = "unit";
		AdMobAdapter adapter = new AdMobAdapter();
		adapter.a(listener, activity, parameters, AdSize.b, new MediationAdRequest(null, null, null, null, false), null);

		assertNotNull(adapter.d());
		assertEquals(1, calls.size());
		assertEquals(adapter, calls.get(0)[0]);
		// The single recorded call must carry the adapter itself and the NO_FILL error code.
		assertEquals(AdRequest.ErrorCode.NO_FILL, calls.get(0)[1]);
		adapter.a();
		assertNull(adapter.d());
		// A second no-argument a() must throw IllegalStateException; if it returns normally, the
		// AssertionError fails the test.
		try {
			adapter.a();
			throw new AssertionError("destroyed twice");
		} catch (IllegalStateException expected) {
			// already destroyed
		}
	}
}
