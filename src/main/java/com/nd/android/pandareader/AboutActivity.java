/*
 * Shows the about screen and wires the check-update, feedback, back and version-panel controls to
 * their click listeners. On tall displays it enlarges the support phone padding. When the result
 * for request code 1 comes back with RESULT_OK, it opens the URL that was returned. Back presses
 * are ignored while the inherited isWaiting() is true.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The link comes from the "lastVersionUrl" extra of the returned intent.
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(data.getExtras().getString("lastVersionUrl")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    return;
                }
                // Cancelled results and other request codes do nothing.
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        ((TextView) findViewById(R.id.name_label)).setText(R.string.about);
        View button = findViewById(R.id.check_update_button);
        // The check-update button may be missing from the layout, so it is null-checked. The other
        // views are used without a check.
        if (button != null) {
            button.setVisibility(AppConfig.getInstance().getCheckUpdateVisibility());
            button.setOnClickListener(new CheckUpdateClickListener(this));
        }
        findViewById(R.id.feedback_button).setOnClickListener(new FeedbackClickListener(this));
        View backButton = findViewById(R.id.common_back);
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setOnClickListener(new BackClickListener(this));
        findViewById(R.id.panel_version).setOnClickListener(new VersionPanelClickListener(this));
        if (getResources().getDisplayMetrics().heightPixels > 854) {
            View telView = findViewById(R.id.customer_service_tel);
            int paddingTop = telView.getPaddingTop();
            // Displays taller than 854 pixels get 1.5 times the top padding, truncated to an int,
            // so 15 becomes 22.
            telView.setPadding(telView.getPaddingLeft(), (int) (paddingTop * 1.5), telView.getPaddingRight(), telView.getPaddingBottom());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, which keeps the screen open while isWaiting() is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && isWaiting()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSkinChanged(boolean isSkinChanged) {
        super.onSkinChanged(isSkinChanged);
    }
}
