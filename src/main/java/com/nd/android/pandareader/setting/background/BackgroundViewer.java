/*
 * Full-screen preview of one background passed in the bgDrawable intent extra: an image item is
 * decoded from the app's assets, a colour item becomes a solid ColorDrawable, and the result fills
 * the image view. The back and add buttons get close and save listeners, and the options menu is
 * inflated from menu_use_colorscheme.
 */
package com.nd.android.pandareader.setting.background;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.IOException;
import java.io.InputStream;

public class BackgroundViewer extends BaseActivity {
    BackgroundItem background = null;
    SettingManager settings = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extra must be present and hold a BackgroundItem; its type decides how the preview is
        // built.
        background = (BackgroundItem) getIntent().getSerializableExtra("bgDrawable");
        settings = SettingManager.getInstance();
        setContentView(R.layout.color_scheme_viewer_layout);
        InputStream inputStream = null;
        Drawable localDrawable = null;
        if (background.getType() == BackgroundItem.TYPE_IMAGE) {
            try {
				// If opening the asset fails, inputStream stays null and onCreate carries on.
				inputStream = getAssets().open(background.getPath());
			} catch (IOException localFileNotFoundException) {
			}
            // The path is passed only as the drawable's source name; the pixels come from the
            // stream.
            localDrawable = Drawable.createFromStream(inputStream, background.getPath());
            // Closing waits until createFromStream has finished reading from the stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        } else {
            localDrawable = new ColorDrawable(background.getColor());
        }
        // Whatever drawable was built is applied, including null if decoding produced none.
        findViewById(R.id.image_id).setBackgroundDrawable(localDrawable);
        findViewById(R.id.back).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.add).setOnClickListener(new SaveClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        super.onCreateOptionsMenu(paramMenu);
        getMenuInflater().inflate(R.menu.menu_use_colorscheme, paramMenu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
}
