/*
 * Receives the outcome of a comment submission on the handler's thread. The waiting indicator is
 * hidden first for every message, then what 0 is treated as success and what 1 as failure with
 * optional server text in obj. Other codes go to the base Handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 提交评论结果处理句柄
 */
final class CommentResultHandler
    extends Handler
{
    CommentResultHandler(ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void handleMessage( Message msg )
    {
        //隐藏等待界面
        controller.activity.hideWaiting();
        
        switch ( msg.what )
        {
        case 0:
            //评论提交成功
            ToastUtil.show( R.string.comment_successed );
            //发布完评论后回到评论页面
            controller.hideCommentPanel(false);
            
            // Resetting to page 1 before reloading with refresh set shows the list from its first
            // page instead of the page last viewed.
            controller.commentPageNo = 1;
            controller.loadComments( controller.commentPageNo, true );
            break;
            
        case 1:
            // obj is read as a String; when it is missing or empty, the generic failure string is
            // shown instead.
            String s = null;
            if ( msg.obj != null )
            {
                s = (String) msg.obj;
            }
            
            if ( TextUtils.isEmpty( s ) )
            {
                ToastUtil.show( R.string.comment_failed ); //评论发表失败。
            }
            else
            {
                ToastUtil.show( s ); //显示错误代码中定义的错误信息。
            }
            
            break;
            
        default:
            super.handleMessage(msg);
            break;
        }
    }
    
    private final ReadPanelController controller;
}
