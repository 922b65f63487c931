/*
 * Fetches reward configuration from AppConfig.rewardInfoUrl on a background thread and parses the
 * bytes into NdRewardInfoData on controller.rewardInfoData. It then tells controller.noteHandler
 * the result: what 0 when resultState is 10000, what 1 otherwise. A null stream or any exception
 * also sends what 1.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdRewardInfoData;

import java.io.InputStream;

/*package*/final class RewardInfoLoadThread
    extends Thread
{
    RewardInfoLoadThread( ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void run()
    {
        try
        {
            InputStream inputstream = DownloadManager.getInstance(DownloadType.get).getInputStream( CommonUtils.buildUrl( AppConfig.rewardInfoUrl) );
            if ( inputstream != null )
            {
            	final byte[] abLdata = NdDataHelper.readBytes( inputstream );
                // The field is assigned before the message is sent, so the handler can read the
                // new data once it gets what 0; on a non-10000 state the field still holds that
                // failed result.
                controller.rewardInfoData = new NdRewardInfoData( abLdata );
                
                if ( controller.rewardInfoData.resultState == 10000 )
                {
                    //成功
                    controller.noteHandler.sendEmptyMessage(0);
                }
                else
                {
                    //失败
                    controller.noteHandler.sendEmptyMessage(1);
                }
            }
            else
            {
                //失败
                controller.noteHandler.sendEmptyMessage(1);
            }
        }
        catch( Exception expt )
        {
            //失败
            controller.noteHandler.sendEmptyMessage(1);
        }
    }
    
    private final ReadPanelController controller;
}
