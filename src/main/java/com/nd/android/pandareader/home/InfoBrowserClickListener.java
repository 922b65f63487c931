package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

final class InfoBrowserClickListener implements AdapterView.OnItemClickListener {

  final Pandareader activity;

  InfoBrowserClickListener(final Pandareader activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterview, final View view, final int position, final long id) {
    Intent intent = new Intent(this.activity, ShowInfoBrowserActivity.class);
    // This is the same extra key BookShopTabListener uses when it opens this browser. The address
    // comes from CommonUtils.buildUrl applied to AppConfig.INFO_URL.
    intent.putExtra("code_visit_url",
        CommonUtils.buildUrl(ApplicationInit.appContext, AppConfig.INFO_URL));
    this.activity.startActivity(intent);
  }
}
