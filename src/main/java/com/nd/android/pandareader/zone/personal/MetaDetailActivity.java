/*
 * Builds and hosts one user-centre page. onCreate reads the serialized entry from the intent,
 * picks the page class for it, starts the page with the saved state or the caller's KEY_ARGS
 * bundle, and lays out a title row above the page's view. The later callbacks (lifecycle, menu,
 * back key, skin) reach the page only when one was created, so an entry with no page just closes
 * the screen.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.netprotocol.NdPersonalData;

/**
 * The screen of one user-centre page: it creates the MetaDetail of the entry it is opened with
 * (PersonalHelper.toMetaDeatil), shows its view under the entry's title and passes its own life
 * on to it. The page is chosen by the entry's meta; an entry of template temp2 shows the template
 * page whatever its meta.
 */
public class MetaDetailActivity extends BaseActivity {

    static final String KEY_ENTRY = "meta_entry";

    static final String KEY_ARGS = "meta_args";

    private MetaDetail metaDetail;

    /** The page that shows entry, or null when its meta names none. */
    static MetaDetail createMetaDetail(NdPersonalData.Entry entry) {
        // A null entry gives no page, so onCreate finishes before reading entry.title.
        if (entry == null) {
            return null;
        }
        // The template is checked before the meta, so a temp2 entry still gets a page when its
        // meta is null or unknown.
        if (entry.templet == NdPersonalData.Entry.Templet.temp2) {
            return new Templ2MetaDetail();
        }
        MetaDetail.Meta meta;
        // valueOf throws NullPointerException for a null meta and IllegalArgumentException for an
        // unknown name; catching RuntimeException covers both.
        try {
            meta = MetaDetail.Meta.valueOf(entry.meta);
        } catch (RuntimeException e) {
            return null;
        }
        switch (meta) {
        case accound:
            return new AccountMetaDetail();
        case message:
            return new MessageMetaDetail();
        case favorite:
            return new FavoriteMetaDetail();
        case book_top:
            return new BookTopMetaDetail();
        case payment:
            return new PaymentMetaDetail();
        case ticket:
            return new TicketMetaDetail();
        case leyin:
            return new LeyinOrderMetaDetail();
        case hasten:
            return new HastenMetaDetail();
        case templ2:
            return new Templ2MetaDetail();
        default:
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NdPersonalData.Entry entry = (NdPersonalData.Entry) getIntent().getSerializableExtra(KEY_ENTRY);
        metaDetail = createMetaDetail(entry);
        // The activity finishes without a content view, and metaDetail stays null, which is why
        // every forwarding method checks it.
        if (metaDetail == null) {
            finish();
            return;
        }
        // A restored state takes the place of the KEY_ARGS bundle, so after recreation the page
        // does not get the caller's arguments again.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getBundleExtra(KEY_ARGS);
        // create runs before getView, so the page already holds its activity and entry when asked
        // for its view.
        metaDetail.create(this, entry, state);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        int padding = AppUtils.dipToPx(10.0f);
        title.setPadding(padding, padding, padding, padding);
        // An entry without a title is labelled with its raw meta name, e.g. "favorite".
        title.setText(!TextUtils.isEmpty(entry.title) ? entry.title : entry.meta);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View view = metaDetail.getView();
        if (view != null) {
            // Height 0 with weight 1 makes the page's view fill all the height left under the
            // title.
            layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        setContentView(layout);
    }

    /** The page's loading progress (0 to 100), shown in the window's progress bar. */
    public void onProgressChanged(int progress) {
        // The window progress bar runs from 0 to 10000, so a page at 50 shows 5000, half full.
        setProgress(progress * 100);
    }

    /** The page shown (null when the entry named none). */
    public MetaDetail getMetaDetail() {
        return metaDetail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (metaDetail != null) {
            metaDetail.remuse();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (metaDetail != null) {
            metaDetail.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (metaDetail != null) {
            metaDetail.saveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (metaDetail != null) {
            metaDetail.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return metaDetail != null && metaDetail.createOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return metaDetail != null && metaDetail.prepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item the page does not handle falls back to the activity's default handling.
        return (metaDetail != null && metaDetail.optionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /** Back leaves through the page, which may hand a result to the caller first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && metaDetail != null) {
            metaDetail.finish();
            // Returning true stops the default back handling, so the screen closes only through
            // the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSkinChanged(boolean result) {
        super.onSkinChanged(result);
        if (metaDetail != null) {
            metaDetail.skinChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is destroyed before super.onDestroy, so its waiting dialog is dismissed while
        // the activity still exists.
        if (metaDetail != null) {
            metaDetail.destroy();
        }
        super.onDestroy();
    }
}
