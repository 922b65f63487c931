/*
 * Base callback with empty hooks, so subclasses override only the stages they need.
 */
package com.nd.android.pandareader.zone.ndaction;

/**
 * 帮助动作处理情况的回调
 * 
 */
public class NdActionListener
{
	public void onStart()
	{
	}

	public void onSuccess(Object obj)
	{
	}

	public void onFinish()
	{
	}
}
