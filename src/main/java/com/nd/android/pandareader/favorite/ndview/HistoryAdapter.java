/*
 * Binds reading-history records to two-line list rows. setData swaps in the list that getCount,
 * getItem and getView read. getView reuses a recycled row when one is given, sets the title and a
 * detail line, and tags the row with its record so the record can be read back from the view.
 */
package com.nd.android.pandareader.favorite.ndview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The rows of the reading history: the book's name (its file name when it has none), and the
 * chapter, the percentage read and when it was read last. Each row's tag is its record.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<FavoriteRecord> records = new ArrayList<FavoriteRecord>();

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /** A null list shows no rows. */
    public void setData(ArrayList<FavoriteRecord> records) {
        // The list is kept as given, not copied; a null becomes an empty list so the other methods
        // never meet null.
        this.records = records == null ? new ArrayList<FavoriteRecord>() : records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Rows are inflated only when none is recycled; both texts are set again below, so no
            // stale text remains.
            view = View.inflate(activity, android.R.layout.simple_list_item_2, null);
        }
        FavoriteRecord record = records.get(position);
        String name = record.getBookName();
        if (TextUtils.isEmpty(name)) {
            // Falls back to the last part of the file path, for example "a.txt" from
            // "/books/a.txt", passed through FirstRunChecker.getTitle.
            name = FirstRunChecker.getTitle(new File(record.getFilePath()).getName());
        }
        StringBuilder detail = new StringBuilder();
        if (!TextUtils.isEmpty(record.getChapterName())) {
            detail.append(record.getChapterName()).append("  ");
        }
        detail.append(record.getProgress()).append("%  ");
        // Read time is taken as epoch milliseconds and shown in the device's default time zone.
        detail.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(record.getReadTime())));
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(detail.toString());
        view.setTag(record);
        return view;
    }
}
