/*
 * Finishes the sign panel's exit animation by hiding that panel and updating four empty-state
 * layouts: no book, no reward, no note and no detail. Each of these is set visible or gone from
 * its matching flag on the controller. The no book, no reward and no detail layouts are also
 * pushed down by getPanelTopPadding. Any view not found in the activity, and a null signPanel, are
 * skipped.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * 空界面出现消失动画执行完毕监听器
 */
final class EmptyLayoutAnimationListener
    implements Animation.AnimationListener
{

    EmptyLayoutAnimationListener( ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void onAnimationEnd( Animation Animation )
    {
        // signPanel can be null when the panel was never created, so it is checked before hiding.
        if( controller.signPanel!=null )
        {
            controller.signPanel.setVisibility(View.GONE);
        }
        
        {
            View view = controller.activity.findViewById( R.id.layout_nobook );
            if( view!=null )
            {
                view.setVisibility( controller.noBookShown ? View.VISIBLE : View.GONE );
                // Only the top padding is set; the left, right and bottom padding become zero.
                view.setPadding(0, controller.getPanelTopPadding(), 0, 0);
            }
        }
        
        {
            View view = controller.activity.findViewById( R.id.layout_noreward );
            if( view!=null )
            {
                view.setVisibility( controller.noRewardShown ? View.VISIBLE : View.GONE );
                view.setPadding(0, controller.getPanelTopPadding(), 0, 0);
            }
        }
        
        {
            View view = controller.activity.findViewById( R.id.layout_nonote );
            // Unlike the other three layouts, the no-note layout keeps its existing padding.
            if( view!=null )
            {
                view.setVisibility( controller.noNoteShown ? View.VISIBLE : View.GONE );
            }
        }
        
        {
            View view = controller.activity.findViewById( R.id.layout_nodetail );
            if( view!=null )
            {
                view.setVisibility( controller.noDetailShown ? View.VISIBLE : View.GONE );
                view.setPadding(0, controller.getPanelTopPadding(), 0, 0);
            }
        }
    }

    /**
     * Repeat and start events need no action; all the work happens when the animation ends.
     */
    public final void onAnimationRepeat( Animation Animation )
    {
    }

    public final void onAnimationStart( Animation Animation )
    {
    }
    
    private final ReadPanelController controller;
}
