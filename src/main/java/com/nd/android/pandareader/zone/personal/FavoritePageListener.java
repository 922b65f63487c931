/*
 * Receives the results of favourite-list page requests made for FavoriteMetaDetail and writes them
 * into one of its four tabs, chosen by the resType of the FavoriteFlag sent with the request. A
 * successful page is merged into that tab's entry list, its paging footer and list view are
 * updated, and its adapter is told to redraw. An empty successful page shows the tab's empty view
 * instead, and any other reply or a failed request shows its error view. All state lives in the
 * detail object: per-tab lists, page info, adapters and the isOverdue flags that mark a list to be
 * replaced rather than extended.
 */
package com.nd.android.pandareader.zone.personal;

import android.view.View;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdFavoriteData.Entry;

import java.util.ArrayList;

class FavoritePageListener implements OnRetractListener {
    /**
     * Owner of every view, list and flag this listener changes; the listener keeps no state of its
     * own.
     */
    final FavoriteMetaDetail detail;

    FavoritePageListener(FavoriteMetaDetail detail) {
        this.detail = detail;
    }

    /**
     * A failed request ends the tab's refresh and shows its error view; the entry list and future
     * are left as they are.
     */
    @Override
    public void onError(int what, int statusCode, OnRetractListener.PullFlag flag) {
        this.detail.hideWaitting();
        // The instanceof test also rejects a null flag; without a FavoriteFlag there is no tab to
        // update, so only the waiting view is hidden.
        if (flag != null && flag instanceof FavoriteFlag) {
            FavoriteFlag favoriteFlag = (FavoriteFlag) flag;
            this.detail.refreshViewComplete(favoriteFlag.resType);
            this.detail.showErrorView(favoriteFlag.resType);
        }
    }

