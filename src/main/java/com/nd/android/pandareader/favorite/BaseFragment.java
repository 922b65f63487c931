package com.nd.android.pandareader.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A page hosted by an activity (FavoritesActivity): the host attaches it, shows its root view and
 * passes on its lifecycle and menu. Its bundle comes from the host's intent.
 */
public abstract class BaseFragment {
    protected Activity activity;
    private boolean shown;

    /** Attaches the page to its host and builds its views. */
    final void attach(Activity host, Bundle arguments) {
        this.activity = host;
        initView(arguments);
    }

    protected void initView(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Reads the page's data again. */
    public void refresh() {
    }

    public abstract View getRootView();

    public void show2() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }
}
