/*
 * List adapter that draws a two-party conversation from a shared entries list, with one row per
 * NdMessageData.Entry. Each row contains both an "other" panel and a "mine" panel; an entry whose
 * sendId equals selfId fills the mine panel, and any other entry fills the other panel. Avatars
 * match the size of the default avatar drawable. A cached image is scaled and rounded; when none
 * is cached, the default image is shown and the image is requested from PersonalHelper unless mode
 * is 2. entries, selfId and the nick names and head images are read on every getView, so they must
 * be set before the list draws.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMessageData;

import java.util.ArrayList;

public final class SmsAdapter extends BaseAdapter
{

    /**
     * When this is 2, missing avatars are not requested and the default image stays.
     */
    private int mode;
    private Activity activity;
    private String selfNickName;
    private String selfHeadImg;
    private String otherNickName;
    private String otherHeadImg;
    /**
     * The caller's list, stored as given. It is read at draw time, so changes to it show on the
     * next redraw.
     */
    private ArrayList entries;
    /**
     * Attached to both the content text and its panel in each row. Each of those views is tagged
     * with its row's entry.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Package-visible so ResendClickListener can read it at click time. It may be null.
     */
    ResendListener resendListener;
    /**
     * Pixel size of the default avatar, taken once in the constructor and used for every avatar
     * view and scaled bitmap.
     */
    private int avatarWidth;
    private int avatarHeight;
    private String selfId;

    public SmsAdapter(Activity activity1)
    {
        activity = activity1;
        // For example, a 96×96 default image makes every avatar view and rounded bitmap 96×96.
        Bitmap bitmap = ((BitmapDrawable)activity1.getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
        avatarWidth = bitmap.getWidth();
        avatarHeight = bitmap.getHeight();
    }

    public final void setMode(int i)
    {
        mode = i;
    }

    public final void setLongClickListener(View.OnLongClickListener onlongclicklistener)
    {
        longClickListener = onlongclicklistener;
    }

    public final void setResendListener(ResendListener resendlistener)
    {
        resendListener = resendlistener;
    }

    public final void setSelfId(String s)
    {
        selfId = s;
    }

    public final void setEntries(ArrayList arraylist)
    {
        entries = arraylist;
    }

    public final void setSelfNickName(String s)
    {
        selfNickName = s;
    }

    public final void setSelfHeadImg(String s)
    {
        selfHeadImg = s;
    }

    public final void setOtherNickName(String s)
    {
        otherNickName = s;
    }

    public final void setOtherHeadImg(String s)
    {
        otherHeadImg = s;
    }

    @Override
    public final int getCount()
    {
        // A null list counts as empty, so nothing is drawn before setEntries is called.
        return entries != null ? entries.size() : 0;
    }

    @Override
    public final Object getItem(int i)
    {
        return entries != null ? (NdMessageData.Entry)entries.get(i) : null;
    }

    @Override
    public final long getItemId(int i)
    {
        // The position is also the id, so ids change when entries are inserted ahead, for example
        // when an older page is prepended.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        SmsViewHolder viewholder;
        if(view == null)
        {
            // A new row is inflated and all its child views are looked up once into a holder
            // stored as the view's tag. Recycled rows take the holder back from the tag.
            view = View.inflate(activity, R.layout.usergrade_smsdetail_item, null);
            viewholder = new SmsViewHolder();
            view.setTag(viewholder);
            viewholder.otherPanel = view.findViewById(R.id.panel_other);
            viewholder.otherAvatar = (ImageView)view.findViewById(R.id.other_avatar);
            // Both avatar views are set to the default-avatar size once, when the row is inflated.
            ViewGroup.LayoutParams layoutparams = viewholder.otherAvatar.getLayoutParams();
            layoutparams.height = avatarHeight;
            layoutparams.width = avatarWidth;
            viewholder.otherAvatar.setLayoutParams(layoutparams);
            viewholder.otherContent = (TextView)view.findViewById(R.id.other_content);
            viewholder.otherContentPanel = view.findViewById(R.id.panel_other_content);
            viewholder.minePanel = view.findViewById(R.id.panel_mine);
            viewholder.mineAvatar = (ImageView)view.findViewById(R.id.mine_avatar);
            ViewGroup.LayoutParams layoutparams1 = viewholder.mineAvatar.getLayoutParams();
            layoutparams1.height = avatarHeight;
            layoutparams1.width = avatarWidth;
            viewholder.mineAvatar.setLayoutParams(layoutparams1);
            viewholder.mineContent = (TextView)view.findViewById(R.id.mine_content);
            viewholder.mineContentPanel = view.findViewById(R.id.panel_mine_content);
            viewholder.timeView = (TextView)view.findViewById(R.id.inv_time);
            viewholder.sendButton = (Button)view.findViewById(R.id.btn_send);
        } else
        {
            Object tag = view.getTag();
            if(tag != null && (tag instanceof SmsViewHolder))
                viewholder = (SmsViewHolder)tag;
            else
                viewholder = null;
        }
        // Position and entry are written on every bind because a recycled holder moves between
        // rows.
        viewholder.position = i;
        NdMessageData.Entry obj = (NdMessageData.Entry)entries.get(i);
        if(obj != null)
        {
            viewholder.entry = obj;
            // The time label appears only on entries flagged isShowSendTime. Otherwise it is
            // hidden, so a recycled row does not keep an earlier label.
            if(viewholder.entry.isShowSendTime)
            {
                viewholder.timeView.setText(SyncStarter.formatTime(obj.sendTime));
                viewholder.timeView.setVisibility(View.VISIBLE);
            } else
            {
                viewholder.timeView.setVisibility(View.GONE);
            }
            // For example, with selfId "u1", an entry whose sendId is "u1" fills the mine panel
            // and any other sendId fills the other panel. The entry's sendNickName and sendHeadImg
            // are overwritten with that side's values, so drawing a row changes the shared entry.
            if(obj.sendId.equals(selfId))
            {
                obj.sendNickName = selfNickName;
                obj.sendHeadImg = selfHeadImg;
                viewholder.otherPanel.setVisibility(View.GONE);
                viewholder.minePanel.setVisibility(View.VISIBLE);
                // Looks up a cached avatar under the "sms_avatar" key. On a hit the image is
                // scaled to the avatar size and rounded. On a miss the default image is shown and,
                // unless mode is 2, a pull tagged 1001 is registered with PersonalHelper for this
                // list position.
                Drawable drawable = PersonalHelper.getDrawable("sms_avatar", obj.sendHeadImg);
                if(drawable != null)
                {
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(), avatarWidth, avatarHeight, true);
                    bitmap = DrawableUtil.toRoundCorner(bitmap, avatarWidth, avatarHeight);
                    viewholder.mineAvatar.setImageBitmap(bitmap);
                    // Records whether the real avatar was set; this flag is passed to
                    // addPullDrawable on a miss.
                    viewholder.mineAvatarLoaded = true;
                } else
                {
                    viewholder.mineAvatar.setImageResource(R.drawable.default_avatar);
                    viewholder.mineAvatarLoaded = false;
                    if(mode != 2)
                        PersonalHelper.addPullDrawable((AbsListView)viewgroup, i, viewholder.mineAvatar, viewholder.mineAvatarLoaded, "sms_avatar", obj.sendHeadImg, 1001, new ImageInfo(avatarWidth, avatarHeight), null);
                }
                // When MetaDetailRetractor.checkMsgId accepts the sender id, the content is set as
                // plain text; otherwise it is set through PersonalHelper.urlSpan.
                if(MetaDetailRetractor.checkMsgId(obj.sendId, obj.sendId))
                    viewholder.mineContent.setText(obj.content);
                else
                    PersonalHelper.urlSpan(activity, viewholder.mineContent, obj.content);
                // The text and its panel both carry the entry as their tag and share the
                // long-click listener, so a long press on either one reaches the same entry.
                viewholder.mineContent.setTag(obj);
                viewholder.mineContent.setOnLongClickListener(longClickListener);
                viewholder.mineContentPanel.setTag(obj);
                viewholder.mineContentPanel.setOnLongClickListener(longClickListener);
                // An empty autoId marks an own message that is not confirmed as sent, for example
                // after SendResultListener clears it on failure, so the resend button is shown.
                // The waiting and sent markers hide the button. The click listener is replaced or
                // cleared on every bind, so a recycled button never resends another row's entry.
                if(TextUtils.isEmpty(obj.autoId))
                {
                    viewholder.sendButton.setVisibility(View.VISIBLE);
                    viewholder.sendButton.setOnClickListener(new ResendClickListener(this, viewholder, obj));
                } else
                {
                    viewholder.sendButton.setVisibility(View.GONE);
                    viewholder.sendButton.setOnClickListener(null);
                }
            } else
            {
                // Mirrors the mine branch for the other party, but with no send-button handling.
                obj.sendNickName = otherNickName;
                obj.sendHeadImg = otherHeadImg;
                viewholder.otherPanel.setVisibility(View.VISIBLE);
                viewholder.minePanel.setVisibility(View.GONE);
                Drawable drawable1 = PersonalHelper.getDrawable("sms_avatar", obj.sendHeadImg);
                if(drawable1 != null)
                {
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(((BitmapDrawable)drawable1).getBitmap(), avatarWidth, avatarHeight, true);
                    bitmap1 = DrawableUtil.toRoundCorner(bitmap1, avatarWidth, avatarHeight);
                    viewholder.otherAvatar.setImageBitmap(bitmap1);
                    viewholder.otherAvatarLoaded = true;
                } else
                {
                    viewholder.otherAvatar.setImageResource(R.drawable.default_avatar);
                    viewholder.otherAvatarLoaded = false;
                    if(mode != 2)
                        PersonalHelper.addPullDrawable((AbsListView)viewgroup, i, viewholder.otherAvatar, viewholder.otherAvatarLoaded, "sms_avatar", obj.sendHeadImg, 1001, new ImageInfo(avatarWidth, avatarHeight), null);
                }
                if(MetaDetailRetractor.checkMsgId(obj.sendId, obj.sendId))
                    viewholder.otherContent.setText(obj.content);
                else
                    PersonalHelper.urlSpan(activity, viewholder.otherContent, obj.content);
                viewholder.otherContent.setTag(obj);
                viewholder.otherContent.setOnLongClickListener(longClickListener);
                viewholder.otherContentPanel.setTag(obj);
                viewholder.otherContentPanel.setOnLongClickListener(longClickListener);
            }
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int i)
    {
        // Returning false for every position makes no row clickable as a list item; rows respond
        // only through their long-click and send-button listeners.
        return false;
    }
}
