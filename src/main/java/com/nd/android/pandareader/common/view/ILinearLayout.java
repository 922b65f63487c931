/*
 * LinearLayout whose touch interception a TouchInterceptor can take over: when one is set and its
 * intercept() returns true, the layout claims the touch stream from its children; otherwise it
 * falls back to LinearLayout's default behavior.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ILinearLayout extends LinearLayout {

    private TouchInterceptor touchInterceptor;

    public ILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ILinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (touchInterceptor == null) {
            return super.onInterceptTouchEvent(ev);
        }

        if (touchInterceptor.intercept()) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
