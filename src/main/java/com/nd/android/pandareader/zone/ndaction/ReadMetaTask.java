/*
 * Checks in the background whether the action can read the given parameters. On the UI thread it
 * then hides progress and either opens the book or passes the parameters, callback and flag to
 * handleFailure; onPreExecute shows progress first.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.AsyncTask;

final class ReadMetaTask extends AsyncTask
{
	final ReadMetaNdAction action;
	private final ActionParser params;
	private final NdActionHandler callback;
	private final boolean flag;

	ReadMetaTask(ReadMetaNdAction action, ActionParser params, NdActionHandler callback, boolean flag)
	{
		this.action = action;
		this.params = params;
		this.callback = callback;
		this.flag = flag;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// 0 means readable and 1 means not; onPostExecute unboxes this Integer to choose the
		// branch.
		return action.isReadable(this.params) ? 0 : 1;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Integer result = (Integer) obj;
		super.onPostExecute(result);
		if (null != action.progressHandler)
		{
			action.progressHandler.sendEmptyMessage(0);
		}
		if (result == 0)
		{
			action.openBook(ReadMetaTask.this.params);
		}
		else
		{
			action.handleFailure(ReadMetaTask.this.params, ReadMetaTask.this.callback, ReadMetaTask.this.flag);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		if (null != action.progressHandler)
		{
			action.progressHandler.sendEmptyMessage(1);
		}
	}
}
