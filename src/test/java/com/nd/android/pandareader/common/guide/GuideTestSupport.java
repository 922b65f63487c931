package com.nd.android.pandareader.common.guide;

import android.view.View;

/**
 * The one-time hints keep whether they were seen, and the hint on screen, in static fields that
 * outlive a test: tests of a screen behind a hint start as a user who has seen it, and a test of
 * a hint starts with it unseen.
 */
public final class GuideTestSupport {
	private GuideTestSupport() {
	}

	/** The hint counts as seen and is not on screen. */
	public static void seen(GuideType type) {
		setState(type, 1);
	}

	/** The hint shows at its next chance (the preferences of a test start empty). */
	public static void unseen(GuideType type) {
		setState(type, -1);
	}

	/** The content of the hint on screen, or null. */
	public static View shown(GuideType type) {
		ActiveWizard wizard = (ActiveWizard) WizardManager.activeWizards.get(type);
		return wizard == null || wizard.window == null ? null : wizard.window.getContentView();
	}

	private static void setState(GuideType type, int state) {
		WizardManager.activeWizards.remove(type);
		if (type == GuideType.menu) {
			WizardManager.menuWizardState = state;
		} else if (type == GuideType.text_viewer) {
			WizardManager.textViewerLrWizardState = state;
			WizardManager.textViewerUdWizardState = state;
		} else {
			throw new IllegalArgumentException(type.name());
		}
	}
}
