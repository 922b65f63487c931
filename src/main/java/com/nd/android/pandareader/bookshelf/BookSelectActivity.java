package com.nd.android.pandareader.bookshelf;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.wxapi.WeixinShareHelper;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * WeChat asked for content: the user picks a book of the shelf folder, which is answered to
 * WeChat with the request's extras.
 */
public class BookSelectActivity extends BaseActivity {
	private final ArrayList<File> books = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		collect(new File(BookFileUtils.getRootPath()));
		ArrayList<String> names = new ArrayList<String>();
		for (File f : books) {
			names.add(f.getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WeixinShareHelper.create(BookSelectActivity.this).handleWeixinRequest(
						books.get(position).getAbsolutePath(), getIntent().getExtras());
			}
		});
		setContentView(list);
	}

	/** The books of dir and its folders, as the shelf shows them. */
	private void collect(File dir) {
		File[] files = dir.listFiles(BookShelfManager.getDisplayFilter());
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f);
			} else {
				books.add(f);
			}
		}
	}
}
