/*
 * Supplies the pages of the shelf guide pager. Each page is a RelativeLayout holding one full-page
 * image, and the last page also gets a start button wired to the activity's startClickListener.
 * The adapter reads the page count live from ShelfGuideActivity.pageCount, so the two classes
 * share that field. instantiateItem returns the same layout object that isViewFromObject later
 * compares against.
 */
package com.nd.android.pandareader.common.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

import nd.android.support.v4.view.PagerAdapter;

public final class GuidePagerAdapter extends PagerAdapter {
    final ShelfGuideActivity activity;
    private Context context;

    public GuidePagerAdapter(ShelfGuideActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
    }

    @Override
    public final int c() {
        return this.activity.pageCount;
    }

    @Override
    public final int b() {
        return -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout.LayoutParams buttonParams;
        ImageView imageView = new ImageView(this.context);
        // Only positions 0, 1 and 2 get a drawable; any other position produces an ImageView with
        // no background.
        switch (position) {
        case 0:
            imageView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.upgrade_0));
            break;
        case 1:
            imageView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.upgrade_1));
            break;
        case 2:
            imageView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.upgrade_2));
            break;
        default:
            break;
        }
        RelativeLayout layout = new RelativeLayout(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layout.setLayoutParams(layoutParams);
        // The image is added before its layout params are cast, because the RelativeLayout
        // supplies default params during addView; before that getLayoutParams would be null.
        layout.addView(imageView);
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(13);
        // 最后一页显示开始按钮
        if (1 + position == this.activity.pageCount) {
            // With pageCount 3, position 2 is the last page. The image gets id 10001 so that the
            // button's rule below can anchor to it.
            imageView.setId(10001);
            Button startButton = new Button(this.context);
            layout.addView(startButton);
            // As with the image, the button's params are read only after addView has created them.
            buttonParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
            buttonParams.addRule(14);
            buttonParams.addRule(8, 10001);
            buttonParams.bottomMargin = AppUtils.dipToPx(80.0F);
            startButton.setLayoutParams(buttonParams);
            startButton.setBackgroundResource(R.drawable.start_btn_selector);
            startButton.setText(R.string.guide_start);
            startButton.setOnClickListener(activity.startClickListener);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the very layout it added to the container.
        return view == object;
    }
}