    /**
     * Handles a finished request; the last two steps, ending the tab's refresh and clearing
     * future, run for every reply, whether or not it filled a list.
     */
    @Override
    public void onPulled(int what, BaseNdData data, OnRetractListener.PullFlag flag) {
        this.detail.hideWaitting();
        // Only reply type 1003 carrying NdFavoriteData with a FavoriteFlag is read as a favourites
        // page; anything else falls to the error branch further down.
        if (1003 == what && data != null && data instanceof NdFavoriteData && flag != null && flag instanceof FavoriteFlag) {
            // Stored before resultState is checked, so detail.ndFavoriteData also holds a reply
            // whose state is not 10000.
            this.detail.ndFavoriteData = (NdFavoriteData) data;
            Logger.debug((new StringBuilder()).append("$$  ").append(this.detail.ndFavoriteData).toString());
            FavoriteFlag favoriteFlag = (FavoriteFlag) flag;
            // Only resultState 10000 changes a tab; with any other state no list or view is
            // touched here, and the method just ends the refresh and clears future.
            if (10000 == this.detail.ndFavoriteData.resultState) {
                if (this.detail.ndFavoriteData.entryList != null && !this.detail.ndFavoriteData.entryList.isEmpty()) {
                    // resType picks the tab: 5 uses the _first fields, 6 _forth, 8 _second and 11
                    // _third; any other type changes nothing. Each case runs the same steps on its
                    // own fields.
                    switch (favoriteFlag.resType) {
                    case 5:
                        // Data arrived, so the error and "none" views are hidden and the list is
                        // shown.
                        if (this.detail.rg_first != null && this.detail.rg_first.isErrorViewShow())
                            this.detail.rg_first.hideErrorView();
                        if (this.detail.none_first != null)
                            this.detail.none_first.setVisibility(View.GONE);
                        if (this.detail.lv_first != null)
                            this.detail.lv_first.setVisibility(View.VISIBLE);
                        // Page info is updated before the footer check below, so that check sees
                        // the page just loaded.
                        this.detail.pageInfo_first.setPageInfo(this.detail.ndFavoriteData.pageInfo);
                        if (this.detail.entryList_first != null) {
                            // An overdue list is emptied so the reply replaces it, such as after a
                            // reload starting again at page 1; otherwise the page is appended.
                            if (this.detail.isOverdue_first)
                                this.detail.entryList_first.clear();
                            // skip entries that are already listed
                            if (!this.detail.entryList_first.isEmpty()) {
                                // Example: the tab lists A and B and the page brings B and C; B is
                                // dropped and only C is appended, giving A, B, C. Matching uses
                                // Entry's contains/equals.
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry : this.detail.ndFavoriteData.entryList) {
                                    if (entry != null && this.detail.entryList_first.contains(entry))
                                        duplicates.add(entry);
                                }
                                // removeAll changes the reply's own list, so afterwards
                                // detail.ndFavoriteData.entryList holds only the entries that were
                                // new to the tab.
                                this.detail.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.detail.entryList_first.addAll(this.detail.ndFavoriteData.entryList);
                        }
                        // The footer shows while pages remain: pageIndex 2 of pageNum 5 shows it,
                        // pageIndex 5 of 5 hides it.
                        if (this.detail.pageInfo_first != null)
                            if (this.detail.pageInfo_first.pageIndex < this.detail.pageInfo_first.pageNum)
                                this.detail.showFooterView(this.detail.lv_first, this.detail.footer_first);
                            else
                                this.detail.hideFooterView(this.detail.lv_first, this.detail.footer_first);
                        // After a replacement the adapter is set on the list again instead of only
                        // being notified.
                        if (this.detail.isOverdue_first && this.detail.lv_first != null && this.detail.adapter_first != null)
                            this.detail.lv_first.setAdapter(this.detail.adapter_first);
                        // On the first page with entries no adapter may be attached yet; an empty
                        // adapter is not attached.
                        if (this.detail.lv_first != null && this.detail.lv_first.getAdapter() == null && this.detail.adapter_first != null && !this.detail.adapter_first.isEmpty())
                            this.detail.lv_first.setAdapter(this.detail.adapter_first);
                        if (this.detail.adapter_first != null)
                            this.detail.adapter_first.notifyDataSetChanged();
                        // Cleared so that the next page for this tab is appended, not replacing
                        // the list.
                        this.detail.isOverdue_first = false;
                        break;

                    // Same steps as case 5, on the tab held in the _forth fields.
                    case 6:
                        if (this.detail.rg_forth != null && this.detail.rg_forth.isErrorViewShow())
                            this.detail.rg_forth.hideErrorView();
                        if (this.detail.none_forth != null)
                            this.detail.none_forth.setVisibility(View.GONE);
                        if (this.detail.lv_forth != null)
                            this.detail.lv_forth.setVisibility(View.VISIBLE);
                        this.detail.pageInfo_forth.setPageInfo(this.detail.ndFavoriteData.pageInfo);
                        if (this.detail.entryList_forth != null) {
                            if (this.detail.isOverdue_forth)
                                this.detail.entryList_forth.clear();
                            // skip entries that are already listed
                            if (!this.detail.entryList_forth.isEmpty()) {
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry : this.detail.ndFavoriteData.entryList) {
                                    if (entry != null && this.detail.entryList_forth.contains(entry))
                                        duplicates.add(entry);
                                }
                                this.detail.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.detail.entryList_forth.addAll(this.detail.ndFavoriteData.entryList);
                        }
                        if (this.detail.pageInfo_forth != null)
                            if (this.detail.pageInfo_forth.pageIndex < this.detail.pageInfo_forth.pageNum)
                                this.detail.showFooterView(this.detail.lv_forth, this.detail.footer_forth);
                            else
                                this.detail.hideFooterView(this.detail.lv_forth, this.detail.footer_forth);
                        if (this.detail.isOverdue_forth && this.detail.lv_forth != null && this.detail.adapter_forth != null)
                            this.detail.lv_forth.setAdapter(this.detail.adapter_forth);
                        if (this.detail.lv_forth != null && this.detail.lv_forth.getAdapter() == null && this.detail.adapter_forth != null && !this.detail.adapter_forth.isEmpty())
                            this.detail.lv_forth.setAdapter(this.detail.adapter_forth);
                        if (this.detail.adapter_forth != null)
                            this.detail.adapter_forth.notifyDataSetChanged();
                        this.detail.isOverdue_forth = false;
                        break;

                    // Same steps as case 5, on the tab held in the _second fields.
                    case 8:
                        if (this.detail.rg_second != null && this.detail.rg_second.isErrorViewShow())
                            this.detail.rg_second.hideErrorView();
                        if (this.detail.none_second != null)
                            this.detail.none_second.setVisibility(View.GONE);
                        if (this.detail.lv_second != null)
                            this.detail.lv_second.setVisibility(View.VISIBLE);
                        this.detail.pageInfo_second.setPageInfo(this.detail.ndFavoriteData.pageInfo);
                        if (this.detail.entryList_second != null) {
                            if (this.detail.isOverdue_second)
                                this.detail.entryList_second.clear();
                            // skip entries that are already listed
                            if (!this.detail.entryList_second.isEmpty()) {
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry1 : this.detail.ndFavoriteData.entryList) {
                                    if (entry1 != null && this.detail.entryList_second.contains(entry1))
                                        duplicates.add(entry1);
                                }
                                this.detail.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.detail.entryList_second.addAll(this.detail.ndFavoriteData.entryList);
                        }
                        if (this.detail.pageInfo_second != null)
                            if (this.detail.pageInfo_second.pageIndex < this.detail.pageInfo_second.pageNum)
                                this.detail.showFooterView(this.detail.lv_second, this.detail.footer_second);
                            else
                                this.detail.hideFooterView(this.detail.lv_second, this.detail.footer_second);
                        if (this.detail.isOverdue_second && this.detail.lv_second != null && this.detail.adapter_second != null)
                            this.detail.lv_second.setAdapter(this.detail.adapter_second);
                        if (this.detail.lv_second != null && this.detail.lv_second.getAdapter() == null && this.detail.adapter_second != null && !this.detail.adapter_second.isEmpty())
                            this.detail.lv_second.setAdapter(this.detail.adapter_second);
                        if (this.detail.adapter_second != null)
                            this.detail.adapter_second.notifyDataSetChanged();
                        this.detail.isOverdue_second = false;
                        break;

                    // Same steps as case 5, on the tab held in the _third fields.
                    case 11:
                        if (this.detail.rg_third != null && this.detail.rg_third.isErrorViewShow())
                            this.detail.rg_third.hideErrorView();
                        if (this.detail.none_third != null)
                            this.detail.none_third.setVisibility(View.GONE);
                        if (this.detail.lv_third != null)
                            this.detail.lv_third.setVisibility(View.VISIBLE);
                        this.detail.pageInfo_third.setPageInfo(this.detail.ndFavoriteData.pageInfo);
                        if (this.detail.entryList_third != null) {
                            if (this.detail.isOverdue_third)
                                this.detail.entryList_third.clear();
                            // skip entries that are already listed
                            if (!this.detail.entryList_third.isEmpty()) {
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry2 : this.detail.ndFavoriteData.entryList) {
                                    if (entry2 != null && this.detail.entryList_third.contains(entry2))
                                        duplicates.add(entry2);
                                }
                                this.detail.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.detail.entryList_third.addAll(this.detail.ndFavoriteData.entryList);
                        }
                        if (this.detail.pageInfo_third != null)
                            if (this.detail.pageInfo_third.pageIndex < this.detail.pageInfo_third.pageNum)
                                this.detail.showFooterView(this.detail.lv_third, this.detail.footer_third);
                            else
                                this.detail.hideFooterView(this.detail.lv_third, this.detail.footer_third);
                        if (this.detail.isOverdue_third && this.detail.lv_third != null && this.detail.adapter_third != null)
                            this.detail.lv_third.setAdapter(this.detail.adapter_third);
                        if (this.detail.lv_third != null && this.detail.lv_third.getAdapter() == null && this.detail.adapter_third != null && !this.detail.adapter_third.isEmpty())
                            this.detail.lv_third.setAdapter(this.detail.adapter_third);
                        if (this.detail.adapter_third != null)
                            this.detail.adapter_third.notifyDataSetChanged();
                        this.detail.isOverdue_third = false;
                        break;

                    default:
                        break;
                    }
                } else {
                    // The page came back with no entries. An overdue list is emptied, so a reload
                    // with no results leaves the tab empty; otherwise entries from earlier pages
                    // stay and only the footer goes, as there is nothing further to load.
                    switch (favoriteFlag.resType) {
                    case 5:
                        if (this.detail.isOverdue_first && this.detail.entryList_first != null)
                            this.detail.entryList_first.clear();
                        this.detail.hideFooterView(this.detail.lv_first, this.detail.footer_first);
                        if (this.detail.adapter_first != null)
                            this.detail.adapter_first.notifyDataSetChanged();
                        // The flag is cleared here too, so the next page appends to what is left.
                        this.detail.isOverdue_first = false;
                        break;

                    case 6:
                        if (this.detail.isOverdue_forth && this.detail.entryList_forth != null)
                            this.detail.entryList_forth.clear();
                        this.detail.hideFooterView(this.detail.lv_forth, this.detail.footer_forth);
                        if (this.detail.adapter_forth != null)
                            this.detail.adapter_forth.notifyDataSetChanged();
                        this.detail.isOverdue_forth = false;
                        break;

                    case 8:
                        if (this.detail.isOverdue_second && this.detail.entryList_second != null)
                            this.detail.entryList_second.clear();
                        this.detail.hideFooterView(this.detail.lv_second, this.detail.footer_second);
                        if (this.detail.adapter_second != null)
                            this.detail.adapter_second.notifyDataSetChanged();
                        this.detail.isOverdue_second = false;
                        break;

                    case 11:
                        if (this.detail.isOverdue_third && this.detail.entryList_third != null)
                            this.detail.entryList_third.clear();
                        this.detail.hideFooterView(this.detail.lv_third, this.detail.footer_third);
                        if (this.detail.adapter_third != null)
                            this.detail.adapter_third.notifyDataSetChanged();
                        this.detail.isOverdue_third = false;
                        break;

                    default:
                        break;
                    }
                    // Runs for any resType, including ones the switch above skips, and also when
                    // earlier entries were kept.
                    this.detail.showEmptyView(favoriteFlag.resType);
                }
            }
        } else if (flag != null && flag instanceof FavoriteFlag) {
            FavoriteFlag favoriteFlag = (FavoriteFlag) flag;
            this.detail.showErrorView(favoriteFlag.resType);
        }
        // Runs after every branch above for any FavoriteFlag, so the tab's refresh ends whether
        // the reply succeeded, was empty or failed.
        if (flag != null && (flag instanceof FavoriteFlag)) {
            FavoriteFlag favoriteFlag = (FavoriteFlag) flag;
            this.detail.refreshViewComplete(favoriteFlag.resType);
        }
        // Cleared after every pulled reply, whatever its contents; onError does not clear it.
        this.detail.future = null;
    }
}
