/*
 * Shows the reading-history list as a page: rows are read from FavoriteDao newest first, wrapped
 * as FavoriteRecord objects and handed to a HistoryAdapter on the list view. refresh is the single
 * reload path. initView and onResume call it, deleteHistory and clearHistory end with it, and it
 * switches between the empty-state layout and the list layout by whether the adapter has rows.
 * Taps go to ItemClickListener and long presses to LongClickListener, both bound to this page,
 * while showOperationDialog builds the confirm and choice dialogs whose listeners receive this
 * page. Each database use opens its own FavoriteDao and closes it in a finally block.
 */
package com.nd.android.pandareader.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineCache;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.favorite.ndview.HistoryAdapter;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;

public class FavoritesPage extends BaseFragment
{
    private ListView listView;

    private HistoryAdapter adapter;

    private View noneLayout;

    private ImageView noneImage;

    private TextView noneText;

    private TextView detailText;

    private View hasLayout;

    private View rootView;

    /**
     * Cap on how many records loadFavorites returns; 0, the default when no saved state carries
     * "favorites_amount", means no cap.
     */
    private int favoritesAmount;

    /**
     * Both listeners are created with this page when the object is built, so they exist before
     * initView attaches them to the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    
    private AdapterView.OnItemLongClickListener itemLongClickListener = new LongClickListener(this);

    /**
     * Reads favorites from the newest row backwards and returns at most amount records. Returns
     * null when the query yields no cursor. If any step throws, the error is logged and the list
     * built so far is returned, or null if the failure came before the list was created.
     */
    private static ArrayList<FavoriteRecord> loadFavorites(int amount)
    {
        ArrayList<FavoriteRecord> records = null;
        FavoriteDao favoriteRecord = null;
        Cursor cursor = null;
        try
        {
            favoriteRecord = new FavoriteDao();
            favoriteRecord.open();
            cursor = favoriteRecord.query(false);
            if (cursor != null)
            {
                // Non-positive or oversized amounts fall back to the row count: with 10 rows,
                // amount 3 returns the 3 newest rows, while 0 or 25 returns all 10.
                if (amount <= 0 || amount > cursor.getCount())
                {
                    amount = cursor.getCount();
                }
                records = new ArrayList<FavoriteRecord>(amount);
                // newest entries are at the end of the cursor
                cursor.moveToLast();
                // Each pass reads the current row and then steps one row back, so the list is in
                // newest-first order; amount never exceeds the row count, so the walk stays on
                // valid rows.
                for (int i = 0; i < amount; i++)
                {
                    FavoriteRecord favoriteData = new FavoriteRecord();
                    // Column 0 holds the stored path; if findExistingPath gives null, the stored
                    // string is kept unchanged so the record still names its file.
                    String path = BookFileUtils.findExistingPath(cursor.getString(0));
                    if (path == null)
                    {
                        path = cursor.getString(0);
                    }
                    favoriteData.setFilePath(path);
                    // The column indices used here must match the column order of the cursor
                    // returned by query(false).
                    favoriteData.setProgress(cursor.getInt(7));
                    favoriteData.setReadTime(cursor.getLong(5));
                    favoriteData.setLocation(cursor.getLong(2));
                    favoriteData.setBookName(cursor.getString(1));
                    favoriteData.setSectOffset(cursor.getInt(3));
                    favoriteData.setBookType(cursor.getInt(15));
                    favoriteData.setChapterName(cursor.getString(8));
                    favoriteData.setChapterIndex(cursor.getInt(9));
                    favoriteData.setActionUrl(cursor.getString(13));
                    favoriteData.setExtraInfo(cursor.getString(14));
                    favoriteData.setActualOffset(cursor.getInt(4));
                    favoriteData.setFolderName(cursor.getString(11));
                    records.add(favoriteData);
                    cursor.moveToPrevious();
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            // Cursor and DAO are closed here whether or not reading failed, each only if it was
            // created and is still open.
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if (favoriteRecord != null)
            {
                if (favoriteRecord.isOpen())
                {
                    favoriteRecord.close();
                }
            }
        }
        return records;
    }

    /**
     * Opens a dialog for record: operation 0 asks to delete this one record, 1 asks to clear all
     * history, and 2 lists the actions in R.array.history_operation. A null record returns at once
     * for every operation, including 1, and any other code does nothing.
     */
    static void showOperationDialog(FavoritesPage page, int operation, FavoriteRecord record)
    {
        if (record == null)
        {
            return;
        }
        switch (operation)
        {
        case 0:
        {
            DialogBuilder builder = new DialogBuilder(page.activity);
            builder.setTitle(R.string.history_message_isDelTheHistory);
            builder.setPositiveButton(R.string.common_button_confirm, new DeleteConfirmListener(page, record));
            builder.setNegativeButton(R.string.common_button_cancel, new DeleteCancelListener(page));
            builder.show();
            break;
        }
        case 1:
        {
            DialogBuilder builder = new DialogBuilder(page.activity);
            builder.setTitle(R.string.history_message_isDelAllHistory);
            builder.setPositiveButton(R.string.common_button_confirm, new ClearConfirmListener(page));
            builder.setNegativeButton(R.string.common_button_cancel, new ClearCancelListener(page));
            builder.show();
            break;
        }
        case 2:
        {
            DialogBuilder builder = new DialogBuilder(page.activity);
            builder.setTitle(R.string.fileoperationtitle);
            // Passing -1 leaves no item preselected in the action list.
            builder.setSingleChoiceItems(R.array.history_operation, -1, new OperationItemListener(page, record));
            builder.create().show();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Case-sensitive suffix test that stops at the first match. An empty endings array gives
     * false, and fileName must be non-null whenever endings has entries.
     */
    static boolean endsWithAny(String fileName, String[] endings)
    {
        boolean isEnding = false;
        for (int i = 0; i < endings.length; i++)
        {
            if (fileName.endsWith(endings[i]))
            {
                isEnding = true;
                break;
            }
        }
        return isEnding;
    }

    /**
     * Removes the record's database row by file path and then its MagazineCache entry; if the
     * delete throws, the cache removal is skipped. The page is refreshed in finally, so the list
     * shows whatever state the database was left in.
     */
    static void deleteHistory(FavoritesPage page, FavoriteRecord record)
    {
        FavoriteDao favoriteDao = null;
        try
        {
            favoriteDao = new FavoriteDao();
            favoriteDao.open();
            favoriteDao.delete(record.getFilePath());
            MagazineCache.remove(page.activity, record.getFilePath());
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            if (favoriteDao != null)
            {
                if (favoriteDao.isOpen())
                {
                    favoriteDao.close();
                }
            }
            page.refresh();
        }
    }

    /**
     * Deletes every favorites row and refreshes. The refresh in finally runs even when the DAO
     * fails, after the error is logged.
     */
    final void clearHistory()
    {

        FavoriteDao favoriteDao = null;
        try
        {
            favoriteDao = new FavoriteDao();
            favoriteDao.open();
            favoriteDao.deleteAll();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            if (favoriteDao != null)
            {
                if (favoriteDao.isOpen())
                {
                    favoriteDao.close();
                }
            }
            refresh();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Reloads on every resume, so rows changed while another screen was in front show up.
        refresh();
    }

    @Override
    protected final void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        rootView = View.inflate(this.activity, R.layout.label_nddata, null);
        favoritesAmount = savedInstanceState != null ? savedInstanceState.getInt("favorites_amount", 0) : 0;
        noneLayout = rootView.findViewById(R.id.layout_none);
        // The empty-state layout starts visible and the list layout hidden, until refresh finds at
        // least one row.
        noneLayout.setVisibility(View.VISIBLE);
        noneImage = (ImageView) rootView.findViewById(R.id.image);
        noneImage.setImageResource(R.drawable.history_none);
        noneText = (TextView) rootView.findViewById(R.id.text);
        noneText.setText(R.string.history_none);
        detailText = (TextView) rootView.findViewById(R.id.detail);
        detailText.setVisibility(View.INVISIBLE);
        hasLayout = rootView.findViewById(R.id.layout_has);
        hasLayout.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        // Selector, divider and cache colour hint are all transparent and the divider height is 0,
        // so rows draw without list chrome.
        listView.setSelector(this.activity.getResources().getDrawable(R.color.transparent));
        listView.setDivider(this.activity.getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setCacheColorHint(this.activity.getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        refresh();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
    	// Menu.FIRST + 998 is the id that onOptionsItemSelected matches; both places must change
    	// together.
    	menu.add(Menu.NONE, Menu.FIRST + 998, Menu.NONE, R.string.common_button_clear).setIcon(R.drawable.history_clear_selector);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
        case Menu.FIRST + 998:
            // The menu path clears at once, without the confirmation dialog that
            // showOperationDialog builds for operation 1.
            clearHistory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause()
    {
    }

    @Override
    public final void onStop()
    {
    }

    @Override
    public final void onDestroy()
    {
    }

    @Override
    public final void onDetach()
    {
    }

    /**
     * Reloads records with the current cap. The first call creates the adapter and attaches it
     * only if the list view already exists; later calls swap the data and notify the list.
     */
    @Override
    public final void refresh()
    {
        super.refresh();
        ArrayList<FavoriteRecord> records = loadFavorites(this.favoritesAmount);
        if (this.adapter == null)
        {
            this.adapter = new HistoryAdapter(this.activity);
            this.adapter.setData(records);
            if (this.listView != null)
            {
                this.listView.setAdapter(this.adapter);
            }
        }
        else
        {
            adapter.setData(records);
            this.adapter.notifyDataSetChanged();
        }
        // State 1 (empty) shows the none layout and hides the list layout. State 2, reached when
        // the adapter has at least one row, does the reverse. The null checks let this run before
        // the views are bound.
        int state = (this.adapter != null && this.adapter.getCount() > 0) ? 2 : 1;
        switch (state)
        {
        case 1:
            if (noneLayout != null)
            {
                noneLayout.setVisibility(View.VISIBLE);
            }
            if (hasLayout != null)
            {
                hasLayout.setVisibility(View.GONE);
            }
            break;
        case 2:
        default:
            if (noneLayout != null)
            {
                noneLayout.setVisibility(View.GONE);
            }
            if (hasLayout != null)
            {
                hasLayout.setVisibility(View.VISIBLE);
            }
            break;
        }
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
        if (this.rootView != null)
        {
            this.rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void hide()
    {
        super.hide();
        if (this.rootView != null)
        {
            this.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the root view exists and is VISIBLE; INVISIBLE counts as not shown, the same
     * as GONE.
     */
    @Override
    public final boolean isShown()
    {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }
}
