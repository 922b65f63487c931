/*
 * Decides whether a book file is one of the app's bundled default books that the user has not yet
 * opened or favorited. A book is identified by a key made from its id and type. That key is
 * matched against the default_books_tag string array, then checked against a boolean flag in the
 * "setting" preferences (set by the synopsis OK button), and finally against the favorites
 * database.
 */
package com.nd.android.pandareader.bookshelf.synopsis;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.common.BookParser;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;

public final class BookSynopsisHelper {
	/**
	 * Joins id and type with an underscore, e.g. id "123" and type "5" give "123_5"; a null book
	 * gives null.
	 */
	public static String getBookKey(BookInfo bookInfo) {
		return (null != bookInfo)? String.format("%1$s_%2$s", bookInfo.getId(), bookInfo.getType()) : null;
	}

	/**
	 * True only when the file exists, is supported, loads, matches a default key, has no flag set
	 * and is not a favorite; a load failure shows the file name as a toast and returns false.
	 */
	public static boolean isDefaultBookUnread(File bookFile) {
		boolean bol = false;
		if( null != bookFile && bookFile.exists() && BookInfoLoader.isSupported(bookFile.getName())){
			BookInfo bookInfo = BookInfoLoader.load(bookFile.getAbsolutePath());
			if( null != bookInfo ){
				if( null != bookInfo ){
					String key = BookSynopsisHelper.getBookKey(bookInfo);
					if( !TextUtils.isEmpty(key) ){
						String[] readKeys = ApplicationInit.appContext.getResources().getStringArray(R.array.default_books_tag);
						for (String defKey:readKeys) {
							if( defKey.equals(key) ){
								bol = true;
								SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
								if( sp.getBoolean(key, false) ){
									bol = false;
								}else{
									if( hasFavorite(bookInfo) ){
										bol = false;
									}
								}
								break;
							}
						}
					}
				}
			}else{
				ToastUtil.show(bookFile.getName());
			}
		}
		return bol;
	}

	//判断是否已收藏。
	private static boolean hasFavorite(BookInfo book){
		boolean has = false;
		if(null != book){
			// Resolves the book's action URL to a Book; only preload counts 5 and 8 run a query,
			// and any other value leaves the cursor null and the result false.
			Book nbook = BookParser.parseBook(ActionParser.parse(book.getUrl(), null).getUrl());
			Cursor cursor = null;
			FavoriteDao dao = null;
			try {
				dao = new FavoriteDao();
				dao.open();

				if (nbook.getPreloadCount() == 5){
					String bookId = nbook.getBookId();
					nbook.getSiteId();
					cursor = dao.queryBookById(bookId);
				} else if (nbook.getPreloadCount() == 8){
					cursor = dao.query(nbook.getBookId(), 2);
				}

				if (cursor != null && cursor.getCount() > 0) {
					has = true;
				}
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				// Closing in finally releases the cursor and the database even when a query
				// throws; in that case the error is logged and false is returned.
				if (cursor != null) {
					cursor.close();
				}

				if (dao != null) {
					dao.close();
				}
			}
		}
		return has;
	}
}
