/*
 * Empty FrameLayout subclass whose only constructor, which is protected, passes a null Context to
 * FrameLayout.
 */
package com.nd.android.pandareader.common.view;

import android.widget.FrameLayout;

import com.nd.android.pandareader.misc.AppUtils;

public class PaginationView extends FrameLayout {

    private static final String TAG = AppUtils.getTag(PaginationView.class);

    protected PaginationView() {
        super(null);
    }

}
