package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdFavoriteData.Entry;

import java.util.ArrayList;

/**
 * handles the response to a favorites list request; resType 5, 6, 8 and 11 feed the _first,
 * _forth, _second and _third fields in that order, and any other resType changes no list.
 */
class FavoriteMetaDetail$6 implements OnRetractListener {
    final FavoriteMetaDetail this$0;

    FavoriteMetaDetail$6(FavoriteMetaDetail favoritemetadetail) {
        this.this$0 = favoritemetadetail;
    }

    @Override
    public void onError(int i, int j, OnRetractListener.PullFlag pullflag) {
        // the wait indicator is hidden for any error, but refresh completion and the error view
        // need a FavoriteFlag to know which list to update.
        this.this$0.hideWaitting();
        if (pullflag != null && pullflag instanceof FavoriteFlag) {
            FavoriteFlag favoriteFlag = (FavoriteFlag) pullflag;
            this.this$0.refreshViewComplete(favoriteFlag.resType);
            this.this$0.showErrorView(favoriteFlag.resType);
        }
    }

    @Override
    public void onPulled(int i, BaseNdData basendata, OnRetractListener.PullFlag pullflag) {
        // this is hidden before any check, so it goes away even when the response is rejected.
        this.this$0.hideWaitting();
        // only request code 1003 carrying NdFavoriteData counts as a load; any other code or
        // payload shows the error view, provided the flag is a FavoriteFlag.
        if (1003 == i && basendata != null && basendata instanceof NdFavoriteData && pullflag != null && pullflag instanceof FavoriteFlag) {
            // the response is stored on the outer class before its state is checked, so it stays
            // set even when resultState is not 10000.
            this.this$0.ndFavoriteData = (NdFavoriteData) basendata;
            Logger.debug((new StringBuilder()).append("$$  ").append(this.this$0.ndFavoriteData).toString());
            FavoriteFlag favoriteFlag = (FavoriteFlag) pullflag;
            // a resultState other than 10000 leaves lists, footers and empty views as they were;
            // only the refresh indicator is completed further down.
            if (10000 == this.this$0.ndFavoriteData.resultState) {
                if (this.this$0.ndFavoriteData.entryList != null && !this.this$0.ndFavoriteData.entryList.isEmpty()) {
                    switch (favoriteFlag.resType) {
                    case 5:
                        if (this.this$0.rg_first != null && this.this$0.rg_first.isErrorViewShow())
                            this.this$0.rg_first.hideErrorView();
                        if (this.this$0.none_first != null)
                            this.this$0.none_first.setVisibility(8);
                        if (this.this$0.lv_first != null)
                            this.this$0.lv_first.setVisibility(0);
                        this.this$0.pageInfo_first.setPageInfo(this.this$0.ndFavoriteData.pageInfo);
                        if (this.this$0.entryList_first != null) {
                            // isOverdue_first marks the held rows as stale, so this page replaces
                            // them instead of being appended.
                            if (this.this$0.isOverdue_first)
                                this.this$0.entryList_first.clear();
                            // skip entries that are already listed
                            if (!this.this$0.entryList_first.isEmpty()) {
                                // removeAll changes the response's own entryList, so afterwards
                                // ndFavoriteData.entryList holds only the new rows. For example,
                                // if A and B are listed and A and C arrive, only C is appended.
                                // Matching uses Entry.equals through contains.
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry : (ArrayList<NdFavoriteData.Entry>) this.this$0.ndFavoriteData.entryList) {
                                    if (entry != null && this.this$0.entryList_first.contains(entry))
                                        duplicates.add(entry);
                                }
                                this.this$0.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.this$0.entryList_first.addAll(this.this$0.ndFavoriteData.entryList);
                        }
                        // more pages remain while pageIndex is below pageNum; for example, page 2
                        // of 3 shows the load-more footer and page 3 of 3 hides it.
                        if (this.this$0.pageInfo_first != null)
                            if (this.this$0.pageInfo_first.pageIndex < this.this$0.pageInfo_first.pageNum)
                                this.this$0.showFooterView(this.this$0.lv_first, this.this$0.footer_first);
                            else
                                this.this$0.hideFooterView(this.this$0.lv_first, this.this$0.footer_first);
                        // after a replace the adapter is set again, so the list starts over from
                        // its first row instead of keeping the old position.
                        if (this.this$0.isOverdue_first && this.this$0.lv_first != null && this.this$0.adapter_first != null)
                            this.this$0.lv_first.setAdapter(this.this$0.adapter_first);
                        // an adapter is attached only once it has rows, so a list never gets an
                        // empty adapter here.
                        if (this.this$0.lv_first != null && this.this$0.lv_first.getAdapter() == null && this.this$0.adapter_first != null && !this.this$0.adapter_first.isEmpty())
                            this.this$0.lv_first.setAdapter(this.this$0.adapter_first);
                        if (this.this$0.adapter_first != null)
                            this.this$0.adapter_first.notifyDataSetChanged();
                        // the flag is cleared on every handled response, so only the first page
                        // after marking stale replaces rows.
                        this.this$0.isOverdue_first = false;
                        break;

                    // same steps as case 5, applied to the _forth fields.
                    case 6:
                        if (this.this$0.rg_forth != null && this.this$0.rg_forth.isErrorViewShow())
                            this.this$0.rg_forth.hideErrorView();
                        if (this.this$0.none_forth != null)
                            this.this$0.none_forth.setVisibility(8);
                        if (this.this$0.lv_forth != null)
                            this.this$0.lv_forth.setVisibility(0);
                        this.this$0.pageInfo_forth.setPageInfo(this.this$0.ndFavoriteData.pageInfo);
                        if (this.this$0.entryList_forth != null) {
                            if (this.this$0.isOverdue_forth)
                                this.this$0.entryList_forth.clear();
                            // skip entries that are already listed
                            if (!this.this$0.entryList_forth.isEmpty()) {
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry : (ArrayList<NdFavoriteData.Entry>) this.this$0.ndFavoriteData.entryList) {
                                    if (entry != null && this.this$0.entryList_forth.contains(entry))
                                        duplicates.add(entry);
                                }
                                this.this$0.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.this$0.entryList_forth.addAll(this.this$0.ndFavoriteData.entryList);
                        }
                        if (this.this$0.pageInfo_forth != null)
                            if (this.this$0.pageInfo_forth.pageIndex < this.this$0.pageInfo_forth.pageNum)
                                this.this$0.showFooterView(this.this$0.lv_forth, this.this$0.footer_forth);
                            else
                                this.this$0.hideFooterView(this.this$0.lv_forth, this.this$0.footer_forth);
                        if (this.this$0.isOverdue_forth && this.this$0.lv_forth != null && this.this$0.adapter_forth != null)
                            this.this$0.lv_forth.setAdapter(this.this$0.adapter_forth);
                        if (this.this$0.lv_forth != null && this.this$0.lv_forth.getAdapter() == null && this.this$0.adapter_forth != null && !this.this$0.adapter_forth.isEmpty())
                            this.this$0.lv_forth.setAdapter(this.this$0.adapter_forth);
                        if (this.this$0.adapter_forth != null)
                            this.this$0.adapter_forth.notifyDataSetChanged();
                        this.this$0.isOverdue_forth = false;
                        break;

                    // same steps as case 5, applied to the _second fields.
                    case 8:
                        if (this.this$0.rg_second != null && this.this$0.rg_second.isErrorViewShow())
                            this.this$0.rg_second.hideErrorView();
                        if (this.this$0.none_second != null)
                            this.this$0.none_second.setVisibility(8);
                        if (this.this$0.lv_second != null)
                            this.this$0.lv_second.setVisibility(0);
                        this.this$0.pageInfo_second.setPageInfo(this.this$0.ndFavoriteData.pageInfo);
                        if (this.this$0.entryList_second != null) {
                            if (this.this$0.isOverdue_second)
                                this.this$0.entryList_second.clear();
                            // skip entries that are already listed
                            if (!this.this$0.entryList_second.isEmpty()) {
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry1 : (ArrayList<NdFavoriteData.Entry>) this.this$0.ndFavoriteData.entryList) {
                                    if (entry1 != null && this.this$0.entryList_second.contains(entry1))
                                        duplicates.add(entry1);
                                }
                                this.this$0.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.this$0.entryList_second.addAll(this.this$0.ndFavoriteData.entryList);
                        }
                        if (this.this$0.pageInfo_second != null)
                            if (this.this$0.pageInfo_second.pageIndex < this.this$0.pageInfo_second.pageNum)
                                this.this$0.showFooterView(this.this$0.lv_second, this.this$0.footer_second);
                            else
                                this.this$0.hideFooterView(this.this$0.lv_second, this.this$0.footer_second);
                        if (this.this$0.isOverdue_second && this.this$0.lv_second != null && this.this$0.adapter_second != null)
                            this.this$0.lv_second.setAdapter(this.this$0.adapter_second);
                        if (this.this$0.lv_second != null && this.this$0.lv_second.getAdapter() == null && this.this$0.adapter_second != null && !this.this$0.adapter_second.isEmpty())
                            this.this$0.lv_second.setAdapter(this.this$0.adapter_second);
                        if (this.this$0.adapter_second != null)
                            this.this$0.adapter_second.notifyDataSetChanged();
                        this.this$0.isOverdue_second = false;
                        break;

                    // same steps as case 5, applied to the _third fields.
                    case 11:
                        if (this.this$0.rg_third != null && this.this$0.rg_third.isErrorViewShow())
                            this.this$0.rg_third.hideErrorView();
                        if (this.this$0.none_third != null)
                            this.this$0.none_third.setVisibility(8);
                        if (this.this$0.lv_third != null)
                            this.this$0.lv_third.setVisibility(0);
                        this.this$0.pageInfo_third.setPageInfo(this.this$0.ndFavoriteData.pageInfo);
                        if (this.this$0.entryList_third != null) {
                            if (this.this$0.isOverdue_third)
                                this.this$0.entryList_third.clear();
                            // skip entries that are already listed
                            if (!this.this$0.entryList_third.isEmpty()) {
                                ArrayList duplicates = new ArrayList<>();
                                for (NdFavoriteData.Entry entry2 : (ArrayList<NdFavoriteData.Entry>) this.this$0.ndFavoriteData.entryList) {
                                    if (entry2 != null && this.this$0.entryList_third.contains(entry2))
                                        duplicates.add(entry2);
                                }
                                this.this$0.ndFavoriteData.entryList.removeAll(duplicates);
                            }
                            this.this$0.entryList_third.addAll(this.this$0.ndFavoriteData.entryList);
                        }
                        if (this.this$0.pageInfo_third != null)
                            if (this.this$0.pageInfo_third.pageIndex < this.this$0.pageInfo_third.pageNum)
                                this.this$0.showFooterView(this.this$0.lv_third, this.this$0.footer_third);
                            else
                                this.this$0.hideFooterView(this.this$0.lv_third, this.this$0.footer_third);
                        if (this.this$0.isOverdue_third && this.this$0.lv_third != null && this.this$0.adapter_third != null)
                            this.this$0.lv_third.setAdapter(this.this$0.adapter_third);
                        if (this.this$0.lv_third != null && this.this$0.lv_third.getAdapter() == null && this.this$0.adapter_third != null && !this.this$0.adapter_third.isEmpty())
                            this.this$0.lv_third.setAdapter(this.this$0.adapter_third);
                        if (this.this$0.adapter_third != null)
                            this.this$0.adapter_third.notifyDataSetChanged();
                        this.this$0.isOverdue_third = false;
                        break;

                    default:
                        break;
                    }
                } else {
                    switch (favoriteFlag.resType) {
                    case 5:
                        // an empty page clears rows only when they are stale, so an empty later
                        // page keeps the rows already shown.
                        if (this.this$0.isOverdue_first && this.this$0.entryList_first != null)
                            this.this$0.entryList_first.clear();
                        // with no entries there is nothing more to load, so the footer is hidden.
                        this.this$0.hideFooterView(this.this$0.lv_first, this.this$0.footer_first);
                        if (this.this$0.adapter_first != null)
                            this.this$0.adapter_first.notifyDataSetChanged();
                        this.this$0.isOverdue_first = false;
                        break;

                    case 6:
                        if (this.this$0.isOverdue_forth && this.this$0.entryList_forth != null)
                            this.this$0.entryList_forth.clear();
                        this.this$0.hideFooterView(this.this$0.lv_forth, this.this$0.footer_forth);
                        if (this.this$0.adapter_forth != null)
                            this.this$0.adapter_forth.notifyDataSetChanged();
                        this.this$0.isOverdue_forth = false;
                        break;

                    case 8:
                        if (this.this$0.isOverdue_second && this.this$0.entryList_second != null)
                            this.this$0.entryList_second.clear();
                        this.this$0.hideFooterView(this.this$0.lv_second, this.this$0.footer_second);
                        if (this.this$0.adapter_second != null)
                            this.this$0.adapter_second.notifyDataSetChanged();
                        this.this$0.isOverdue_second = false;
                        break;

                    case 11:
                        if (this.this$0.isOverdue_third && this.this$0.entryList_third != null)
                            this.this$0.entryList_third.clear();
                        this.this$0.hideFooterView(this.this$0.lv_third, this.this$0.footer_third);
                        if (this.this$0.adapter_third != null)
                            this.this$0.adapter_third.notifyDataSetChanged();
                        this.this$0.isOverdue_third = false;
                        break;

                    default:
                        break;
                    }
                    // showEmptyView is called for the resType even when it matched none of the
                    // cases above.
                    this.this$0.showEmptyView(favoriteFlag.resType);
                }
            }
        } else if (pullflag != null && pullflag instanceof FavoriteFlag) {
            FavoriteFlag favoriteFlag = (FavoriteFlag) pullflag;
            this.this$0.showErrorView(favoriteFlag.resType);
        }
        // the refresh indicator is completed on every outcome, success or failure, as long as a
        // FavoriteFlag is present.
        if (pullflag != null && (pullflag instanceof FavoriteFlag)) {
            FavoriteFlag favoriteFlag = (FavoriteFlag) pullflag;
            this.this$0.refreshViewComplete(favoriteFlag.resType);
        }
        // future is cleared on every path through onPulled, while onError leaves it set.
        this.this$0.future = null;
    }
}
