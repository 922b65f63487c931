package com.nd.android.pandareader.zone.ndbzone;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.payment.PurchaseHintActivity;

final class ReadClickListener implements View.OnClickListener {
  final MagazineOnlineActivity activity;

  ReadClickListener(MagazineOnlineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Tests the purchase button's tag; a null or non-TRUE tag, or a busy activity, falls through
    // to performAction(5).
    if (!activity.busy && Boolean.TRUE.equals(activity.purchaseButton.getTag())) {
      // An empty price or "0" counts as free.
      if (TextUtils.isEmpty(activity.loader.getPrice())
          || "0".equals(activity.loader.getPrice())) {
        activity.startReading();
      } else {
        // Disabled while the purchase screen is open; request code 4101 matches the one used by
        // the purchase listener.
        activity.purchaseButton.setClickable(false);
        Intent intent = new Intent(activity, PurchaseHintActivity.class);
        intent.putExtra("code_des", activity.loader.getCodeDes());
        intent.putExtra("code_payment_entity",
            activity.loader.getPaymentEntity());
        intent.putExtra("code_destine_relative_directory",
            activity.loader.getDestineRelativeDirectory());
        activity.startActivityForResult(intent, 4101);
      }
    } else {
      activity.performAction(5);
    }
  }
}
