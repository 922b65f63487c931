/*
 * Keeps up to 50 ReadPosition entries for back and forward moves. index counts entries up to the
 * current one, so pages.get(index - 1) is the current page.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.LinkedList;

public final class PageHistory {
	private LinkedList pages;

	private int index;

	private boolean dirty;

	public PageHistory() {
		pages = null;
		index = 0;
		dirty = false;
		pages = new LinkedList();
	}

	/**
	 * For example, with entries A, B, C and index 3, index becomes 2 and B is returned. At index 1
	 * it returns null.
	 */
	public final ReadPosition getPrevPage() {
		if (pages.size() > 1 && index > 1)
			return (ReadPosition) pages.get(--index - 1);
		return null;
	}

	public final synchronized void addPage(ReadPosition obj) {
		if (pages.size() < 50) {
			index++;
			pages.add(obj);
			dirty = true;
		} else {
			pages.remove();
			pages.add(obj);
			dirty = true;
		}
	}

	public final ReadPosition getNextPage() {
		int i = pages.size();
		if (i > 1 && index < i)
			return (ReadPosition) pages.get(++index - 1);
		else
			return null;
	}

	/**
	 * Moves the cursor to the end first, so the new page always follows every existing entry.
	 */
	public final void pushPage(ReadPosition obj) {
		index = pages.size();
		addPage(obj);
	}

	public final boolean canGoBack() {
		int i = pages.size();
		return i > 1 && index > 1 && index <= i;
	}

	public final boolean canGoForward() {
		int i = pages.size();
		return i > 1 && index > 0 && index < i;
	}

	public final boolean isEmpty() {
		return pages.isEmpty();
	}

	public final void clear() {
		pages.clear();
		index = 0;
	}
}
