/*
 * Handles the reply to a request that removes one favorite entry. Errors and any reply that is not
 * an NdResultData tagged with a FavoriteFlag show a network-error toast. When the reply's state
 * and the flag's resType match this listener and the result is true, the entry is removed from the
 * list and adapter kept for that resType on the object reached through outer.this$2.this$1.this$0.
 * A cached first-page file may also be deleted, the empty view is refreshed and a success toast is
 * shown. Other replies show the server's message or a failure text.
 */
package com.nd.android.pandareader.zone.personal;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdResultData;

import java.io.File;

class FavoriteMetaDetail$8$1$1$1 implements OnRetractListener {
    /**
     * The entry to remove; indexOf and remove find it through its equals method.
     */
    private final NdFavoriteData.Entry entry;
    final FavoriteMetaDetail$8$1$1 outer;
    /**
     * The resource type this listener was built for; a reply counts only when its FavoriteFlag
     * carries the same value, and the value picks which list is updated.
     */
    private final int resType;

    FavoriteMetaDetail$8$1$1$1(FavoriteMetaDetail$8$1$1 favoritemetadetail$8$1$1, int i, NdFavoriteData.Entry entry1) {
        this.outer = favoritemetadetail$8$1$1;
        resType = i;
        entry = entry1;
    }

    /**
     * Any failure shows only the network-error toast, whatever the codes or flag; no list, adapter
     * or file is touched.
     */
    @Override
    public void onError(int i, int j, OnRetractListener.PullFlag pullflag) {
        ToastUtil.show(R.string.network_error);
    }

    @Override
    public void onPulled(int i, BaseNdData basendata, OnRetractListener.PullFlag pullflag) {
        // Only code 3004 with an NdResultData payload and a FavoriteFlag is processed; instanceof
        // also rejects null, so anything else falls to the network-error toast at the end.
        if (3004 == i && basendata != null && basendata instanceof NdResultData && pullflag != null && pullflag instanceof FavoriteFlag) {
            NdResultData resultData = (NdResultData) basendata;
            Logger.debug((new StringBuilder()).append("$$  ").append(resultData).toString());
            FavoriteFlag favoriteFlag = (FavoriteFlag) pullflag;
            // A state other than 10000, or a flag for another resType, counts as failure: a reply
            // flagged 6 reaching a listener built with 5 shows the failure message and changes
            // nothing.
            if (10000 == resultData.resultState && favoriteFlag.resType == resType) {
                if (resultData.result) {
                    int index;
                    String path;
                    File file;
                    // Each handled type maps to one list and adapter pair (5 to first, 6 to forth,
                    // 8 to second, 11 to third); any other value skips the list work but still
                    // gets the success toast.
                    switch (favoriteFlag.resType) {
                    case 5:
                        if (outer.this$2.this$1.this$0.entryList_first != null) {
                            index = outer.this$2.this$1.this$0.entryList_first.indexOf(entry);
                            // the cached first page no longer matches, drop it
                            if (index >= 0 && index < 20) {
                                // Reached only when the entry sat in the first 20 positions; the
                                // path is built from page 1 content values for this resType, so an
                                // entry at index 25 leaves the file in place.
                                path = PersonalHelper.getNdDataPath(1003, outer.this$2.this$1.this$0.getContentValues(1, resType));
                                file = new File(path);
                                if (file.exists() && file.isFile())
                                    file.delete();
                            }
                            // The entry is removed and the adapter refreshed only if it was found;
                            // notifyDataSetChanged is skipped when no adapter exists.
                            if (index >= 0) {
                                outer.this$2.this$1.this$0.entryList_first.remove(entry);
                                if (outer.this$2.this$1.this$0.adapter_first != null)
                                    outer.this$2.this$1.this$0.adapter_first.notifyDataSetChanged();
                            }
                        }
                        // Runs even when the list is null or the entry was absent, so the empty
                        // state for this resType is refreshed in every case.
                        outer.this$2.this$1.this$0.showEmptyView(resType);
                        break;

                    // Same steps as type 5, against entryList_forth and adapter_forth.
                    case 6:
                        if (outer.this$2.this$1.this$0.entryList_forth != null) {
                            index = outer.this$2.this$1.this$0.entryList_forth.indexOf(entry);
                            // the cached first page no longer matches, drop it
                            if (index >= 0 && index < 20) {
                                path = PersonalHelper.getNdDataPath(1003, outer.this$2.this$1.this$0.getContentValues(1, resType));
                                file = new File(path);
                                if (file.exists() && file.isFile())
                                    file.delete();
                            }
                            if (index >= 0) {
                                outer.this$2.this$1.this$0.entryList_forth.remove(entry);
                                if (outer.this$2.this$1.this$0.adapter_forth != null)
                                    outer.this$2.this$1.this$0.adapter_forth.notifyDataSetChanged();
                            }
                        }
                        outer.this$2.this$1.this$0.showEmptyView(resType);
                        break;

                    // Same steps as type 5, against entryList_second and adapter_second.
                    case 8:
                        if (outer.this$2.this$1.this$0.entryList_second != null) {
                            index = outer.this$2.this$1.this$0.entryList_second.indexOf(entry);
                            // the cached first page no longer matches, drop it
                            if (index >= 0 && index < 20) {
                                path = PersonalHelper.getNdDataPath(1003, outer.this$2.this$1.this$0.getContentValues(1, resType));
                                file = new File(path);
                                if (file.exists() && file.isFile())
                                    file.delete();
                            }
                            if (index >= 0) {
                                outer.this$2.this$1.this$0.entryList_second.remove(entry);
                                if (outer.this$2.this$1.this$0.adapter_second != null)
                                    outer.this$2.this$1.this$0.adapter_second.notifyDataSetChanged();
                            }
                        }
                        outer.this$2.this$1.this$0.showEmptyView(resType);
                        break;

                    // Same steps as type 5, against entryList_third and adapter_third.
                    case 11:
                        if (outer.this$2.this$1.this$0.entryList_third != null) {
                            index = outer.this$2.this$1.this$0.entryList_third.indexOf(entry);
                            // the cached first page no longer matches, drop it
                            if (index >= 0 && index < 20) {
                                path = PersonalHelper.getNdDataPath(1003, outer.this$2.this$1.this$0.getContentValues(1, resType));
                                file = new File(path);
                                if (file.exists() && file.isFile())
                                    file.delete();
                            }
                            if (index >= 0) {
                                outer.this$2.this$1.this$0.entryList_third.remove(entry);
                                if (outer.this$2.this$1.this$0.adapter_third != null)
                                    outer.this$2.this$1.this$0.adapter_third.notifyDataSetChanged();
                            }
                        }
                        outer.this$2.this$1.this$0.showEmptyView(resType);
                        break;

                    default:
                        break;
                    }
                    // A blank message, or one equal to the text "true", is replaced by the
                    // localized success string before the toast.
                    if (TextUtils.isEmpty(resultData.resultMessage) || resultData.resultMessage.equals(Boolean.toString(true)))
                        resultData.resultMessage = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
                    ToastUtil.show(resultData.resultMessage);
                } else {
                    // A false result shows the server's message if it has one, otherwise the
                    // localized failure text.
                    ToastUtil.show(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
                            : ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
                }
            } else {
                ToastUtil.show(!TextUtils.isEmpty(resultData.resultMessage) ? resultData.resultMessage
                        : ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
            }
        } else {
            // Reached for a code other than 3004, a payload that is not an NdResultData or a flag
            // that is not a FavoriteFlag.
            ToastUtil.show(R.string.network_error);
        }
    }
}
