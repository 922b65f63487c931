/*
 * Main-thread handler for the detail screen. The only message it acts on, 1000, ends the screen
 * with a result for the caller; SmsSendClickListener posts it 300 ms after the back button hides
 * the keyboard.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

final class SmsDetailHandler extends Handler
{
    final SmsDetailActivity activity;

    SmsDetailHandler(SmsDetailActivity smsdetailactivity)
    {
        activity = smsdetailactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        // returns the conversation state to the caller and closes the screen
        case 1000:
            Intent intent = new Intent();
            // isEmpty carries autoScroll, which RetractResultListener sets to true when the last
            // message is removed. In that case detailEntry is returned as removeEntry; otherwise
            // the list's last element, if there is one, is returned as lastSendEntry.
            intent.putExtra("isEmpty", activity.autoScroll);
            if(activity.autoScroll)
                intent.putExtra("removeEntry", activity.detailEntry);
            else
            if(activity.messages != null && !activity.messages.isEmpty())
                intent.putExtra("lastSendEntry", (Serializable)activity.messages.get(activity.messages.size() - 1));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            break;

        default:
            break;
        }
    }
}
