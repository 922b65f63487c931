/*
 * Hosts one embedded activity at a time inside a container supplied by the subclass, using the
 * group's LocalActivityManager. launchActivity swaps in a new child keyed by its class name and
 * first destroys the child recorded in strTag. The pause and resume callbacks forward the group's
 * lifecycle to its children. Both the manager and the container are fetched lazily on first use.
 */
package com.nd.android.pandareader;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader_rmjdmm.R;

public abstract class AbstractActivityGroup extends ActivityGroup {
    /**
     * Tab indices, kept as mutable static fields.
     */
    public static int TAB_ONE = 0;
    public static int TAB_THREE = 2;
    public static int TAB_TWO = 1;
    private ViewGroup contentView;
    private LocalActivityManager localActivityManager;
    /**
     * Id of a child to destroy on the next launch; it is cleared once that child is destroyed.
     */
    String strTag;

    /**
     * Called once, on the first launch, to supply the container that receives each child's window.
     */
    protected abstract ViewGroup createContentView();

    public final void launchActivity(Class cls) {
        launchActivity(cls, null);
    }

    /**
     * A null class is ignored. The child's id is its class name, the same key isActivityStarted
     * looks up.
     */
    public final void launchActivity(Class cls, Bundle bundle) {
        if (cls != null) {
            String name = cls.getName();
            if (this.localActivityManager == null) {
                this.localActivityManager = getLocalActivityManager();
            }
            if (this.contentView == null) {
                this.contentView = createContentView();
            }
            // Old views are removed before the new child starts, so the container holds only one
            // window.
            this.contentView.removeAllViews();
            if (!TextUtils.isEmpty(this.strTag)) {
                ActivityHelper.destroyActivity(this.localActivityManager, this.strTag);
                this.strTag = null;
            }
            this.localActivityManager.startActivity(name, ActivityHelper.createIntent(this, cls, bundle));
            // The -1 width and height are MATCH_PARENT, so the child fills the container.
            this.contentView.addView(this.localActivityManager.getActivity(name).getWindow().getDecorView(), new FrameLayout.LayoutParams(-1, -1));
            this.contentView.setFocusable(true);
            this.contentView.requestFocus();
        }
    }

    public final boolean isActivityStarted(Class cls) {
        // Needs the manager to be set by launchActivity, onPause or onResume; before that this
        // throws NullPointerException.
        return this.localActivityManager.getActivity(cls.getName()) != null;
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving slides out to the right, mirroring the slide-in from the right in onCreate.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init();
        SkinManager.loadSkins();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.localActivityManager == null) {
                this.localActivityManager = getLocalActivityManager();
            }
            // Tells the children whether the group is finishing. Any exception is discarded so the
            // group's own pause still completes.
            this.localActivityManager.dispatchPause(isFinishing());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (this.localActivityManager == null) {
                this.localActivityManager = getLocalActivityManager();
            }
            // Exceptions are discarded here as in onPause.
            this.localActivityManager.dispatchResume();
        } catch (Exception e) {
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        super.startActivityForResult(intent, i);
    }
}
