/*
 * Hosts the history page or the bookmark page and passes its own lifecycle and menu calls on to
 * that page.
 */
package com.nd.android.pandareader.favorite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.nd.android.pandareader.BaseActivity;

/**
 * Reading history and bookmarks: hosts the page that extra "show_view" names (0 the history, 1 the
 * bookmarks; a number out of range gives the nearest page). Extra "favorites_amount" limits the
 * history records listed (0: all).
 */
public class FavoritesActivity extends BaseActivity {
    /**
     * Both pages are created with the activity, but only the one chosen in onCreate is attached
     * and receives the calls below.
     */
    private final BaseFragment[] pages = { new FavoritesPage(), new BookMarkPage() };
    private BaseFragment page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int showView = getIntent().getIntExtra("show_view", 0);
        // Clamping example: show_view 5 gives min(5, 1) = 1, the bookmarks; show_view -3 gives
        // max(0, -3) = 0, the history.
        page = pages[Math.max(0, Math.min(showView, pages.length - 1))];
        Bundle arguments = getIntent().getExtras();
        // The page gets all extras, including favorites_amount; without extras it gets an empty
        // Bundle instead of null.
        page.attach(this, arguments == null ? new Bundle() : arguments);
        setContentView(page.getRootView());
        page.show2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        page.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        page.onStop();
    }

    @Override
    protected void onDestroy() {
        // The page is destroyed and detached before the activity's own teardown.
        page.onDestroy();
        page.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The page's menu comes first; the activity's default menu is used only when the page
        // returns false.
        return page.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return page.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
