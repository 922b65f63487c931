/*
 * Shows the three-page shelf guide in a ViewPager backed by GuidePagerAdapter, which reads
 * pageCount from this activity and attaches startClickListener to the last page's button. Pausing
 * the activity saves the current app version through ShelfGuidePrefs, so needsGuide() turns false
 * once the guide has been left.
 */
package com.nd.android.pandareader.common.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import nd.android.support.v4.view.ViewPager;

public class ShelfGuideActivity extends BaseActivity {
    
    int pageCount;
    private ViewPager viewPager;
    View.OnClickListener startClickListener = new GuideStartClickListener(this);
    
    
    public ShelfGuideActivity() {
    }
    
    @Override
    public void finish() {
        super.finish();
        // Both transitions use R.anim.none, so the guide closes without an animation.
        this.overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isNeedSkinSwitch = false;
        super.onCreate(savedInstanceState);
        this.settingContent = SettingManager.getInstance();

        setContentView(R.layout.layout_shelf_guide);
        this.viewPager = (ViewPager) findViewById(R.id.guid_view_flow);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this, this);
        this.viewPager.setAdapter(adapter);
        this.viewPager.b(1);
        this.pageCount = 3;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the back key does not close the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only after the start button, so leaving the guide in any
        // way marks it as seen.
        ShelfGuidePrefs.getInstance().markShown();
    }
    
    @Override
    protected void onResume() {
        this.viewPager.b(2);
        super.onResume();
    }
    
    @Override
    public void onSkinChanged(boolean isNightMode) {
        super.onSkinChanged(isNightMode);
    }

}
