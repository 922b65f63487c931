/*
 * Click handler shared by the back button, the view with id 1683 and the send button of the detail
 * screen. Back hides the keyboard and posts message 1000 to close the screen. The 1683 view shows
 * a toast while waiting; otherwise it sets isLoading, stores the position from the end and pulls
 * the next page. Send checks the input, adds a waiting entry through the retractor, selects the
 * last row and sends the text to the other party, with SendResultListener receiving the reply.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdMessageData;

final class SmsSendClickListener
    implements View.OnClickListener
{
    final SmsDetailActivity activity;

    SmsSendClickListener(SmsDetailActivity smsdetailactivity)
    {
        activity = smsdetailactivity;
    }

    @Override
    public final void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            return;

        case R.id.common_back:
            AppUtils.hideSoftInput(activity.inputEdit);
            activity.handler.sendEmptyMessageDelayed(1000, 300L);
            return;

        // loads the next page of earlier messages
        case 1683: 
            if(activity.isWaiting())
            {
                ToastUtil.show(R.string.message_hold_on);
                return;
            } else
            {
                activity.isLoading = true;
                activity.selectionOffset = SmsDetailActivity.getPositionFromEnd(activity);
                activity.showWaiting(false, 1);
                // pageIndex is incremented before the request is built, for example from 1 to 2,
                // and it stays incremented even if the pull fails.
                activity.retractor.pullNdData(activity.buildPageParams(++activity.pagination.pageIndex));
                return;
            }

        case R.id.btn_send: 
            activity.keyword = activity.inputEdit.getText().toString();
            break;
        }
        // Only the send button reaches this point. Empty input shows a toast and sends nothing.
        if(TextUtils.isEmpty(activity.keyword))
        {
            ToastUtil.show(R.string.usergrade_sms_send_empty);
            return;
        }
        // Length is counted in UTF-16 units. 1000 characters are accepted; 1001 are rejected with
        // a toast showing the limit.
        if(activity.keyword.length() > 1000)
        {
            ToastUtil.show(R.string.submitOverRange, new Object[] {
                Integer.valueOf(1000)
            });
            return;
        }
        // The input box is cleared before sending, so after this the text exists only in keyword
        // and in the new entry.
        activity.inputEdit.setText("");
        NdMessageData.Entry entry = SmsDetailActivity.createSendEntry(activity, activity.keyword, activity.detailEntry);
        // The waiting marker keeps this row's send button hidden until SendResultListener clears
        // autoId on a failure.
        entry.autoId = "__msg_waitting_send";
        if(activity.retractor != null)
        {
            entry.flag = 1;
            activity.retractor.addMessage(entry);
        }
        activity.updateMessageView();
        if(activity.messageList != null)
            activity.messageList.setSelection(activity.messages.size() - 1);
        String s = activity.detailEntry.sendId;
        String nickName = activity.detailEntry.sendNickName;
        // The recipient is whichever party of detailEntry is not the current user. If the user
        // sent detailEntry, its recId and recNickName are used instead of its sender's.
        if(!TextUtils.isEmpty(activity.userId) && activity.userId.equals(activity.detailEntry.sendId))
        {
            s = activity.detailEntry.recId;
            nickName = activity.detailEntry.recNickName;
        }
        MetaDetailRetractor.sendMeaasge(s, nickName, activity.keyword, new SendResultListener(this, entry));
    }
}
