/*
 * Shows a brightness panel at the bottom of a given container, with a seek bar, minus and plus
 * buttons and a percent label, and applies the chosen 0..255 level to the activity window. The
 * level is read from either the save-power slots or the general setting, depending on save-power
 * mode. The listener classes in this package write it back using the same mode mapping that
 * getCurrentBrightness reads. Instances come only from create, which requires the main thread, so
 * the panel's Handler runs on the main looper and hides the panel 3000 ms after the last
 * adjustment. Separate static helpers save the system auto-brightness mode, switch it off and
 * restore it.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

public final class BrightnessController {
    /**
     * Set only by keepVisible; once true, show() picks day-theme resources even in night mode.
     */
    private boolean manualLock;
    /**
     * Cached top of the panel; stays 0 until the panel has been laid out (see getPanelTop).
     */
    private int panelTop;
    private View panel;
    Activity activity;
    private View panelView;
    private ViewGroup container;
    private SettingManager settings;
    /**
     * Settings version seen when the panel was last themed; starting at -1 makes the first show
     * re-theme unless the real version is also -1.
     */
    private int lastSettingsVersion = -1;
    private VisibilityListener visibilityListener;
    private Animation hideAnimation;
    private Animation showAnimation;
    SeekBar seekBar;
    /**
     * The listener classes receive this controller and reach activity, seekBar, percentText and
     * autoHideHandler through package-private fields, which is why those fields are not private.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new BrightnessSeekListener(this);
    private Button minusButton;
    private Button plusButton;
    private View minusPanel;
    private View plusPanel;
    TextView percentText;
    public View.OnClickListener panelClickListener = new PanelClickListener(this);
    private View.OnClickListener minusListener = new DecreaseClickListener(this);
    private View.OnClickListener plusListener = new IncreaseClickListener(this);
    /**
     * Static, so it is shared by all instances: the auto mode saved by refreshAutoBrightness and
     * written back by restoreAutoBrightness; it stays false until refresh runs.
     */
    private static boolean systemAutoBrightness;
    /**
     * The Handler binds to the thread that constructs it, and create allows only the main thread,
     * so auto-hide messages are handled on the main looper.
     */
    Handler autoHideHandler = new AutoHideHandler(this);

    /**
     * Inflation errors are only logged. A FrameLayout gets the panel with bottom gravity and a
     * RelativeLayout gets it aligned to the parent bottom; the inflated view is not attached to
     * any other container type.
     */
    private BrightnessController(Activity activity, ViewGroup view) {
        this.activity = activity;
        this.container = view;
        this.manualLock = false;
        this.settings = SettingManager.getInstance();
        try {
            this.panelView = View.inflate(this.activity, R.layout.layout_brightness, null);
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        if (this.panelView != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width panel with the
            // height of its content.
            if (this.container instanceof FrameLayout) {
                ((FrameLayout) this.container).addView(this.panelView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            } else if (this.container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout) this.container).addView(this.panelView, params);
            }
        }
        this.panel = this.panelView.findViewById(R.id.panel_brightness);
        this.panel.setOnClickListener(this.panelClickListener);
        // The panel starts hidden; only show() makes it visible.
        this.panel.setVisibility(View.GONE);
        this.seekBar = (SeekBar) this.panelView.findViewById(R.id.bar_brightness);
        this.seekBar.setOnSeekBarChangeListener(this.progressListener);
        // The listener is attached first, so this call also applies the stored level to the window
        // when it changes the progress. The buttons and percentText are still null at this point,
        // so the listener's button and label steps do nothing; the updateButtons call below sets
        // the buttons once they exist.
        this.seekBar.setProgress(this.getCurrentBrightness());
        SeekBarHelper.setup(this.seekBar);
        this.minusButton = (Button) this.panelView.findViewById(R.id.btn_minish_brightness);
        this.minusButton.setOnClickListener(this.minusListener);
        // The button and its surrounding panel share one decrease listener; the plus pair below
        // shares the increase listener in the same way.
        this.minusPanel = this.panelView.findViewById(R.id.panel_minish_brightness);
        this.minusPanel.setOnClickListener(this.minusListener);
        this.plusButton = (Button) this.panelView.findViewById(R.id.btn_maxish_brightness);
        this.plusButton.setOnClickListener(this.plusListener);
        this.plusPanel = this.panelView.findViewById(R.id.panel_maxish_brightness);
        this.plusPanel.setOnClickListener(this.plusListener);
        this.updateButtons(this.getCurrentBrightness());
        this.percentText = (TextView) this.panelView.findViewById(R.id.txt_percent);
        this.hideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.hide_anim);
        this.showAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.show_anim);
        // Both animations are forced to 150 ms, whatever duration the animation resources declare.
        this.hideAnimation.setDuration(150);
        this.showAnimation.setDuration(150);
    }

    // Maps a 0..255 level to a window brightness value, -1 keeps the system default.
    private static float toWindowBrightness(int percent, boolean applyOffset) {
        float value;

        if (percent == -1) {
            value = -1.0F;
        } else {
            // Clamps to 0..255: 300 becomes 255 and -5 becomes 0. The -1 case was handled above
            // and never reaches this point.
            if (percent > 255) {
                percent = 255;
            } else if (percent < 0) {
                percent = 0;
            }

            // For example, level 128 gives 128/255 ≈ 0.502.
            value = (float) percent / 255F;
            // On devices that DeviceBrightness marks as fixed, the floor is the device offset
            // instead of 0.04. With applyOffset the value then also goes through
            // correctBrightness.
            if (DeviceBrightness.getInstance().isBrightnessFixed()) {
                if (value < DeviceBrightness.getInstance().getBrightnessOffset()) {
                    value = DeviceBrightness.getInstance().getBrightnessOffset();
                }
                if (applyOffset) {
                    value = DeviceBrightness.getInstance().correctBrightness(value);
                }
            } else if (value < 0.04F) {
                value = 0.04F;
            }
        }
        return value;
    }

    /**
     * The constructor is private, so this is the only way to get an instance. It throws
     * IllegalArgumentException for a null argument and RuntimeException when called off the main
     * thread.
     */
    public static BrightnessController create(Activity activity, ViewGroup view) {
        if (activity == null) {
            throw new IllegalArgumentException("The argument of activity is null");
        }
        if (view == null) {
            throw new IllegalArgumentException("The argument of view is null");
        }
        if (!AppUtils.isMainThread()) {
            throw new RuntimeException("BrightnessRegulator need to running in main thread!");
        }
        return new BrightnessController(activity, view);
    }

    /**
     * Stores the current system auto mode, then switches auto mode off. restoreAutoBrightness
     * writes the stored value back, so calling it before this method writes false.
     */
    public static void refreshAutoBrightness() {
        systemAutoBrightness = readSystemAutoBrightness();
        setSystemAutoBrightness(false);
        Logger.debug("-- system auto brightness:" + systemAutoBrightness + " --");
    }

    /**
     * Changes brightness for this activity's window only, without device correction (applyOffset
     * false). A null activity is ignored and failures are logged.
     */
    public static void setWindowBrightness(Activity activity, int percent) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.screenBrightness = toWindowBrightness(percent, false);
                activity.getWindow().setAttributes(params);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Writes screen_brightness_mode as 1 for auto or 0 for manual, then notifies observers of that
     * setting's URI. Any exception, such as a SecurityException when the app may not write system
     * settings, is only logged.
     */
    private static void setSystemAutoBrightness(boolean value) {
        try {
            Settings.System.putInt(ApplicationInit.appContext.getContentResolver(), "screen_brightness_mode",
                    value ? 1 : 0);
            ApplicationInit.appContext.getContentResolver()
                    .notifyChange(Settings.System.getUriFor("screen_brightness_mode"), null);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public static void restoreAutoBrightness() {
        setSystemAutoBrightness(systemAutoBrightness);
        Logger.debug("-- system auto brightness:" + systemAutoBrightness + " --");
    }

    /**
     * Disables and selects the button that cannot move further: 0 or below disables minus, 255 or
     * above disables plus, and any value between enables both. It returns early while the
     * constructor has not yet looked up the buttons.
     */
    final void updateButtons(int brightness) {
        if (this.plusButton == null || this.minusButton == null) {
            return;
        }
        if (brightness <= 0) {
            this.minusButton.setSelected(true);
            this.minusButton.setEnabled(false);
            this.plusButton.setSelected(false);
            this.plusButton.setEnabled(true);
        } else if (brightness >= 255) {
            this.plusButton.setSelected(true);
            this.plusButton.setEnabled(false);
            this.minusButton.setSelected(false);
            this.minusButton.setEnabled(true);
        } else {
            this.plusButton.setSelected(false);
            this.plusButton.setEnabled(true);
            this.minusButton.setSelected(false);
            this.minusButton.setEnabled(true);
        }
    }

    /**
     * Same as setWindowBrightness but with applyOffset true, so fixed-brightness devices also get
     * correctBrightness. The seek listener uses it for live updates.
     */
    public static void setThemedWindowBrightness(Activity activity, int percent) {
        if (activity == null) {
            return;
        }
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = toWindowBrightness(percent, true);
            activity.getWindow().setAttributes(params);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Returns true only when the setting reads exactly 1; a missing setting or any error gives
     * false.
     */
    private static boolean readSystemAutoBrightness() {
        boolean value = false;

        try {
            if (Settings.System.getInt(ApplicationInit.appContext.getContentResolver(), "screen_brightness_mode") == 1) {
                value = true;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return value;
    }

    final int getCurrentBrightness() {
        int brightness;
        // With save power on, mode 0 reads the day slot, 1 the night slot and 3 the power-save
        // slot; mode 2 and any other value fall back to day. The three listener classes write with
        // the same switch, so a stored value reads back from the same slot.
        if (this.settings.getSavePowerMode() == SavePower.MODE_ON) {
            // 省电模式开启
            switch (SavePower.getInstance().getMode()) {
                case 0:
                    brightness = SavePower.getInstance().getDayScreenLight();
                    break;
                case 1:
                    brightness = SavePower.getInstance().getNightScreenLight();
                    break;
                case 3:
                    brightness = SavePower.getInstance().getPowerSaveLight();
                    break;
                default:
                    brightness = SavePower.getInstance().getDayScreenLight();
                    break;
            }
        } else {
            // 未开启
            brightness = this.settings.getBrightness();
        }
        return brightness;
    }

    /**
     * show and hide do nothing when the activity is null or finishing, or when called off the main
     * thread.
     */
    private boolean canShow() {
        return this.activity != null && !this.activity.isFinishing() && AppUtils.isMainThread();
    }

    public final void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public final boolean isShowing() {
        return this.panel != null && this.panel.getVisibility() == View.VISIBLE;
    }

    /**
     * The top is cached once it is positive. Before layout getTop returns 0, so the lookup repeats
     * on later calls until the panel is laid out.
     */
    public final int getPanelTop() {
        if (this.panelTop <= 0 && this.panel != null) {
            this.panelTop = this.panel.getTop();
        }
        return this.panelTop;
    }

    /**
     * Drops a pending auto-hide, so the panel stays up until hide is called or a listener
     * schedules a new one.
     */
    public final void cancelAutoHide() {
        if (this.autoHideHandler != null && this.autoHideHandler.hasMessages(0x663)) {
            this.autoHideHandler.removeMessages(0x663);
        }
    }

    /**
     * Detaches the panel view and drops both animations; panel, seekBar and the other child
     * references stay set.
     */
    public final void release() {
        if (this.container != null && this.panelView != null) {
            this.container.removeView(this.panelView);
            this.panelView = null;
        }
        if (this.showAnimation != null) {
            this.showAnimation = null;
        }
        if (this.hideAnimation != null) {
            this.hideAnimation = null;
        }
    }

    public final void show() {
        if (!this.canShow() || this.panel == null || this.seekBar == null || this.settings == null) {
            return;
        }
        // If the stored level changed while the panel was hidden, setting the progress here also
        // reapplies the window brightness through the seek listener.
        this.seekBar.setProgress(this.getCurrentBrightness());
        if (!this.isShowing()) {
            // Theme resources are looked up again only when the settings version has changed since
            // the last themed show, so repeated shows skip the lookups.
            if (this.lastSettingsVersion != SettingManager.getInstance().getSettingsVersion()) {
                this.lastSettingsVersion = SettingManager.getInstance().getSettingsVersion();
                boolean useDayTheme =
                        SettingManager.getInstance().isDayMode() || this.manualLock;
                ThemeResources.applySeekBarTheme(this.seekBar, useDayTheme);
                this.panel.findViewById(R.id.panel_bright_opeat)
                        .setBackgroundDrawable(ThemeResources.getThemeDrawable("text_buttom_bg", 0, useDayTheme));
                this.percentText.setBackgroundDrawable(ThemeResources.getThemeDrawable("tv_percent_bg", 0, useDayTheme));
                this.percentText.setTextColor(ThemeResources.getThemeColor("tv_percent_text", useDayTheme));
            }
            if (this.percentText != null) {
                // For example, level 128 gives 128/255*100 = 50.19, shown as "50%"; level 255
                // shows "100%".
                this.percentText.setText(
                        String.valueOf((int) ((double) this.getCurrentBrightness() / 255 * 100)) + "%");
            }
            this.panel.setVisibility(View.VISIBLE);
            this.panel.startAnimation(this.showAnimation);
        }
        // onShow fires on every call that gets past the guard, even when the panel was already
        // visible.
        if (this.visibilityListener != null) {
            this.visibilityListener.onShow();
        }
    }

    public final void hide() {
        // The pending auto-hide is removed before the guard, so it is dropped even when the
        // activity is finishing.
        if (this.autoHideHandler != null && this.autoHideHandler.hasMessages(0x663)) {
            this.autoHideHandler.removeMessages(0x663);
        }
        if (!this.canShow() || this.panel == null) {
            return;
        }
        if (this.isShowing()) {
            this.panel.setVisibility(View.GONE);
            if (this.hideAnimation != null) {
                this.panel.startAnimation(this.hideAnimation);
            }
        }
        // onHide likewise fires whether or not the panel was visible.
        if (this.visibilityListener != null) {
            this.visibilityListener.onHide();
        }
    }

    /**
     * Only sets manualLock, which makes later re-theming in show() use day resources; it does not
     * cancel a pending auto-hide.
     */
    public final void keepVisible() {
        this.manualLock = true;
    }
}
