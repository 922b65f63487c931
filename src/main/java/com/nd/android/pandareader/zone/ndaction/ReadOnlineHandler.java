/*
 * Handles results for the online read action: what 0 hides the waiting indicator, 1 shows an
 * index-download failure toast, 2 starts the Intent in msg.obj, and 3 returns that Intent as
 * RESULT_OK and finishes the activity.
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
import com.nd.android.pandareaderlib.util.Logger;

final class ReadOnlineHandler extends Handler
{
	final ReadOnlineNdAction action;

	ReadOnlineHandler(ReadOnlineNdAction action)
	{
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			// 停止等待框
			Activity activity = action.getActivity();
			// The waiting indicator is hidden only when the host activity is a BaseActivity.
			if (activity != null && activity instanceof BaseActivity)
			{
				
				Logger.error("log ReadOnlineNdAction hideWaiting");
				((BaseActivity) activity).hideWaiting();
			}
			break;
		case 2:
			Object obj = msg.obj;
			if (obj != null && obj instanceof Intent)
			{
				action.getActivity().startActivity((Intent) obj);
				// When the host is itself a TextViewerActivity, it finishes after starting the new
				// screen, so the new reader replaces it instead of stacking on top.
				if (action.getActivity() instanceof TextViewerActivity){
					action.getActivity().finish();
				}
					
			}
			break;
		case 3:
		{
			Object obj2 = msg.obj;
			if (obj2 != null && obj2 instanceof Intent)
			{

				// A missing or non-Intent payload leaves the activity open with no result set.
				action.getActivity().setResult(Activity.RESULT_OK, (Intent) obj2);
				action.getActivity().finish();
			}
		}
			break;

		case 1:
		{
			ToastUtil.show(R.string.toast_msg_download_index_fail);
		}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
