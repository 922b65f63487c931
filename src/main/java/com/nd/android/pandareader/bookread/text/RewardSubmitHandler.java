/*
 * Handles reward submission results on the handler's thread. The waiting indicator is hidden
 * first. What 0 reloads rewards from page 1 with refresh, what 1 shows the network error toast,
 * and other codes go to the base Handler. Exceptions from this UI work are logged rather than
 * thrown.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * 打赏结果处理句柄
 */
final class RewardSubmitHandler
    extends Handler
{
    RewardSubmitHandler(ReadPanelController controller)
    {
        this.controller = controller;
    }
    
    public final void handleMessage(Message msg)
    {
        try
        {
            //隐藏等待界面
            controller.activity.hideWaiting();
            
            switch (msg.what)
            {
            case 0:
                //操作成功
                controller.loadRewards(1, true);
                break;
                
            case 1:
                //操作失败
                ToastUtil.show( R.string.network_error );
                break;
                
            default:
                super.handleMessage(msg);
                break;
            }
        }
        catch( Exception xtExcept)
        {
            Logger.error( xtExcept );
        }
    }
    
    private final ReadPanelController controller;
}
