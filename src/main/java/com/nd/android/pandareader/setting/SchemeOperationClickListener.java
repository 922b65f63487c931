/*
 * Handles a choice in the long-press operations dialog for one scheme row. Choice 0 copies every
 * display setting of the scheme into the shared setting content on the calling thread, then shows
 * the waiting indicator, starts a thread that posts message 0 to the update handler, and finishes
 * the manager. Any other choice hands the row to DeleteSchemeThread and dismisses the dialog.
 */
package com.nd.android.pandareader.setting;

import android.content.DialogInterface;

/**
 * 方案操作的响应方法
 */
final class SchemeOperationClickListener implements DialogInterface.OnClickListener {
	final SchemeItemLongClickListener itemListener;
	private final int position;

	SchemeOperationClickListener(SchemeItemLongClickListener listener, int schemePosition) {
		itemListener = listener;
		position = schemePosition;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the index of the chosen entry in the scheme_operation array; only 0 is handled
		// separately, so every other index deletes.
		if(which == 0) {
			int BackType = itemListener.manager.schemes[position].getType();
			itemListener.manager.settingContent.setSchemeName(itemListener.manager.schemeDirs[position].getName());
			itemListener.manager.settingContent.setBackgroundMode(BackType);
			// Type 1 stores the background image path; other types store the scheme's number as
			// the background colour.
			if(BackType == 1) {
				itemListener.manager.settingContent.setBackgroundImage(itemListener.manager.schemes[position].getBackgroundImage());
			}else {
				itemListener.manager.settingContent.setBackgroundColor(itemListener.manager.schemes[position].getNumber());
			}

			// Text colour comes from getOrientation with 0 as the second argument, the same
			// mapping the apply thread uses.
			itemListener.manager.settingContent.setTextColor(itemListener.manager.schemes[position].getOrientation(), 0);
			itemListener.manager.settingContent.setFontSize(itemListener.manager.schemes[position].getFontSize());
			itemListener.manager.settingContent.setLineSpacing(itemListener.manager.schemes[position].getLineSpacing());
			itemListener.manager.settingContent.setParagraphDistance(itemListener.manager.schemes[position].getParagraphSpacing());
			itemListener.manager.settingContent.setCharSpacing(itemListener.manager.schemes[position].getCharSpacing());
			itemListener.manager.settingContent.setFontName(itemListener.manager.schemes[position].getFontName());
			itemListener.manager.settingContent.setIndent(itemListener.manager.schemes[position].getIndent());
			itemListener.manager.settingContent.setTextStyle(itemListener.manager.schemes[position].getTextStyle());
			itemListener.manager.showWaiting(0);
			new ApplyDoneThread(this).start();
			// The settings are already written before finish is called, so closing the manager
			// does not wait for the thread's message.
			itemListener.manager.finish();
		}else {
			itemListener.manager.showWaiting(0);
			new DeleteSchemeThread(this, position).start();
			// The dialog is dismissed right after the delete thread starts; the thread reports the
			// result itself with message 1 or 0.
			itemListener.manager.schemeDialog.dismiss();
		}

	}
}
