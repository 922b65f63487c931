/*
 * Turns a tap on a favorites list row into opening that row's action URL, taken from the
 * FavoriteAdapter.FavoriteViewHolder stored as the clicked view's tag and opened through
 * AppUtils.openUrl with the activity of the given FavoriteMetaDetail.
 */
package com.nd.android.pandareader.zone.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter;

class FavoriteItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final FavoriteMetaDetail detail;

    FavoriteItemClickListener(FavoriteMetaDetail detail)
    {
        this.detail = detail;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Object tag = view.getTag();
        // A row whose tag is not such a holder, or whose entry or actionUrl is missing or empty,
        // is ignored, so the tap does nothing.
        if (tag != null && (tag instanceof FavoriteAdapter.FavoriteViewHolder))
        {
            FavoriteAdapter.FavoriteViewHolder holder = (FavoriteAdapter.FavoriteViewHolder) tag;
            if (holder != null && holder.entry != null && !TextUtils.isEmpty(holder.entry.actionUrl))
            {
                AppUtils.openUrl(this.detail.activity, holder.entry.actionUrl);
                return;
            }
        }
    }
}
