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
    activity.previousButton.setClickable(true);
    // The button's own tag tells "back to the shelf"; a tag other than Boolean.TRUE, including
    // null, or a loading activity falls through to menu action 4 (previous).
    if (!activity.isWaiting() && Boolean.TRUE.equals(activity.previousButton.getTag())) {
      // An empty price or "0" counts as free and leaves the reader with no purchase screen.
      if (TextUtils.isEmpty(activity.loadHandler.getPrice())
          || "0".equals(activity.loadHandler.getPrice())) {
        activity.handleMenuAction(7);
      } else {
        activity.previousButton.setClickable(false);
        Intent intent = new Intent(activity, PurchaseHintActivity.class);
        intent.putExtra("code_des", activity.loadHandler.getCodeDes());
        intent.putExtra("code_payment_entity",
            activity.loadHandler.getPaymentEntity());
        intent.putExtra("code_destine_relative_directory",
            activity.loadHandler.getDestineRelativeDirectory());
        activity.startActivityForResult(intent, 4101);
      }
    } else {
      activity.handleMenuAction(4);
    }
  }
}
