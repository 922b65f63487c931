package com.nd.android.pandareader.shakeshare;

import android.view.animation.Animation;

import org.w3c.dom.Element;

/**
 * A book somebody shared, as the server lists it: its download address (which is what identifies
 * it), name, who shared it, its size, how far away, and its cover. The shake page also keeps whether it is picked and its slide-in animation.
 */
public final class ShareInBook {
	private String bookId;
	private String name;
	private String userName;
	private String size;
	private String distance;
	private String coverUrl;
	private boolean selected;
	private Animation animation;

	/** Reads one data/item element of a shake-share reply. */
	static ShareInBook fromElement(Element item) {
		ShareInBook book = new ShareInBook();
		book.bookId = text(item, "url");
		book.name = text(item, "name");
		book.userName = text(item, "user");
		book.size = text(item, "size");
		book.distance = text(item, "distance");
		book.coverUrl = text(item, "cover");
		return book;
	}

	private static String text(Element item, String tag) {
		if (item.getElementsByTagName(tag).getLength() == 0) {
			return "";
		}
		return item.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	public final String getBookId() {
		return bookId;
	}

	public final String getName() {
		return name;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getSize() {
		return size;
	}

	public final String getDistance() {
		return distance;
	}

	public final String getCoverUrl() {
		return coverUrl;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final Animation getAnimation() {
		return animation;
	}

	public final void setAnimation(Animation animation) {
		this.animation = animation;
	}
}
