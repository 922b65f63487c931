/*
 * Runs when the sign animation ends and updates the sign views. It shows the text passed at
 * construction as a toast and reveals the right-hand image on the sign item. It also hides the
 * sign button, writes today's sign count and shows the signed panel. Finally it schedules
 * signHandler message 1400 one second later. Each controller view is null-checked, so missing
 * views are skipped.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 动画执行完毕监听器
 */
final class SignAnimationEndListener
    implements Animation.AnimationListener
{
    SignAnimationEndListener( ReadPanelController controller, String requestMessage )
    {
        this.controller = controller;
        this.requestUrl = requestMessage;
    }

    public final void onAnimationEnd( Animation animation )
    {
        //显示提示信息
        ToastUtil.show( requestUrl );
        
        if( controller.signItemView!=null )
        {
            ImageView image = (ImageView)controller.signItemView.findViewById( R.id.imgv_right );
            if(image!=null)
            {
                image.setVisibility(View.VISIBLE);
            }
        }
        
        //隐藏签到按钮
        if(controller.signButton!=null)
        {
            controller.signButton.setVisibility( View.GONE);
            // The hidden button is made clickable again, undoing the setClickable(false) applied
            // when signing began.
            controller.signButton.setClickable( true );
        }
        
        if( controller.signCountText!=null )
        {
            // todaySignIndex is an int written as its decimal text, for example 5 becomes "5".
            controller.signCountText.setText( Integer.toString(controller.todaySignIndex));
        }
        
        //显示已签到提示
        View xtView  = controller.activity.findViewById( R.id.panel_signed );
        if( xtView!=null )
        {
            xtView.setVisibility(View.VISIBLE);
        }
        
        //延时1秒
        controller.signHandler.sendEmptyMessageDelayed(1400, 1000);
    }

    public final void onAnimationRepeat( Animation animation )
    {
    }
    
    public final void onAnimationStart( Animation animation )
    {
    }
    
    private final ReadPanelController controller;
    private final String requestUrl;
}
