/*
 * Robolectric tests that start the home activity with a launcher intent and drive it through the
 * Android key and click paths: the startup shelf tab and side menu, the first-run menu hint, the
 * share entry's sign-in round trip, and the exit dialog on BACK. Each test builds its activity
 * through start(), which also lets delayed startup work run. The tests share static state through
 * SessionManager's signed-in user and GuideTestSupport's seen flags. A test sets that state before
 * start() and clears the user again before it ends.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.guide.GuideTestSupport;
import com.nd.android.pandareader.common.guide.GuideType;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class PandareaderTest {

	/**
	 * Runs before every test, so each activity built below starts with StartProgram's sandbox
	 * flags already off.
	 */
	@Before
	public void sandboxFlagsOff() throws Exception {
		com.nd.android.pandareader.StartProgram.disableSandboxFlags();
	}

	private Pandareader start() {
		// setup() runs create, start and resume in order, so the tab host and its first embedded
		// screen exist on return.
		Pandareader home = Robolectric.buildActivity(Pandareader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Robolectric's main looper is paused, so posted work waits until asked; advancing the
		// clock one second runs everything posted with a delay up to that long, such as hiding the
		// loading view checked below.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// no wait: the shelf's resume lock (AppUtils.lockFor) holds its drag gestures, not MENU
		return home;
	}

	@Test
	public void startShowsTheShelfTabAndTheSideMenuOpensItsEntries() {
		Pandareader home = start();
		assertEquals(android.view.View.GONE, home.findViewById(R.id.loading).getVisibility());
		TabGroup tabs = (TabGroup) home.findViewById(R.id.tab_group);
		// The tab group is expected to hold four tabs, with the shelf as the current embedded
		// screen.
		assertEquals(4, tabs.getTabCount());
		assertTrue(home.getCurrentActivity() instanceof BookShelfActivity);

		// Only a key-down is sent, which is enough to toggle the menu; idling the looper lets the
		// opening run before the check.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isMenuOpen());
		ListView menu = (ListView) home.findViewById(R.id.list_menu);
		// Position 0 must be the local-file entry, so clicking position 0 with a null view should
		// start the file browser.
		assertEquals(home.getString(R.string.localfile), home.getMenuTitles()[0]);
		menu.performItemClick(null, 0, 0);
		// The start is read from the home activity's shadow, because that is where the test
		// expects the launch to be recorded.
		Intent started = shadowOf((android.app.Activity) home).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(FileBrowser.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theMenuHintPointsAtTheShareAndWifiRows() {
		// Marks the menu guide as not yet seen, so opening the menu shows its hint instead of
		// skipping it.
		GuideTestSupport.unseen(GuideType.menu);
		Pandareader home = start();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		// The hint's view is expected to hold exactly two children, one for each highlighted row
		// named in the test.
		assertEquals(2, ((ViewGroup) GuideTestSupport.shown(GuideType.menu)).getChildCount());
	}

	@Test
	public void theShareItemOpensShakeShareOnceSignedIn() {
		// With no user signed in, the share entry must ask for a login before doing anything else.
		SessionManager.setUser(null, null);
		Pandareader home = start();
		// Entry 3 is the share item; it should start the login screen for a result with request
		// code 122.
		home.openMenuItem(3);
		ShadowActivity.IntentForResult login = shadowOf((android.app.Activity) home).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(122, login.requestCode);

		// Sign in first, so that delivering the login result finds a user and goes on to open
		// shake-share.
		SessionManager.setUser("reader", new LoginParam());
		// onActivityResult is called reflectively on the embedded current screen with request 122
		// and result -1, Activity.RESULT_OK, as if the login screen had returned successfully.
		ReflectionHelpers.callInstanceMethod(home.getCurrentActivity(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 122), ReflectionHelpers.ClassParameter.from(int.class, -1),
				ReflectionHelpers.ClassParameter.from(Intent.class, null));
		Intent shake = shadowOf((android.app.Activity) home).getNextStartedActivity();
		// The user is cleared before the assertion, so a failing check cannot leave a signed-in
		// user behind for later tests.
		SessionManager.setUser(null, null);
		assertEquals(ShakeShareGroup.class.getName(), shake.getComponent().getClassName());
	}

	@Test
	public void backOnTheShelfAsksAndExitFinishesTheProgram() {
		Pandareader home = start();
		// BACK on the shelf must open a confirmation dialog rather than finish at once.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		// The OK button is found by its visible text anywhere in the dialog's view tree, so the
		// test does not depend on button ids.
		clickText(dialog.getWindow().getDecorView(), home.getString(R.string.OK));
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming must finish the current embedded screen.
		assertTrue(home.getCurrentActivity().isFinishing());
	}

	/**
	 * Depth-first search that clicks the first TextView, which includes buttons, whose text equals
	 * the given string and returns performClick's result. contentEquals compares a styled
	 * CharSequence by its characters. If that click reports false, the parent loop goes on to
	 * later siblings.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// Nothing matched in this subtree; the exit test ignores the return value and relies on
		// the finishing check instead.
		return false;
	}
}
