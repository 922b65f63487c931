/*
 * Shows the stored magazine display settings as checked buttons and writes each change to
 * EffectSettings straight away. All buttons report to onCheckedChanged, which tells them apart by
 * view id. The ready flag keeps the checks made during setup from being stored. Any accepted
 * change sets result 1.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.EffectSettings;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * The magazine readers' display settings: the page-turn effect (none, slide, curl, flip), the
 * page mode (thumbnails or whole pages), full screen, and the thumbnails' animation and shadow.
 * Each change is stored at once; the result code is 1 once anything changed, else 0. The online
 * reader ("isonline") has no page mode to choose.
 */
public class EffectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * EFFECT_BUTTONS and EFFECT_TYPES are parallel arrays: button i selects effect type i.
     */
    private static final int[] EFFECT_BUTTONS = {R.id.effect_none, R.id.effect_slide, R.id.effect_curl,
            R.id.effect_flip};
    /** The effect types of the buttons above: 0 none, 2 the plain slide, 1 curl, 4 flip. */
    private static final int[] EFFECT_TYPES = {0, 2, 1, 4};

    private EffectSettings settings;
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effect_settings);
        settings = new EffectSettings(this);
        setResult(0);

        // A stored type that matches none of the four leaves every effect button unchecked.
        int type = settings.getEffectType();
        for (int i = 0; i < EFFECT_BUTTONS.length; i++) {
            RadioButton button = (RadioButton) findViewById(EFFECT_BUTTONS[i]);
            button.setChecked(EFFECT_TYPES[i] == type);
            button.setOnCheckedChangeListener(this);
        }
        RadioButton thumbs = (RadioButton) findViewById(R.id.effect_mode_thumb);
        RadioButton whole = (RadioButton) findViewById(R.id.effect_mode_whole);
        thumbs.setChecked(settings.getPageMode() == 0);
        whole.setChecked(settings.getPageMode() == 1);
        thumbs.setOnCheckedChangeListener(this);
        whole.setOnCheckedChangeListener(this);
        if (getIntent().getBooleanExtra("isonline", false)) {
            findViewById(R.id.effect_mode_group).setVisibility(View.GONE);
        }
        bind(R.id.effect_fullscreen, settings.isFullScreen());
        bind(R.id.effect_animation, settings.isAnimationEnabled());
        bind(R.id.effect_shadow, settings.isShadowEnabled());
        findViewById(R.id.effect_shadow).setEnabled(settings.isAnimationEnabled());
        // Set last, so any callback raised while the buttons are being checked above is ignored,
        // and opening the screen alone leaves the result at 0.
        ready = true;
    }

    private void bind(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!ready) {
            return;
        }
        int id = button.getId();
        for (int i = 0; i < EFFECT_BUTTONS.length; i++) {
            if (id == EFFECT_BUTTONS[i]) {
                // Switching a radio choice also fires for the button being unchecked; only the
                // newly checked one is stored, so one change causes one write.
                if (!checked) {
                    return;
                }
                settings.setEffectType(EFFECT_TYPES[i]);
            }
        }
        if (id == R.id.effect_mode_thumb || id == R.id.effect_mode_whole) {
            if (!checked) {
                return;
            }
            // setLayout takes title and toolbar visibility too, so the current values are read
            // back to change only the page mode.
            settings.setLayout(id == R.id.effect_mode_whole ? 1 : 0, settings.isTitleVisible(),
                    settings.isToolbarVisible());
        } else if (id == R.id.effect_fullscreen) {
            settings.setDisplayOptions(checked, settings.isTitleVisible(), settings.isToolbarVisible());
        } else if (id == R.id.effect_animation) {
            settings.setThumbOptions(checked, settings.isShadowEnabled());
            findViewById(R.id.effect_shadow).setEnabled(checked);
        } else if (id == R.id.effect_shadow) {
            settings.setThumbOptions(settings.isAnimationEnabled(), checked);
        }
        setResult(1);
    }
}
