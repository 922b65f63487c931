/*
 * Activity for picking a reading background. onCreate hides the grid behind a progress view, wires
 * the paging and return buttons, and starts a loader thread that sets backgrounds, pageCount and
 * pageItems and then posts to handler, which shows the grid. The helper classes share its
 * package-private fields: the paging listeners move currentPage between 1 and pageCount, the
 * select listener tracks selectedPosition, and the click path writes the chosen background to
 * settings.
 */
package com.nd.android.pandareader.setting.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

public class BackgroundManager extends BaseActivity {
    /**
     * Stays null until the loader thread sets it; the grid handler checks for null before it
     * builds the grid.
     */
    BackgroundItem[] backgrounds = null;
    /**
     * Pages are numbered from 1, and the page label shows this value over pageCount.
     */
    int currentPage = 1;
    Context context = null;
    SettingManager settings = null;
    /**
     * Stays 0 until the loader sets it from the catalog, so next-page clicks do nothing before
     * loading completes, since 1 < 0 fails.
     */
    int pageCount = 0;
    /**
     * -1 means no grid item is selected, the value the select listener's onNothingSelected writes
     * back.
     */
    int selectedPosition = -1;
    BackgroundItem[] pageItems = null;
    int padding = AppUtils.dipToPx(10.0F);
    AdapterView.OnItemSelectedListener itemSelectListener = new BackgroundSelectListener(this);
    View.OnClickListener prevPageListener = new PrevPageClickListener(this);
    View.OnClickListener nextPageListener = new NextPageClickListener(this);
    /**
     * The handler is created during field initialisation, on the thread that creates the activity,
     * so messages sent from the loader thread are handled there and not on the loader.
     */
    Handler handler = new BackgroundGridHandler(this);
	AdapterView.OnItemClickListener itemClickListener = new BackgroundItemClickListener(this);

    /**
     * Stores the background at position of the current page: its image (mode 1) or its colour
     * (mode 2).
     */
    final void selectBackground(int position) {
        // pageItems must already hold an item at position; the mode 1 and mode 2 mapping is the
        // same one the item click listener uses.
        BackgroundItem background = pageItems[position];
        if (background.getType() == BackgroundItem.TYPE_IMAGE) {
            settings.setBackgroundMode(1);
            settings.setBackgroundImage(background.getPath());
        } else {
            settings.setBackgroundMode(2);
            settings.setBackgroundColor(background.getColor());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        settings = SettingManager.getInstance();
        context = getBaseContext();
        setContentView(R.layout.colorscheme_layout);
        // The grid starts hidden and the progress view shown; the grid handler switches the grid
        // to visible and the progress view to gone once the catalog is ready.
        findViewById(R.id.colorscheme_grid).setVisibility(View.GONE);
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        findViewById(R.id.prev_page).setOnClickListener(prevPageListener);
        findViewById(R.id.next_page).setOnClickListener(nextPageListener);
        ((GridView) findViewById(R.id.colorscheme_grid)).setOnItemSelectedListener(itemSelectListener);
        findViewById(R.id.return_button).setOnClickListener(new BackgroundCloseClickListener(this));
        // The loader starts only after setContentView, because the handler it triggers looks its
        // views up by id.
        new BackgroundLoadThread(this).start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean paramBoolean) {
        super.onSkinChanged(paramBoolean);
        // Skin colours and drawables are looked up by key through SkinManager each time the skin
        // changes.
        findViewById(R.id.colorscheme_layout).setBackgroundColor(SkinManager.getPaletteColor("list_background"));
        findViewById(R.id.layout_bottom).setBackgroundDrawable(SkinManager.getDrawable("default_title"));
        findViewById(R.id.return_button).setBackgroundDrawable(
                SkinManager.getDrawable("default_button_back_selector"));
    }
}
