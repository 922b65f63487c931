/*
 * Copies every display setting of one saved scheme into the shared setting content on a worker
 * thread, then reloads the scheme list and posts message 0 to the update handler so the UI can
 * refresh.
 */
package com.nd.android.pandareader.setting;

/**
 * 应用选中的方案线程
 */
final class ApplySchemeThread extends Thread {
	final ApplySchemeClickListener clickListener;
	private final int position;

	ApplySchemeThread(ApplySchemeClickListener listener, int schemePosition) {
		clickListener = listener;
		position = schemePosition;
	}

	@Override
	public final void run() {
		// Type 1 means the scheme carries a background image path; any other type copies the
		// scheme's number as the background colour instead.
		int BackType = clickListener.manager.schemes[position].getType();
		// The scheme's directory name becomes the stored scheme name, which the list adapter later
		// compares to decide which radio button is checked.
		clickListener.manager.settingContent.setSchemeName(clickListener.manager.schemeDirs[position].getName());
		clickListener.manager.settingContent.setBackgroundMode(BackType);
		if(BackType == 1) {
			clickListener.manager.settingContent.setBackgroundImage(clickListener.manager.schemes[position].getBackgroundImage());
		}
		else {
			clickListener.manager.settingContent.setBackgroundColor(clickListener.manager.schemes[position].getNumber());
		}

		// The text colour is taken from the scheme's getOrientation value, with 0 as the second
		// argument.
		clickListener.manager.settingContent.setTextColor(clickListener.manager.schemes[position].getOrientation(), 0);
		clickListener.manager.settingContent.setFontSize(clickListener.manager.schemes[position].getFontSize());
		clickListener.manager.settingContent.setLineSpacing(clickListener.manager.schemes[position].getLineSpacing());
		clickListener.manager.settingContent.setParagraphDistance(clickListener.manager.schemes[position].getParagraphSpacing());
		clickListener.manager.settingContent.setCharSpacing(clickListener.manager.schemes[position].getCharSpacing());
		clickListener.manager.settingContent.setFontName(clickListener.manager.schemes[position].getFontName());
		clickListener.manager.settingContent.setIndent(clickListener.manager.schemes[position].getIndent());
		clickListener.manager.settingContent.setTextStyle(clickListener.manager.schemes[position].getTextStyle());
		// Reloading comes before the message is posted, so whatever the handler rebuilds reads the
		// freshly loaded arrays.
		clickListener.manager.loadSchemes();
		clickListener.manager.updateHandler.sendEmptyMessage(0);
	}
}
