/*
 * Shows a spinning waiting view as a window added straight to the WindowManager and removes it
 * again in dismiss. It comes in a large form with an optional label or a small form. Both views
 * are inflated once and cached, and show and dismiss lock on the window manager so calls from
 * different threads do not interleave. showUntilDone pairs a show with a background run of a
 * Runnable and a WaitingDismissHandler built on the caller's looper.
 */
package com.nd.android.pandareader.misc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * @description 显示一个小的旋转进度条（等待视图）
 * 
 */
public final class WaitingDialog
{
    public WaitingDialog(final Context context)
    {
        this.context = context;
        this.touchable = true;
        this.showing = false;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }

    private Context context;

    private WindowManager windowManager;

    /**
     * True only after addView has returned; dismiss clears it.
     */
    private boolean showing;

    private boolean touchable;

    private View waitingView;

    private View smallWaitingView;

    private int labelResId;

    /**
     * 关闭等待窗
     */
    public final void dismiss()
    {
        try
        {
            synchronized (windowManager)
            {
                // Each view is removed in its own try, so a failure on one still lets the other be
                // removed. The reference is cleared even when removal fails, so the next show
                // inflates the view afresh.
                if (waitingView != null)
                {
                    try
                    {
                        windowManager.removeView(waitingView);
                    }
                    catch (Exception e)
                    {
                        Logger.warn(e);
                    }
                    waitingView = null;
                }
                if (smallWaitingView != null)
                {
                    try
                    {
                        windowManager.removeView(smallWaitingView);
                    }
                    catch (Exception e)
                    {
                        Logger.warn(e);
                    }
                    smallWaitingView = null;
                }
                showing = false;
            }
        }
        catch (Throwable e)
        {
            Logger.error(e);
        }
    }

    /**
     * showUntilDone creates this lazily; any message it receives dismisses this dialog.
     */
    Handler hideHandler;

    /**
     * 设置等待窗是否可触摸
     * 
     * @param touchable
     * @return
     */
    public final WaitingDialog setTouchable(final boolean touchable)
    {
        this.touchable = touchable;
        return this;
    }

    /**
     * 显示等待窗，mode为1时显示小等待窗
     */
    public final void showWaitingView(final int mode)
    {
        // When ActivityStack reports no active activity, nothing is shown and showing stays
        // unchanged.
        if (!ActivityStack.hasActiveActivity())
        {
            return;
        }
        try
        {
            synchronized (windowManager)
            {
                View view;
                // A non-touchable dialog adds bits 0x18 to the base flags 0x100.
                int flags = (this.touchable ? 0x100 : 0x118);
                switch (mode)
                {
                case 1:
                    if (smallWaitingView == null)
                    {
                        smallWaitingView = LayoutInflater.from(context).inflate(
                                R.layout.small_waiting_layout, null);
                    }
                    view = smallWaitingView;
                    LayoutParams lp1 = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 2, flags,
                            PixelFormat.TRANSPARENT);
                    // The view is added on every call, so each show must be paired with dismiss
                    // before showing again.
                    windowManager.addView(view, lp1);
                    break;
                default:
                    if (waitingView == null)
                    {
                        waitingView = LayoutInflater.from(this.context).inflate(
                                R.layout.waiting_layout, null);
                    }
                    view = waitingView;
                    // The label is written into the cached view, so once set it stays until
                    // another positive id is applied.
                    if (labelResId > 0)
                    {
                        TextView label = (TextView) view
                                .findViewById(R.id.identify_label);
                        label.setText(labelResId);
                    }
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 2, flags,
                            PixelFormat.TRANSPARENT);
                    windowManager.addView(view, lp);
                    break;
                }
                showing = true;
            }
        }
        catch (Throwable e)
        {
            // Failures such as a rejected addView are only logged, and showing then keeps its
            // previous value.
            Logger.error(e);
        }
    }

    /**
     * 显示等待窗，runnable在后台线程中执行
     * 
     * @param runnable
     */
    public final void showUntilDone(Runnable runnable)
    {
        if (runnable != null)
        {
            // The handler is made only on the first call, using the current thread's looper.
            if (hideHandler == null)
            {
                this.hideHandler = new WaitingDismissHandler(this);
            }
            // Always uses the large view, so labelResId and touchable must be set before this call
            // to take effect.
            showWaitingView(0);
            new MessageRunnableThread(this, runnable).start();
        }
    }

    public final WaitingDialog setLabelResId(final int labelResId)
    {
        this.labelResId = labelResId;
        return this;
    }

    /**
     * @return true if showing
     */
    public final boolean isShowing()
    {
        return showing;
    }
}
