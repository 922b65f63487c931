package com.nd.android.pandareader.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The reading history: newest first, a record opens its book where reading stopped. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File record(String name, long readTime, long location) throws Exception {
		File book = temp.newFile(name);
		FavoriteRecord record = new FavoriteRecord();
		record.setFilePath(book.getAbsolutePath());
		record.setBookName(name);
		record.setReadTime(readTime);
		record.setLocation(location);
		FavoriteDao dao = new FavoriteDao();
		dao.open();
		dao.insert(record);
		dao.close();
		return book;
	}

	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	@Test
	public void historyListsNewestFirstOpensAtThePlaceAndDeletes() throws Exception {
		File older = record("older.txt", 1000L, 10L);
		File newer = record("newer.txt", 2000L, 345L);
		FavoritesActivity history = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("newer.txt", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(newer.getAbsolutePath(), opened.getStringExtra("absolutePath"));
		assertEquals(345L, opened.getLongExtra("location", 0));

		// Long press, "Delete", confirm.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		AlertDialog operations = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = findList(operations.getWindow().getDecorView());
		choices.performItemClick(null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(newer.getAbsolutePath(), ((FavoriteRecord) list.getAdapter().getItem(0)).getFilePath());
		assertTrue(older.exists());

		history.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 998));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_none).getVisibility());
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
