/*
 * Decides which panel is built or refreshed, using controller.pendingCommentIndex: 0 comment, 1
 * reward, 2 note, 3 detail. What 0 builds the chosen panel when its layout does not exist yet,
 * otherwise it reloads that panel's data at its stored page. What 1 hides the waiting indicator
 * and rebuilds the chosen panel in every case. What 2 rebuilds the comment panel. Each panel call
 * catches Throwable and logs it, so one failing panel does not stop the handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class TabLoadHandler extends Handler
{
    TabLoadHandler(ReadPanelController controller)
    {
        this.controller = controller;
    }
    
    public final void handleMessage(Message msg) {
        try
        {
            // The appraising layout is hidden on every message, including codes later passed to
            // the base Handler.
            if( controller.activity.findViewById( R.id.layout_appraising_include)!=null)
            {
                controller.activity.findViewById( R.id.layout_appraising_include).setVisibility( View.GONE);
            }

            switch (msg.what)
            {
            case 0:     //初始化控件
                // An index outside 0 to 3 matches no case, so the message only hides the
                // appraising layout.
                switch( controller.pendingCommentIndex)
                {
                case 0:    //评论
                    // A null lookup means the comment layout has not been inflated, so the panel
                    // is set up; otherwise only its data is reloaded at commentPageNo with
                    // refresh.
                    if( controller.activity.findViewById( R.id.layout_comment_include)==null)
                    {
                        try
                        {
                            // Catching Throwable rather than Exception also keeps errors such as
                            // out-of-memory during inflation inside the handler.
                            controller.setupCommentPanel();
                        }
                        catch (Throwable e)
                        {
                            Logger.error(e);
                        }
                    }
                    else
                    {
                        controller.loadComments( controller.commentPageNo, true );
                    }
                    
                    break;
                    
                    
                case 1:    //打赏
                    // Same check for rewards; an existing reward layout keeps its current
                    // rewardPageNo when reloading.
                    if( controller.activity.findViewById( R.id.layout_reward_include)==null)
                    {
                        try
                        {
                            controller.showRewardPanel();
                        }
                        catch (Throwable e)
                        {
                            Logger.error(e);
                        }
                    }
                    else
                    {
                        controller.loadRewards( controller.rewardPageNo, true );
                    }
                    
                    break;
                    
                    
                case 2:    //笔记
                    // Same pattern for notes, reloading at notePageNo when the layout already
                    // exists.
                    if( controller.activity.findViewById( R.id.layout_note_include)==null)
                    {
                        try
                        {
                            controller.showNotePanel();
                        }
                        catch (Throwable e)
                        {
                            Logger.error(e);
                        }
                    }
                    else
                    {
                        controller.loadNotes( controller.notePageNo, true );
                    }
                    
                    break;                    
                    
                case 3:    //详情
                    // Detail is tested through the controller's detailPanel field instead of an
                    // activity view lookup.
                    if( controller.detailPanel==null)
                    {
                        try
                        {
                            controller.showDetailPanel();
                        }
                        catch (Throwable e)
                        {
                            Logger.error(e);
                        }
                    }
                    else
                    {
                        controller.loadDetailData();
                    }
                        
                    break;
                }
                
                break;

                
            case 1:
                //隐藏等待界面
                controller.activity.hideWaiting();
                
                // Unlike what 0, this path skips the existence check and always calls the panel's
                // build method.
                switch( controller.pendingCommentIndex)
                {
                case 0:
                    //评论
                    try
                    {
                        controller.setupCommentPanel();
                    }
                    catch (Throwable e)
                    {
                        Logger.error(e);
                    }
                        
                    break;
                    
                case 1:
                    //打赏
                    try
                    {
                        controller.showRewardPanel();
                    }
                    catch (Throwable e)
                    {
                        Logger.error(e);
                    }
                        
                    break;
                    
                case 2:    //笔记
                    try
                    {
                        controller.showNotePanel();
                    }
                    catch (Throwable e)
                    {
                        Logger.error(e);
                    }
                        
                    break;
                    
                case 3:
                    //详情
                    try
                    {
                        controller.showDetailPanel();
                    }
                    catch (Throwable e)
                    {
                        Logger.error(e);
                    }

                    break;
                }
                
                break;
                
                
            // Rebuilds the comment panel whatever pendingCommentIndex holds.
            case 2:
                //重载评论列表
                try
                {
                    controller.setupCommentPanel();
                }
                catch (Throwable e)
                {
                    Logger.error(e);
                }
                
                break;
                
                
            default:
                super.handleMessage(msg);
                break;
            }
        }
        catch( Exception xtExcept)
        {
            // Exceptions outside the panel calls, such as from the view lookups, are logged here
            // instead of reaching the Looper.
            Logger.error( xtExcept );
        }
    }
    
    private final ReadPanelController controller;
}
