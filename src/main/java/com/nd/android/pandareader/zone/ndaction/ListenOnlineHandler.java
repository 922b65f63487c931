/*
 * Reacts to the stages of a ListenOnlineNdAction, always working on the action's current activity.
 * Code 0 hides the waiting indicator when that activity is a BaseActivity. Code 1 shows the
 * toast_msg_download_index_fail string. Code 2 starts the Intent in msg.obj with reading-aloud
 * extras. Code 3 returns that Intent as an OK result and finishes the activity. Codes 2 and 3 do
 * nothing unless msg.obj is an Intent, and any other code goes to the default Handler handling.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

final class ListenOnlineHandler extends Handler
{
	final ListenOnlineNdAction listenAction;
	
	ListenOnlineHandler(final ListenOnlineNdAction ndAction)
	{
		listenAction = ndAction;
	}
	
	@Override
	public final void handleMessage(final Message msg)
	{
		switch (msg.what)
        {
        case 1:
        	ToastUtil.show(R.string.toast_msg_download_index_fail);
            break;
        case 2:
            if (msg.obj != null && msg.obj instanceof Intent)
            {
                // The reader opens reading aloud, as for a local book.
                ((Intent) msg.obj).putExtra("key_auto_scroll", false);
                ((Intent) msg.obj).putExtra("key_auto_playbook_from_bookshop", 1);
                listenAction.getActivity().startActivity((Intent) msg.obj);
                // The new screen is started before the check, so an open TextViewerActivity is
                // replaced by the new reader rather than left beneath it on the stack.
                if (listenAction.getActivity() instanceof TextViewerActivity)
                    listenAction.getActivity().finish();
            }
            break;
        case 3:
            if (msg.obj != null && msg.obj instanceof Intent)
            {
                listenAction.getActivity().setResult(Activity.RESULT_OK, (Intent) msg.obj);
                listenAction.getActivity().finish();
            }
            break;
        case 0:
            final Activity activity = listenAction.getActivity();
            if (activity!= null && activity instanceof BaseActivity)
            {
                ((BaseActivity) activity).hideWaiting();
            }
            break;
        default:
            super.handleMessage(msg);
            break;
        }
	}
	
}
