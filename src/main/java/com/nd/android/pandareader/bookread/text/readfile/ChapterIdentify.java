/*
 * Shows the chapters found in a text book and returns the one the user picks. onCreate reads the
 * book path and chapter name, then checks the split-state table. If a finished split (state 1) is
 * stored, those chapters are listed. Otherwise a ChapterSplitter runs on a SplitTask and reports
 * to splitHandler on the main looper, which saves the result and then lists it. onDestroy cancels
 * a split that is still running.
 */
package com.nd.android.pandareader.bookread.text.readfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.common.db.ChapterSplitStateDb;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.book.SplitTask;
import com.nd.android.pandareaderlib.chapter.split.ChapterSplitter;
import com.nd.android.pandareaderlib.chapter.split.SplitChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters the smart split found in a text book ("absolutePath", "chapterName"). The list
 * comes from the stored split when there is a finished one, else the file is split now. Choosing
 * a chapter returns result 45 with its "location" and "sectOffset".
 */
public class ChapterIdentify extends Activity {
	public static final int RESULT_JUMP = 45;

	private final ChapterSplitStateDb db = new ChapterSplitStateDb();
	private String path;
	private String chapterName;
	private TextView status;
	private ListView list;
	private List<SplitChapter> chapters = new ArrayList<SplitChapter>();
	private SplitTask task;

	/**
	 * A progress message puts msg.arg1 in the status line. A done message carries the chapter list
	 * in msg.obj; it is stored with state 1 and its count before it is shown. Any other message
	 * shows the failure text.
	 */
	private final Handler splitHandler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == ChapterSplitter.MSG_PROGRESS) {
				status.setText(getString(R.string.chapter_split_progress, msg.arg1));
			} else if (msg.what == ChapterSplitter.MSG_DONE) {
				List<SplitChapter> found = (List<SplitChapter>) msg.obj;
				db.open(ChapterIdentify.this);
				try {
					db.saveChapters(path, chapterName, found);
					db.updateState(path, chapterName, 1, found.size());
				} finally {
					db.close();
				}
				show(found);
			} else {
				status.setText(R.string.chapter_split_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		path = extras.getString("absolutePath");
		chapterName = extras.getString("chapterName");
		android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		status = new TextView(this);
		list = new ListView(this);
		layout.addView(status);
		layout.addView(list);
		setContentView(layout);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes chapters, which show() set to the same list it gave the
				// adapter, so each row maps to its chapter.
				SplitChapter chapter = chapters.get(position);
				Intent data = new Intent();
				data.putExtra("location", chapter.location);
				data.putExtra("sectOffset", chapter.sectOffset);
				// actualOffset is the sum cast to int: location 1200 and sectOffset 35 give 1235.
				data.putExtra("actualOffset", (int) (chapter.location + chapter.sectOffset));
				setResult(RESULT_JUMP, data);
				finish();
			}
		});
		// stored stays null unless the state is 1, so any other state starts a fresh split.
		List<SplitChapter> stored = null;
		db.open(this);
		try {
			if (db.queryState(path, chapterName) == 1) {
				stored = db.queryChapters(path, chapterName);
			}
		} finally {
			db.close();
		}
		if (stored != null) {
			show(stored);
		} else {
			status.setText(getString(R.string.chapter_split_progress, 0));
			// Only the first char of each chapter_ch entry is passed to the splitter.
			String[] names = getResources().getStringArray(R.array.chapter_ch);
			char[] chars = new char[names.length];
			for (int i = 0; i < names.length; i++) {
				chars[i] = names[i].charAt(0);
			}
			ChapterSplitter splitter = new ChapterSplitter(path, chars);
			splitter.setHandler(splitHandler);
			task = new SplitTask(splitter);
			task.start();
		}
	}

	/**
	 * chapters is replaced before the adapter is set, so clicks index the list on screen. An empty
	 * list shows the "none" text; otherwise the count is shown.
	 */
	private void show(List<SplitChapter> found) {
		chapters = found;
		status.setText(found.isEmpty() ? getString(R.string.chapter_split_none) : getString(R.string.chapter_split_count, found.size()));
		list.setAdapter(new ArrayAdapter<SplitChapter>(this, android.R.layout.simple_list_item_1, found));
	}

	@Override
	protected void onDestroy() {
		// task is null when the stored list was used, so only a split started here is cancelled.
		if (task != null) {
			task.cancel();
		}
		super.onDestroy();
	}
}
