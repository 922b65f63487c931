package com.nd.android.pandareader.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Shared steps of the settings and shake-share tests. */
public final class SettingsTestSupport {
	private SettingsTestSupport() {
	}

	/** Hosted screens need the sandboxed-SDK check off before the first screen is built. */
	public static void sandboxFlagsOff() throws Exception {
		com.nd.android.pandareader.StartProgram.disableSandboxFlags();
	}

	/** The settings live in one object for the whole test run: tests that change them put back the defaults. */
	public static void resetSettings() {
		SettingManager.getInstance().resetToDefaults();
	}

	/** Runs the main looper, with the clock moved on, until threads have reported back. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static boolean await(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps item position of the first list of the dialog shown last. */
	public static void pickDialogItem(int position) {
		ListView list = find(latestDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, position, position);
		settle();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view showing exactly this text, or null. */
	public static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
