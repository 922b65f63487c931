package com.nd.android.pandareader.bookread.ndb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.EffectSettings;
import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The frame of the magazine readers, around a layout (main_ezine) the subclass sets before
 * calling onCreate: the title bar, the bottom toolbar, the menu panel whose items send menu
 * actions, and the zoom panel. The effect and view settings decide full screen, which bars show
 * and the page mode; a change of those reloads the reader. Menu items: 1 contents (action 3),
 * 2 jump (8), 3 bookmark on/off, 4 page mode (9), 5 effects (10), 6 zoom (16), 7 bars (19),
 * 8 orientation (20), 9 exit (7); the title bar's back button exits too (7).
 */
public abstract class MagazineViewActivity extends BaseActivity {
    private static final int[] MENU_ITEMS = {R.id.text_menu_item_1, R.id.text_menu_item_2, R.id.text_menu_item_3,
            R.id.text_menu_item_4, R.id.text_menu_item_5, R.id.text_menu_item_6, R.id.text_menu_item_7,
            R.id.text_menu_item_8, R.id.text_menu_item_9};
    /** The menu action of each item; 0 is the bookmark toggle, which the frame handles. */
    private static final int[] MENU_ACTIONS = {3, 8, 0, 9, 10, 16, 19, 20, 7};

    protected EffectSettings effectSettings;
    protected ViewSettings viewSettings;
    /** 1 while the menu panel shows, else 0. */
    protected int menuMode = 0;
    protected View menuLayout;
    protected ViewGroup titleLayout;
    protected Animation menuShowAnimation;
    protected Animation menuHideAnimation;
    protected View.OnClickListener titleClickListener = new MenuCloseListener(this);
    protected View.OnClickListener statusClickListener = new MenuActionListener(this, 8);

    private View zoomPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectSettings = new EffectSettings(this);
        viewSettings = new ViewSettings(effectSettings);
        menuLayout = findViewById(R.id.ezine_menuLayout);
        titleLayout = (ViewGroup) findViewById(R.id.main_ezine_titleLayout);
        zoomPanel = findViewById(R.id.ezine_zoomPanel);
        menuShowAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
        menuHideAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            View item = findViewById(MENU_ITEMS[i]);
            if (item != null) {
                item.setOnClickListener(new MenuActionListener(this, MENU_ACTIONS[i]));
            }
        }
        View back = findViewById(R.id.top_back);
        if (back != null) {
            back.setOnClickListener(new MenuActionListener(this, 7));
        }
        if (zoomPanel != null) {
            findViewById(R.id.ezine_zoomIn).setOnClickListener(new MenuActionListener(this, 1));
            findViewById(R.id.ezine_zoomOut).setOnClickListener(new MenuActionListener(this, 2));
        }
        applyDisplaySettings();
    }

    /** Full screen, title bar and toolbar as the effect settings say. */
    private void applyDisplaySettings() {
        if (effectSettings.isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (titleLayout != null) {
            titleLayout.setVisibility(effectSettings.isTitleVisible() ? View.VISIBLE : View.GONE);
        }
        View toolbar = findViewById(R.id.toolbarLayout);
        if (toolbar != null) {
            toolbar.setVisibility(effectSettings.isToolbarVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the title bar with the menu; the subclass shows the menu panel. */
    protected void showMenu() {
        dismissOverlay();
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the title bar back as the settings say; the subclass hides the menu panel. */
    protected void hideMenu() {
        if (titleLayout != null) {
            titleLayout.setVisibility(effectSettings.isTitleVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /** Closes the zoom panel when it shows; true when it did. */
    protected boolean dismissOverlay() {
        if (zoomPanel != null && zoomPanel.getVisibility() == View.VISIBLE) {
            zoomPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /** The zoom panel: buttons that zoom the page or layer shown in and out. */
    protected void openSearch() {
        if (menuMode == 1) {
            hideMenu();
        }
        if (zoomPanel != null) {
            zoomPanel.setVisibility(View.VISIBLE);
        }
    }

    /** A small button for the page's corner that opens the menu, for when the bars are hidden. */
    protected View createCornerView() {
        ImageView corner = new ImageView(this);
        corner.setImageResource(R.drawable.magazine_main_selector);
        corner.setOnClickListener(new MenuOpenListener(this));
        return corner;
    }

    /** Saves where the reader is and closes it. */
    protected void exitReader() {
        saveProgress();
        closeActivity();
    }

    /** Starts the reader again on the page saved last, for changed display settings to apply. */
    protected void reloadPage() {
        Intent intent = new Intent(getIntent());
        intent.putExtra("sectOffset", -1);
        intent.removeExtra("showdir");
        finish();
        startActivity(intent);
    }

    /** Turns between portrait and landscape and keeps the choice. */
    protected void toggleOrientation() {
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        setScreen(portrait ? 1 : 0);
    }

    /** The bookmark menu item: removes the bookmark of this place, or offers to add one. */
    final void toggleBookmark() {
        if (hasBookmark()) {
            removeBookmark();
        } else {
            addBookmarkHere();
        }
    }

    protected abstract void closeActivity();

    protected abstract boolean handleMenuAction(int action);

    protected abstract void saveProgress();

    /** The layer that zooming acts on. */
    protected abstract BaseLayerView currentLayerView();

    protected abstract void addBookmarkHere();

    protected abstract boolean hasBookmark();

    protected abstract boolean removeBookmark();
}
