/*
 * A dialog whose text and single button depend on whether the book's shop id is set. With an id,
 * it names the book and the button opens its shop page. Without one, it shows the summary (or the
 * page text when the summary is empty), and the button sends both to the server on a worker
 * thread. A match is stored in BookDatabase under the file path and in the activity's bookId, and
 * the dialog then switches to the known view; the setters must run before show().
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdBookInfoData;
import com.nd.netprotocol.NdDataHelper;

/**
 * Identifies a local book with the shop: a book known already (an id) is named and can be opened
 * in the shop; otherwise the titles of its first chapters and the page on screen are sent, and the
 * shop's answer links the file to its book.
 */
final class AppraiseDialog extends Dialog {
	final TextViewerActivity activity;
	private String bookId;
	private String bookName;
	/**
	 * Stays -1 until it is set or the server answers; showKnown picks the book URL for 8 and the
	 * novel URL for any other value.
	 */
	private int resType = -1;
	private String filePath;
	/**
	 * The setters keep this non-null, so show() and submit() can call length() and send it as it
	 * is.
	 */
	private String summary = "";
	private String pageText = "";
	private final TextView message;
	private final Button action;

	AppraiseDialog(TextViewerActivity activity) {
		super(activity);
		this.activity = activity;
		setTitle(R.string.appraise_title);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(activity);
		message.setPadding(20, 20, 20, 20);
		action = new Button(activity);
		layout.addView(message);
		layout.addView(action);
		setContentView(layout);
		// However the dialog closes, touch goes back to the text view and the activity's reference
		// to this dialog is cleared.
		setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface dialog) {
				if (AppraiseDialog.this.activity.textDraw != null) {
					AppraiseDialog.this.activity.textDraw.setTouchEnabled(true);
				}
				TextViewerActivity.clearAppraiseDialog(AppraiseDialog.this.activity);
			}
		});
	}

	final void setBookId(String bookId) {
		this.bookId = bookId;
	}

	final void setBookName(String bookName) {
		this.bookName = bookName;
	}

	final void setResType(int resType) {
		this.resType = resType;
	}

	final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	final void setSummary(String summary) {
		this.summary = summary == null ? "" : summary;
	}

	final void setPageText(String pageText) {
		this.pageText = pageText == null ? "" : pageText;
	}

	@Override
	public void show() {
		// An empty id counts as unknown, the same as null.
		if (bookId != null && bookId.length() > 0) {
			showKnown();
		} else {
			message.setText(summary.length() > 0 ? summary : pageText);
			action.setText(R.string.appraise_submit);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
		}
		super.show();
	}

	private void showKnown() {
		// Falls back to the id when the name is null.
		message.setText(activity.getString(R.string.appraise_found, bookName == null ? bookId : bookName));
		action.setText(R.string.appraise_open);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				String url = (resType == 8 ? com.nd.android.pandareader.AppConfig.bookUrl : com.nd.android.pandareader.AppConfig.novelUrl)
						+ "&id=" + bookId;
				AppUtils.openUrl(activity, url);
			}
		});
	}

	private void submit() {
		// Disabled so a second tap cannot send a second request while one runs; it is enabled
		// again on the UI thread whatever the answer is.
		action.setEnabled(false);
		new Thread("appraise") {
			@Override
			public void run() {
				final NdBookInfoData data = NdDataHelper.appraiseBookInfo(null, summary, pageText);
				// The answer is handled on the UI thread because it changes the views.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						action.setEnabled(true);
						// A match needs an answer with result state 10000 and a non-empty id; a
						// null answer shows the network error, and any other answer shows the
						// not-found text.
						if (data != null && data.resultState == 10000 && data.bookId != null && data.bookId.length() > 0) {
							bookId = data.bookId;
							bookName = data.bookName;
							resType = data.resType;
							save();
							// Setting the activity's bookId makes AutoPageHandler.shopBook use
							// this id ahead of the URL or the stored link.
							activity.bookId = bookId;
							showKnown();
						} else {
							message.setText(data == null ? R.string.network_error : R.string.appraise_not_found);
						}
					}
				});
			}
		}.start();
	}

	/** Keeps the link of the file to the shop's book (see NdDataHelper.getAppraisedInfo). */
	private void save() {
		// Without a file path there is no key to store under, so nothing is saved.
		if (filePath == null) {
			return;
		}
		BookDatabase db = new BookDatabase(ApplicationInit.appContext);
		try {
			db.open();
			if (db.database != null) {
				ContentValues values = new ContentValues();
				values.put("filePath", filePath);
				values.put("bookId", bookId);
				values.put("bookName", bookName);
				values.put("resType", resType);
				// filePath is the table's primary key, so with CONFLICT_REPLACE a file appraised
				// again overwrites its old row; when open fails, database stays null and nothing
				// is written.
				db.database.insertWithOnConflict("AppraisedInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} finally {
			db.close();
		}
	}
}
