package com.nd.android.pandareader.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.favorite.ndview.HistoryAdapter;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.util.ArrayList;

/**
 * Fragment page that lists every bookmark newest first: the book's name (from its history record,
 * else its file name), the mark's summary, percentage and time. A tap opens the book at the mark,
 * a long press deletes the mark. It shows the empty-state layout when there is no mark.
 */
public class BookMarkPage extends BaseFragment
{
    private ListView listView;

    private HistoryAdapter adapter;

    private View noneLayout;

    private View hasLayout;

    private View rootView;

    /** The marks in list order, with their row ids at the same index. */
    private final ArrayList<BookMark> marks = new ArrayList<BookMark>();

    private final ArrayList<Integer> ids = new ArrayList<Integer>();

    private final ItemClickListener recordOpener = new ItemClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            BookMark mark = marks.get(position);
            // A mark read from an ndaction URL is opened by that action as a bookmark (the reader
            // takes its place from the mark); a local file opens by its type as a history record.
            if (!TextUtils.isEmpty(mark.getUrl()))
            {
                NdActionRouter.forActivity(activity).handleFavoriteBook(mark);
                return;
            }
            recordOpener.onItemClick(parent, view, position, id);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            deleteBookMark(position);
            return true;
        }
    };

    /**
     * Reads every mark, newest first, into marks and ids and returns the rows the list shows. A
     * throw is only logged, and the rows read so far are kept.
     */
    private ArrayList<FavoriteRecord> loadBookMarks()
    {
        marks.clear();
        ids.clear();
        ArrayList<FavoriteRecord> records = new ArrayList<FavoriteRecord>();
        BookMarkDao bookMarkDao = new BookMarkDao();
        FavoriteDao favoriteDao = new FavoriteDao();
        Cursor cursor = null;
        try
        {
            bookMarkDao.open();
            favoriteDao.open();
            cursor = bookMarkDao.queryAll();
            while (cursor != null && cursor.moveToNext())
            {
                BookMark mark = new BookMark();
                mark.setBookPath(cursor.getString(cursor.getColumnIndex("path")));
                mark.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
                mark.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                mark.setReadType(cursor.getInt(cursor.getColumnIndex("readType")));
                mark.setLocation(cursor.getLong(cursor.getColumnIndex("location")));
                mark.setSectOffset(cursor.getInt(cursor.getColumnIndex("sectOffset")));
                mark.setActualOffset(cursor.getInt(cursor.getColumnIndex("actualOffset")));
                mark.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapterIndex")));
                mark.setChapterId(cursor.getLong(cursor.getColumnIndex("chapterId")));
                mark.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                mark.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                mark.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
                mark.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                mark.setMarkType(cursor.getInt(cursor.getColumnIndex("markType")));

                // The row the history list would open: the mark's place, and its summary where the
                // history shows the chapter.
                FavoriteRecord record = new FavoriteRecord();
                String path = BookFileUtils.findExistingPath(mark.getBookPath());
                record.setFilePath(path == null ? mark.getBookPath() : path);
                FavoriteRecord history = favoriteDao.findByPath(mark.getBookPath());
                if (history != null)
                {
                    record.setBookName(history.getBookName());
                }
                record.setChapterName(mark.getSummary());
                record.setProgress(mark.getPercent());
                record.setReadTime(mark.getTime());
                record.setLocation(mark.getLocation());
                record.setSectOffset(mark.getSectOffset());
                record.setActualOffset(mark.getActualOffset());
                record.setChapterIndex(mark.getChapterIndex());
                record.setChapterId(mark.getChapterId());
                record.setPosition(mark.getPosition());
                record.setBookId(mark.getBookId());
                marks.add(mark);
                ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                records.add(record);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            BookMarkDao.closeCursor(cursor);
            if (favoriteDao.isOpen())
            {
                favoriteDao.close();
            }
            bookMarkDao.close();
        }
        return records;
    }

    /** Removes the mark of the list row at position; the list reloads even when that fails. */
    final void deleteBookMark(int position)
    {
        BookMarkDao bookMarkDao = new BookMarkDao();
        try
        {
            bookMarkDao.open();
            BookMark mark = marks.get(position);
            bookMarkDao.deleteBookMark(mark.getBookPath(), ids.get(position), mark.getSummary(), mark.getLocation(),
                    mark.getSectOffset(), 0);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            bookMarkDao.close();
            refresh();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        refresh();
    }

    @Override
    protected final void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        rootView = View.inflate(this.activity, R.layout.label_nddata, null);
        noneLayout = rootView.findViewById(R.id.layout_none);
        ((ImageView) rootView.findViewById(R.id.image)).setImageResource(R.drawable.history_none);
        ((TextView) rootView.findViewById(R.id.text)).setText(R.string.bookmark_none);
        rootView.findViewById(R.id.detail).setVisibility(View.INVISIBLE);
        hasLayout = rootView.findViewById(R.id.layout_has);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        refresh();
    }

    @Override
    public final void refresh()
    {
        super.refresh();
        ArrayList<FavoriteRecord> records = loadBookMarks();
        if (this.adapter == null)
        {
            this.adapter = new HistoryAdapter(this.activity);
            this.adapter.setData(records);
            this.listView.setAdapter(this.adapter);
        }
        else
        {
            this.adapter.setData(records);
            this.adapter.notifyDataSetChanged();
        }
        boolean has = this.adapter.getCount() > 0;
        noneLayout.setVisibility(has ? View.GONE : View.VISIBLE);
        hasLayout.setVisibility(has ? View.VISIBLE : View.GONE);
    }

    @Override
    public final View getRootView()
    {
        return rootView;
    }

    @Override
    public final void show2()
    {
        super.show2();
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hide()
    {
        super.hide();
        rootView.setVisibility(View.GONE);
    }
}
