/*
 * Per-row cache of the views in an inflated conversation row, kept as the row's tag by SmsAdapter.
 * The bound position and entry are rewritten on each bind. The two loaded flags record whether
 * each avatar shows a real image rather than the default.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.netprotocol.NdMessageData;

public final class SmsViewHolder
{

    public int position;
    public NdMessageData.Entry entry;
    public View otherPanel;
    public ImageView otherAvatar;
    public boolean otherAvatarLoaded;
    public TextView otherContent;
    public View otherContentPanel;
    public View minePanel;
    public ImageView mineAvatar;
    public boolean mineAvatarLoaded;
    public TextView mineContent;
    public View mineContentPanel;
    public TextView timeView;
    public Button sendButton;

    public SmsViewHolder()
    {
    }
}
