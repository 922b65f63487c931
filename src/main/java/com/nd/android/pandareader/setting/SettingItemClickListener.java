/*
 * Routes clicks on settings rows and their buttons. Eye strain, orientation, shelf sort and page
 * setting open owner dialogs 6, 5, 8 and 9, and typesetting starts SettingTypeSet. Clear cache
 * measures the cache and opens ClearCacheActivity only if something is there.
 */
package com.nd.android.pandareader.setting;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

final class SettingItemClickListener implements View.OnClickListener {
  final SettingOther owner;

  SettingItemClickListener(SettingOther settingOther) {
    this.owner = settingOther;
  }

  public final void onClick(View paramView) {
    switch (paramView.getId()) {
      case R.id.panel_eye_strain:
      case R.id.button_eye_strain:
        this.owner.showDialog(6);
        break;
      case R.id.panel_screen_orientation:
      case R.id.button_screen_orientation:
        this.owner.showDialog(5);
        break;
      case R.id.typeset_setting_layout:
        this.owner.startActivity(new Intent(this.owner, SettingTypeSet.class));
        break;
      case R.id.shelf_sort_setting_layout:
        this.owner.showDialog(8);
        break;
      case R.id.layout_clear_cache:
      case R.id.btn_clear_cache:
        // The view stays unclickable during the measuring call and becomes clickable again after
        // either branch.
        paramView.setClickable(false);
        ClearCacheActivity.clearCache(this.owner.getIntent().getStringExtra("absolutePath"), this.owner.getIntent().getStringExtra("real_path"));
        // The static cacheSize read right after clearCache decides the branch: zero shows a toast,
        // any other value opens ClearCacheActivity with the same absolutePath and real_path extras
        // this screen received.
        if (ClearCacheActivity.cacheSize == 0L) {
          ToastUtil.show(R.string.tv_cache_empty);
        } else {
          Intent localIntent1 = new Intent(this.owner, ClearCacheActivity.class);
          localIntent1.putExtra("absolutePath", this.owner.getIntent().getStringExtra("absolutePath"));
          localIntent1.putExtra("real_path", this.owner.getIntent().getStringExtra("real_path"));
          this.owner.startActivity(localIntent1);
        }
        paramView.setClickable(true);
        break;
      case R.id.panel_page_setting:
        // Falls through to default, which only breaks, so nothing else runs.
        this.owner.showDialog(9);
      default:
        break;
    }
  }
}
