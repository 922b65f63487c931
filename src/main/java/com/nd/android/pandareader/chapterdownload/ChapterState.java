/*
 * Result of one chapter load as filled in by ChapterDownloader: a status code, the local file path
 * and source URL when ready, the price, and an optional dialog the caller should show.
 * purchaseRequired is set only when the returned dialog is the purchase hint. Status 6 means the
 * file is ready and 7 that the chapter was not found.
 */
package com.nd.android.pandareader.chapterdownload;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;

public final class ChapterState {
	private int price;
	private DialogBuilder dialog;
	private String message;
	private int status;
	private String localPath;
	private String url;
	private ChapterItemData chapter;
	public boolean purchaseRequired = false;
	
	public final DialogBuilder getDialog() {
		return dialog;
	}
	public final void setStatus(int temp) {
		this.status = temp;
	}
	public final void setDialog(DialogBuilder temp) {
		this.dialog = temp;
	}
	public final void setChapter(ChapterItemData temp) {this.chapter = temp;}
	
	public final void setMessage(String temp) {this.message = temp;}
	public final String getLocalPath() {
		return this.localPath;
	}
	public final void setPrice(int temp) {this.price = temp;}
	public final void setLocalPath(String temp) {this.localPath = temp;}
	
	public final int getStatus() {return this.status;}
	public final void setUrl(String temp) {
		this.url = temp;
	}
	public final int getPrice() {return price;}
	public final String getUrl() {return url;}
}
