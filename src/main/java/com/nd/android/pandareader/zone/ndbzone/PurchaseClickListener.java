package com.nd.android.pandareader.zone.ndbzone;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.payment.PurchaseHintActivity;

final class PurchaseClickListener implements View.OnClickListener {
  final MagazineOnlineActivity activity;

  PurchaseClickListener(MagazineOnlineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Re-enabled on every click; only the paid branch below disables it again, while the purchase
    // screen is open.
    activity.purchaseButton.setClickable(true);
    // A tag other than Boolean.TRUE, including null, or a busy activity falls through to
    // performAction(4).
    if (!activity.busy && Boolean.TRUE.equals(activity.readButton.getTag())) {
      // An empty price or "0" counts as free and starts reading with no purchase screen.
      if (TextUtils.isEmpty(activity.loader.getPrice())
          || "0".equals(activity.loader.getPrice())) {
        activity.startReading();
      } else {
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
      activity.performAction(4);
    }
  }
}
