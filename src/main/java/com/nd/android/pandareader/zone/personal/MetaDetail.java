package com.nd.android.pandareader.zone.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.common.widget.dialog.WaitingDialog;
import com.nd.netprotocol.NdPersonalData;

/**
 * One page of the user centre (account, favourites, messages, payments ...) shown inside a host
 * activity. The host creates it with create(...) and passes its own life on: remuse (resumed),
 * pause, saveInstanceState, activityResult, the options menu, skinChanged, validate (the data is
 * out of date) and destroy; finish leaves the page. A page names the user-centre entry it shows
 * (getMeta) and gives its view (getView); this base keeps the host activity, the entry, the
 * waiting indicator and the list footer used by the pages' "load more".
 */
public abstract class MetaDetail {
    /** The user-centre entries a page can show, by the names the user centre gives them. */
    public enum Meta {
        accound, book_top, favorite, hasten, leyin, message, payment, templ2, ticket
    }

    protected MetaDetailActivity activity;
    protected NdPersonalData.Entry metaEntry;
    private WaitingDialog waiting;

    /**
     * The entry for a meta, as a page of it is opened from outside the user centre's list, titled
     * as the account tab's summary (its cache) titles that page.
     */
    public static NdPersonalData.Entry getNdPersonalDataEntry(Meta meta) {
        NdPersonalData.Entry entry = new NdPersonalData.Entry();
        entry.meta = meta.name();
        NdPersonalData summary = PersonalRetractor.createPersonalRetractor().getCacheData();
        for (int i = 0; summary != null && i < summary.entryList.size(); i++) {
            if (entry.meta.equals(summary.entryList.get(i).meta)) {
                entry.title = summary.entryList.get(i).title;
            }
        }
        return entry;
    }

    /** Starts the page in activity for entry. */
    public final void create(MetaDetailActivity activity, NdPersonalData.Entry entry, Bundle savedInstanceState) {
        this.activity = activity;
        this.metaEntry = entry;
        onCreate(savedInstanceState);
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    /** The entry shown, by its meta name; null when the entry names none of them. */
    public Meta getMeta() {
        if (metaEntry == null || metaEntry.meta == null) {
            return null;
        }
        try {
            return Meta.valueOf(metaEntry.meta);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public abstract View getView();

    public void remuse() {
    }

    public void pause() {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The page's options menu items; false when it has none. */
    public boolean createOptionsMenu(Menu menu) {
        return false;
    }

    public boolean prepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean optionsItemSelected(MenuItem item) {
        return false;
    }

    public void skinChanged() {
    }

    /** The data shown is out of date (validateType says why); pages reload. */
    public void validate(int validateType) {
    }

    /** Leaves the page: the host activity is finished. */
    public void finish() {
        hideWaitting();
        if (activity != null) {
            activity.finish();
        }
    }

    public void destroy() {
        hideWaitting();
    }

    /** Shows that the page is loading; the user can cancel the wait. */
    public void showWaitting() {
        processWaitting(0, true, false);
    }

    /** Shows a wait with the message messageId (0 for none), with a bar when showProgress. */
    public void processWaitting(int messageId, boolean cancelable, boolean showProgress) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (waiting == null) {
            waiting = new WaitingDialog(activity);
        }
        waiting.setShowProgress(showProgress);
        waiting.setCancelable(cancelable);
        if (messageId != 0) {
            waiting.setMessage(activity.getString(messageId));
        }
        if (!waiting.isShowing()) {
            waiting.show();
        }
    }

    public void hideWaitting() {
        if (waiting != null && waiting.isShowing()) {
            waiting.dismiss();
        }
    }

    public boolean isWaitting() {
        return waiting != null && waiting.isShowing();
    }

    /** Puts the "load more" footer under the list, once. */
    protected void showFooterView(ListView list, View footer) {
        if (list != null && footer != null && list.getFooterViewsCount() == 0) {
            list.addFooterView(footer);
        }
    }

    protected void hideFooterView(ListView list, View footer) {
        if (list != null && footer != null && list.getFooterViewsCount() > 0) {
            list.removeFooterView(footer);
        }
    }

    /** The list's rows without its footer: the count "load more" waits for the user to reach. */
    protected int getTotalCount(int totalItemCount, ListView list, View footer) {
        return list != null && footer != null && list.getFooterViewsCount() > 0 ? totalItemCount - 1 : totalItemCount;
    }
}
