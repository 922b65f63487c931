package com.nd.android.pandareader.zone.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter;

class FavoriteMetaDetail$7
    implements android.widget.AdapterView.OnItemClickListener
{

    final FavoriteMetaDetail this$0;

    FavoriteMetaDetail$7(FavoriteMetaDetail favoritemetadetail)
    {
        this.this$0 = favoritemetadetail;
    }

    /**
     * opens the row's actionUrl only when the view's tag is a FavoriteViewHolder whose entry has a
     * non-empty actionUrl; any other click does nothing.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Object tag = view.getTag();
        if (tag != null && (tag instanceof FavoriteAdapter.FavoriteViewHolder))
        {
            FavoriteAdapter.FavoriteViewHolder holder = (FavoriteAdapter.FavoriteViewHolder) tag;
            if (holder != null && holder.entry != null && !TextUtils.isEmpty(holder.entry.actionUrl))
            {
                AppUtils.openUrl(this.this$0.activity, holder.entry.actionUrl);
                return;
            }
        }
    }
}
