/*
 * Background thread that calls ReadOnlineNdAction.loadChapter once, with the chapter parameters,
 * book, chapter index and load listener captured at construction. Loading therefore runs off the
 * caller's thread, and any results have to come back through the listener or the action's own
 * handlers.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareaderlib.core.loader.LoadListener;

final class ReadOnlineLoadThread extends Thread
{
	final ReadOnlineNdAction readOnlineAction;
	private final NdActionHandler pageListener;
	private final ActionParser chapterInfo;
	private final Book book;
	private final int chapterIndex;
	private final LoadListener loadListener;
	
	ReadOnlineLoadThread(
			final ReadOnlineNdAction ndAction,
			final NdActionHandler l, 
			final ActionParser params, 
			final Book b, 
			final int index, 
			final LoadListener loaderListener)
	{
		readOnlineAction = ndAction;
		pageListener = l;
		chapterInfo = params;
		book = b;
		chapterIndex = index;
		loadListener = loaderListener;
	}
	
	@Override
	public final void run()
	{
		readOnlineAction.loadChapter(chapterInfo, book, chapterIndex, loadListener);
	}
}
