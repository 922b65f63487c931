/*
 * While a finger is down on the attached view, this listener stops the reward ScrollView from
 * intercepting the touch, so the inner view receives the whole gesture. Lifting the finger lets
 * the ScrollView intercept again. It returns false, so the view still handles each event itself.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.nd.android.pandareader_rmjdmm.R;

/*package*/final class  RewardScrollTouchListener
    implements View.OnTouchListener
{
	/*package*/RewardScrollTouchListener(ReadPanelController controller )
    {
        this.controller = controller;
    }

	/* (non-Javadoc)
	 * OnTouchListener.onTouch
	 */
	public final boolean onTouch(View v, MotionEvent ev)
	{
	    final int action = ev.getAction();
	    // Masking the action removes the pointer index bits, so multi-touch variants are compared
	    // by their base action.
	    switch (action & MotionEvent.ACTION_MASK)
	    {
	    case MotionEvent.ACTION_DOWN:
	        ((ScrollView) controller.writeRewardPanel.findViewById(R.id.panel_reward_scroll)).requestDisallowInterceptTouchEvent(true);
	        break;

	    case MotionEvent.ACTION_UP:
	        ((ScrollView) controller.writeRewardPanel.findViewById(R.id.panel_reward_scroll)).requestDisallowInterceptTouchEvent(false);
	        break;
	    }
	    
	    return false;
	}

    private final ReadPanelController controller;
}
