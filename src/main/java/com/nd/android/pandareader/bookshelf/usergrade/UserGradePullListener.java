/*
 * Receives the result of pulling the user's personal data and fills the user-grade screen from it.
 * On every reply or error it first hides the waiting indicator, calls hideEditPanel(false) if the
 * edit field is showing, and ends a running pull-to-refresh. It also clears personalPulled in both
 * paths. A successful NdPersonalData fills the account views, starts the avatar and VIP icon
 * downloads through AvatarPullListener and VipIconPullListener, updates the sign button and
 * renders the metadata entries. A failed reply shows a toast; a transport error shows the error
 * view instead.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdPersonalData;

final class UserGradePullListener implements OnRetractListener {
    final UserGradeActivity activity;

    UserGradePullListener(UserGradeActivity userGradeActivity) {
        this.activity = userGradeActivity;
    }

    @Override
    public final void onPulled(int i, BaseNdData baseNdData, OnRetractListener.PullFlag pullFlag) {
        this.activity.hideWaiting();
        if (this.activity.editWithClean != null && this.activity.editWithClean.getVisibility() == View.VISIBLE) {
            this.activity.hideEditPanel(false);
        }
        if (this.activity.refreshGroup != null && this.activity.refreshGroup.isHeaderViewRefresh()) {
            this.activity.refreshGroup.doHeaderViewRefreshComplete();
        }
        if (this.activity.refreshGroup != null && this.activity.refreshGroup.isErrorViewShow()) {
            this.activity.refreshGroup.hideErrorView();
        }
        // Other reply types skip every view update but still clear personalPulled below. The data
        // is stored on the activity because later code reads it, for example EditAnimationListener
        // fills the edit field from its nickName.
        if (baseNdData instanceof NdPersonalData) {
            this.activity.personalData = (NdPersonalData) baseNdData;
            Logger.debug("$$  " + this.activity.personalData);
            // Only resultState 10000 counts as success. Any other value goes to the toast branch
            // with the server's errMsg.
            if (this.activity.personalData.resultState == 10000) {
                if (this.activity.moreScroll != null) {
                    this.activity.moreScroll.setVisibility(View.VISIBLE);
                }
                if (this.activity.scrollBackground != null) {
                    this.activity.scrollBackground.setVisibility(View.VISIBLE);
                }
                if (this.activity.loginLayout != null) {
                    // The login layout keeps its space in the
                    // layout while the account content is shown.
                    this.activity.loginLayout.setVisibility(View.INVISIBLE);
                }
                if (this.activity.pagerLayout != null) {
                    this.activity.pagerLayout.setVisibility(View.VISIBLE);
                }
                if (this.activity.pager != null) {
                    // Resets the pager to its first page and selects the first hint dot to match.
                    this.activity.pager.setCurrentItem(0);
                }
                if (this.activity.hintDot1 != null) {
                    this.activity.hintDot1.setSelected(true);
                }
                if (this.activity.hintDot2 != null) {
                    this.activity.hintDot2.setSelected(false);
                }
                if (this.activity.avatarView != null) {
                    // If PersonalHelper.getDrawable already returns an image, it is drawn here.
                    // Otherwise pullDrawable is called with R.drawable.default_big_avatar, and
                    // AvatarPullListener does the same scale-and-round step when the image
                    // arrives.
                    Drawable drawable = PersonalHelper.getDrawable(this.activity.personalData.userHeadImgUrl);
                    if (drawable == null) {
                        PersonalHelper.pullDrawable(null, this.activity.personalData.userHeadImgUrl, R.drawable.default_big_avatar, new AvatarPullListener(this));
                    } else {
                        Bitmap bitmap = DrawableUtil.toRoundCorner(Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), this.activity.avatarWidth, this.activity.avatarHeight, true), this.activity.avatarWidth, this.activity.avatarHeight);
                        this.activity.avatarView.setImageBitmap(bitmap);
                    }
                }
                if (this.activity.nameText != null) {
                    this.activity.nameText.setText(this.activity.personalData.nickName);
                    // LayoutWidthListener and VipIconPullListener send this same message after
                    // storing a width.
                    this.activity.handler.sendEmptyMessage(1000);
                }
                if (this.activity.vipIcon != null) {
                    // The icon image arrives later through VipIconPullListener, which stores its
                    // width and sends message 1000.
                    PersonalHelper.getUserVIPLevelDrawable(null, this.activity.personalData.userVipLevelUrl, new VipIconPullListener(this));
                    this.activity.vipIcon.setTag(this.activity.personalData.vipHintUrl);
                }
                if (this.activity.overageText != null) {
                    this.activity.overageText.setText(String.valueOf((int) this.activity.personalData.userTotalCoin));
                }
                if (this.activity.nickNameText != null) {
                    this.activity.nickNameText.setText(this.activity.personalData.nickName);
                }
                if (this.activity.accountPanel != null) {
                    this.activity.accountPanel.setOnClickListener(this.activity.clickListener);
                }
                // Counts as signed when sign-in is not available
                this.activity.signedToday = (this.activity.personalData != null && this.activity.personalData.signIn) || !UserGradeActivity.isSignAvailable();
                // The result stays on the activity and drives the button. For example, signIn
                // false with sign-in available gives false.
                this.activity.updateSignButton(this.activity.signedToday);
                // The list is replaced only when both retractor and an existing list are present;
                // otherwise the previous list is rendered unchanged.
                if (this.activity.retractor != null && this.activity.metadatas != null) {
                    this.activity.metadatas = this.activity.retractor.getMetadatas(this.activity.personalData);
                }
                // Called on every successful reply, even when metadatas did not change.
                this.activity.renderEntries(this.activity.metaLayout, this.activity.metadatas);
            } else {
                // Uses the network_slow string when errMsg is empty, and still shows moreScroll.
                ToastUtil.show(TextUtils.isEmpty(this.activity.personalData.errMsg) ? this.activity.getString(R.string.network_slow) : this.activity.personalData.errMsg);
                this.activity.moreScroll.setVisibility(View.VISIBLE);
            }
        }
        // Cleared whichever branch ran; onError clears it as well.
        this.activity.personalPulled = false;
    }

    @Override
    public final void onError(int i, int i2, OnRetractListener.PullFlag pullFlag) {
        this.activity.hideWaiting();
        if (this.activity.editWithClean != null && this.activity.editWithClean.getVisibility() == View.VISIBLE) {
            this.activity.hideEditPanel(false);
        }
        this.activity.personalPulled = false;
        if (this.activity.refreshGroup != null && this.activity.refreshGroup.isHeaderViewRefresh()) {
            this.activity.refreshGroup.doHeaderViewRefreshComplete();
        }
        // Shows the error view only if it is not already up, the reverse of the check in onPulled.
        // The scroll content behind it is hidden.
        if (this.activity.refreshGroup != null && !this.activity.refreshGroup.isErrorViewShow()) {
            this.activity.refreshGroup.showErrorView();
        }
        if (this.activity.scrollBackground != null) {
            this.activity.scrollBackground.setVisibility(View.INVISIBLE);
        }
        if (this.activity.moreScroll != null) {
            this.activity.moreScroll.setVisibility(View.INVISIBLE);
        }
        ToastUtil.show(R.string.meta_network_error);
    }
}
