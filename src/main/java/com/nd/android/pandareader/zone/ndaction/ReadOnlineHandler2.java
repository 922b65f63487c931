/*
 * Drives the last steps of opening an online chapter for a ReadOnlineNdAction, reading the
 * action's shared fields rather than the message payload. Code 3 hides the waiting indicator. Code
 * 4 builds a payment entity and starts a pay check through ReadOnlinePaymentCallback. Codes 0 and
 * 2 take the downloaded chapter path and build an Intent for the image viewer or the text reader.
 * That Intent is posted to the action's resultHandler as message 2 or 3. Code 0 differs from 2
 * only in first hiding the waiting indicator.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareaderlib.util.Logger;

final class ReadOnlineHandler2 extends Handler
{
	final ReadOnlineNdAction readOnlineAction;
	
	ReadOnlineHandler2(final ReadOnlineNdAction ndAction)
	{
		readOnlineAction = ndAction;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		        case 3:
		            final Activity curActivity = readOnlineAction.getActivity();
		            if (curActivity != null && curActivity instanceof BaseActivity)
		            {
		                ((BaseActivity) curActivity).hideWaiting();
		            }
		            break;
		        // 进行付费解锁
		        case 4:
		            // The entity is built from the action's current chapterInfo, payParams and
		            // purchased, so these must be set before message 4 arrives.
		            final PaymentEntity paymentEntity = readOnlineAction.paymentFactory.toPaymentEntity(readOnlineAction.chapterInfo,
		                    readOnlineAction.payParams, readOnlineAction.purchased);
		            // The callback keeps this handler so that payment results reach
		            // readOnlineAction through it. setStatus runs before startPayCheck, so the
		            // action's payStatus is in place when the check begins.
		            final PaymentHandler paymentHandler = new ReadOnlinePaymentCallback(this,
		                    readOnlineAction.getActivity(), paymentEntity);
		            paymentHandler.setStatus(readOnlineAction.payStatus);
		            paymentHandler.startPayCheck();
		            break;
		        case 0:
		        case 2:
		            // Cases 0 and 2 share the code below. Code 0 is what
		            // ReadOnlinePaymentCallback.onPaymentSuccess sends to the action's readHandler
		            // right after it sets chapterPath.
		            if (msg.what == 0)
		            {
		                final Activity activity = readOnlineAction.getActivity();
		                if (activity != null && activity instanceof BaseActivity)
		                {
		                    ((BaseActivity) activity).hideWaiting();
		                }
		            }
		            // 取下载下来的章节路径，并生成阅读页面
		            final String path = readOnlineAction.chapterPath;
		            Logger.debug("..............path = " + path);
		            // Nothing is sent in three cases: a null chapterPath, a path ending in neither
		            // .gif nor .txt, or a readUrl type other than 0.
		            if (null != path)
		            {
		                Intent intent;
		                // chapterNode and chapterInfo are dereferenced here, so both must be
		                // non-null whenever chapterPath is set.
		                final String bookID = readOnlineAction.chapterNode.getBookId();
		                final String siteID = readOnlineAction.chapterNode.getSiteId();
		                final String chapterURL = readOnlineAction.chapterInfo.getUrl();
		                // 漫画.
	                    if (path.endsWith(".gif") && readOnlineAction.readUrl.getType() == 0)
	                    {
	                        intent = new Intent(readOnlineAction.getActivity(), VipImage.class);
	                        // 将地址放在extra中传递给viewer
	                        intent.putExtra("absolutePath", path);
	                        intent.putExtra("from", "chapteractivity");
	                        intent.putExtra("ro", true);
	                        intent.putExtra("chapterIndex", readOnlineAction.chapterIndex);
	                        intent.putExtra("siteID", siteID);
	                        intent.putExtra("bookID", bookID);
	                        intent.putExtra("siteFlag", 1);
	                        intent.putExtra("chapterURL", chapterURL);
	                        // The image viewer always gets readUrl's string form as
	                        // key_primeval_url and receives no favorite position extras.
	                        intent.putExtra("key_primeval_url", readOnlineAction.readUrl.toString());
	                        final Message message;
	                        // The reply code follows readUrl's favorite type. Type 1 gives 3 when
	                        // the current activity is a ROChapterActivity and 2 otherwise, type 2
	                        // always gives 3, and any other type gives 2. For example, a type 1
	                        // read started from a ROChapterActivity posts 3.
	                        if(readOnlineAction.readUrl.getFavoriteType() == 1) {
	                        	message = readOnlineAction.resultHandler.obtainMessage( readOnlineAction.getActivity() instanceof ROChapterActivity ? 3: 2 , intent);
	                        } else
	                        if (readOnlineAction.readUrl.getFavoriteType() == 2) {
	                            message = readOnlineAction.resultHandler.obtainMessage(3, intent);
	                        }
	                        else {
	                            message = readOnlineAction.resultHandler.obtainMessage(2, intent);
	                        }
	                        readOnlineAction.resultHandler.sendMessage(message);
	                    }
	                    // 文本.
	                    else if (path.endsWith(".txt") && readOnlineAction.readUrl.getType() == 0)
	                    {
	                        intent = new Intent(readOnlineAction.getActivity(), TextViewerActivity.class);
	                        // 将地址放在extra中传递给viewer
	                        intent.putExtra("absolutePath", path);
	                        intent.putExtra("ro", true);
	                        intent.putExtra("from", "chapteractivity");
	                        intent.putExtra("chapterIndex", readOnlineAction.chapterIndex);
	                        intent.putExtra("siteID", siteID);
	                        intent.putExtra("bookID", bookID);
	                        intent.putExtra("siteFlag", 1);

	                        // The payFor extra is added only for a pay chapter; for any other
	                        // chapter the extra is absent.
	                        if (readOnlineAction.isPayChapter)
	                            intent.putExtra("payFor", readOnlineAction.payFor);
	                        intent.putExtra("chapterURL", chapterURL);
	                        // With a favorite item, the position extras come from it, and its
	                        // class must match readUrl's favorite type. That is BookMark for 1,
	                        // FavoriteNoteItem for 2 and FavoriteRecord for any other type; a
	                        // mismatch makes the cast throw ClassCastException.
	                        if (readOnlineAction.favoriteItem != null)
	                        {
	                            if (readOnlineAction.readUrl.getFavoriteType() == 1)
	                            {
	                                BookMark bm = (BookMark) readOnlineAction.favoriteItem;
	                                intent.putExtra("key_primeval_url", bm.getUrl());
	                                intent.putExtra("location", bm.getLocation());
	                                intent.putExtra("sectOffset", bm.getSectOffset());
	                                intent.putExtra("actualOffset", bm.getActualOffset());
	                            }
	                            else if (readOnlineAction.readUrl.getFavoriteType() == 2)
	                            {
	                            	FavoriteNoteItem fnItem = (FavoriteNoteItem) readOnlineAction.favoriteItem;
                                    intent.putExtra("key_primeval_url", fnItem.getUrl());
	                                // For a note, page offset, page number and start position fill
	                                // location, sectOffset and actualOffset, in that order. The
	                                // start position is narrowed to int.
	                                intent.putExtra("location", fnItem.getPageOffset());
	                                intent.putExtra("sectOffset", fnItem.getPageNumber());
	                                intent.putExtra("actualOffset", (int) fnItem.getStartPosition());
	                            }
	                            else{
	                            	FavoriteRecord fRecord = (FavoriteRecord) readOnlineAction.favoriteItem;

                                    intent.putExtra("key_primeval_url", fRecord.getActionUrl());
	                                intent.putExtra("location", fRecord.getLocation());
	                                intent.putExtra("sectOffset", fRecord.getSectOffset());
	                                intent.putExtra("actualOffset", fRecord.getActualOffset());
	                            }

	                        }
	                        else
	                        {
                                // Without a favorite item, the reader gets readUrl as its URL and
                                // actualOffset 0, and location and sectOffset stay unset.
                                intent.putExtra("key_primeval_url", readOnlineAction.readUrl.toString());
	                            intent.putExtra("actualOffset", 0);
	                        }

	                        final Message message;
	                        // Same reply-code choice as in the image branch: favorite type and
	                        // current activity pick 2 or 3.
	                        if(readOnlineAction.readUrl.getFavoriteType() == 1) {
	                        	message = readOnlineAction.resultHandler.obtainMessage(readOnlineAction.getActivity() instanceof ROChapterActivity ? 3: 2, intent);
	                        } else
	                        if (readOnlineAction.readUrl.getFavoriteType() == 2) {
	                            message = readOnlineAction.resultHandler.obtainMessage(3, intent);
	                        }
	                        else {
	                            message = readOnlineAction.resultHandler.obtainMessage(2, intent);
	                        }
	                        readOnlineAction.resultHandler.sendMessage(message);
	                    }
		            }
		            break;
		}
	}
}
