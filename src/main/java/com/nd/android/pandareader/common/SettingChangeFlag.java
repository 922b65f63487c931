package com.nd.android.pandareader.common;

/**
 * Set when the reading settings changed while the reader was away and the reader has laid its
 * pages out again; cleared by whoever acts on it next.
 */
public final class SettingChangeFlag {
	private static volatile boolean changed;

	private SettingChangeFlag() {
	}

	public static void set(boolean value) {
		changed = value;
	}

	public static boolean isSet() {
		return changed;
	}
}
