/*
 * Pages the chapter names, PAGE_SIZE rows at a time, through one adapter whose rows are worked out
 * from the current page. Every page change goes through showPage, which updates the page text and
 * the button labels and then redraws the list. showChapters must run first: until then names is
 * null, no page exists and the page controls do nothing. A row's position becomes a whole-list
 * index as page * PAGE_SIZE + position, and both the highlight and openChapter use that index.
 */
package com.nd.android.pandareader.common.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

/**
 * A contents screen over a flat list of chapter names, 20 a page. The previous and next buttons
 * wrap around, the page bar shows only with more than one page, and the selected chapter starts
 * on its page, highlighted. Subclasses give the names and open the chapter chosen.
 */
public abstract class ChapterListActivity extends ContentActivity {
    static final int PAGE_SIZE = 20;

    private List<String> names;
    private int page;
    /**
     * -1 matches no row, so nothing is highlighted.
     */
    private int selected = -1;
    private final PageAdapter adapter = new PageAdapter();

    /** Shows the names with the chapter at index selected (or none, -1) highlighted. */
    protected final void showChapters(List<String> chapterNames, int selectedIndex) {
        names = chapterNames;
        selected = selectedIndex;
        // The page that holds the chosen chapter: index 45 gives page 2, where it is row 5.
        page = selectedIndex > 0 ? selectedIndex / PAGE_SIZE : 0;
        listView.setAdapter(adapter);
        pageBar.setVisibility(getPageCount() > 1 ? View.VISIBLE : View.GONE);
        showPage(page);
        // Must come after showPage, which scrolls back to row 0; index 45 then scrolls to row 5.
        if (selectedIndex >= 0) {
            listView.setSelection(selectedIndex % PAGE_SIZE);
        }
        showContentState(names.isEmpty() ? STATE_EMPTY : STATE_SHOWN);
    }

    /** The chapter at this index of the whole list was chosen. */
    protected abstract void openChapter(int index);

    final int getPageCount() {
        // Rounds up: 41 names make (41 + 19) / 20 = 3 pages, and an empty list makes 0.
        return names == null ? 0 : (names.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private void showPage(int newPage) {
        page = newPage;
        int count = getPageCount();
        // Shows 1/1 rather than 1/0 for an empty list.
        pageText.setText((page + 1) + "/" + Math.max(1, count));
        // The buttons wrap around, so on the first page the previous button is labelled as going
        // to the last page, and on the last page the next button as going to the first.
        prevButton.setText(page == 0 ? R.string.contents_last_page : R.string.prev_page);
        nextButton.setText(page >= count - 1 ? R.string.contents_first_page : R.string.next_page);
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    @Override
    protected void onPrevPageClick(View view) {
        int count = getPageCount();
        if (count > 0) {
            showPage(page > 0 ? page - 1 : count - 1);
        }
    }

    @Override
    protected void onNextPageClick(View view) {
        int count = getPageCount();
        if (count > 0) {
            showPage(page < count - 1 ? page + 1 : 0);
        }
    }

    /** A 1-based page number, clamped into the list; other text is ignored. */
    @Override
    protected void onJumpToPage(String pageNumber) {
        int count = getPageCount();
        if (TextUtils.isEmpty(pageNumber) || count == 0) {
            return;
        }
        try {
            // Clamped into 1..count, then made 0-based: with 3 pages, "0" gives page 0 and "99"
            // gives page 2.
            int target = Math.max(1, Math.min(Integer.parseInt(pageNumber), count)) - 1;
            if (target != page) {
                showPage(target);
            }
        } catch (NumberFormatException e) {
            // not a page number
        }
    }

    @Override
    protected void onListItemClick(AdapterView parent, View view, int position, long id) {
        // Position counts within the page shown: row 5 on page 2 is chapter 45.
        int index = page * PAGE_SIZE + position;
        if (names != null && index < names.size()) {
            selected = index;
            // Redraws so the highlight moves to the tapped row before the chapter opens.
            adapter.notifyDataSetChanged();
            openChapter(index);
        }
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected boolean onBackKey() {
        finish();
        return true;
    }

    @Override
    protected void onExit() {
        finish();
    }

    @Override
    protected void onExtraAction() {
    }

    @Override
    protected Bundle getBookmarkBundle() {
        Bundle bundle = new Bundle();
        // The bookmark is built from the extras this screen was started with, and notes use the
        // same bundle.
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent().getStringExtra("filepath"));
        bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return bundle;
    }

    @Override
    protected Bundle getNoteBundle() {
        return getBookmarkBundle();
    }

    private final class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (names == null) {
                return 0;
            }
            // A full page has PAGE_SIZE rows and the last page has the rest: 41 names on page 2
            // give 1 row; max(0, ...) keeps a page past the end at 0.
            return Math.max(0, Math.min(PAGE_SIZE, names.size() - page * PAGE_SIZE));
        }

        @Override
        public Object getItem(int position) {
            return names.get(page * PAGE_SIZE + position);
        }

        @Override
        public long getItemId(int position) {
            return page * PAGE_SIZE + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AppUtils.dipToPx(60.0F)));
            view.setGravity(android.view.Gravity.CENTER_VERTICAL);
            view.setPadding(10, 0, 10, 0);
            view.setTextSize(17);
            view.setMaxLines(2);
            view.setText((String) getItem(position));
            boolean isSelected = page * PAGE_SIZE + position == selected;
            // Background and colour are set on both branches, so a recycled row that was
            // highlighted loses its highlight.
            view.setBackgroundResource(isSelected ? R.drawable.list_height_selector : R.drawable.list_selector);
            if (isSelected) {
                view.setTextColor(getResources().getColor(R.color.common_red));
            } else {
                view.setTextColor(getResources().getColorStateList(R.color.list_text_selector));
            }
            return view;
        }
    }
}
