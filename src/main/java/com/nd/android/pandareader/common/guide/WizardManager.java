/*
 * Static registry for one-time guide overlays. show and showWithCallback check hasBeenShown, then
 * hand a ShowWizardTask to the activity's UI thread. dismiss looks up the registered ActiveWizard
 * and hands a HideWizardTask to that wizard's activity, and isShowing checks registration in
 * activeWizards. Per-type shown-state lives in static ints that start at -1, are filled lazily
 * from the setting_wizards preferences by hasBeenShown, and are set to 1 by ShowWizardTask.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;

import java.util.HashMap;

public final class WizardManager {
    /**
     * -1 means not yet read from preferences, 1 means shown, and any other value counts as not
     * shown. The text viewer keeps one state per turn-page mode.
     */
    static int shelfWizardState = -1;
    static int menuWizardState = -1;
    static int textViewerLrWizardState = -1;
    static int textViewerUdWizardState = -1;
    static int slidingWizardState = -1;
    static int l2rWizardState = -1;
    static int chapterDownloadWizardState = -1;
    static int lastWizardState = -1;
    /**
     * Maps GuideType to ActiveWizard. Entries are added by ShowWizardTask and removed by
     * WizardDismissListener.
     */
    static HashMap activeWizards = new HashMap(GuideType.values().length);

    /**
     * 显示向导
     * 
     * @param activity
     *            - 要显示向导的父容器
     * @param type
     *            - 向导的类型
     */
    public static void show(Activity activity, GuideType type) {
        // Same as showWithCallback with no listener.
        showWithCallback(activity, type, null);
    }

    /**
     * 显示向导
     * 
     * @param activity
     *            要显示向导的父容器
     * @param type
     *            向导的类型
     * @param callback
     *            -回调函数
     */
    public static void showWithCallback(Activity activity, GuideType type,
            GuideListener callback) {
        // 父容器存在且向导未显示过才显示
        if ((activity == null) || (hasBeenShown(type))) {
            return;
        }
        // The shown check runs on the caller's thread. runOnUiThread runs the task at once when
        // already on the UI thread and posts it otherwise.
        activity.runOnUiThread(new ShowWizardTask(activity, type, callback));
    }

    /**
     * 移除向导
     * 
     * @param type
     *            移除向导的类型（要移除的向导）
     */
    public static void dismiss(GuideType type) {
        // 参数有效性检查
        if ((type == null) || (!AppUtils.isAvailable())) {
            return;
        }
        // A type that was never shown, or has already been unregistered, is ignored.
        ActiveWizard wizard = (ActiveWizard) activeWizards.get(type);
        if ((wizard == null) || (wizard.isDismissed())) {
            return;
        }
        // Hiding runs on the UI thread of the activity that showed the wizard.
        wizard.activity.runOnUiThread(new HideWizardTask(wizard, type));
    }

    /**
     * 是否显示某个向导
     * 
     * @param type
     *            - 向导的类型
     * @return true-显示 false-未显示
     */
    public static boolean isShowing(GuideType type) {
        // True from registration until onDismiss removes the entry.
        return ((type != null) && (!WizardManager.activeWizards.isEmpty()) && (WizardManager.activeWizards
                .containsKey(type)));
    }

    /**
     * 判断向导是否已经显示过
     * 
     * @param type
     *            - 向导的类型
     * @return true-已经显示过 false-没有显示过
     */
    public static boolean hasBeenShown(GuideType type) {
        // Each state is read from preferences only while it is still -1; after that the static
        // value is used. Example: with no saved menu_wizard, getSavedState returns 0,
        // menuWizardState becomes 0, and the result is false. After ShowWizardTask sets it to 1,
        // the result is true. A null type returns false.
        if (type != null) {
            switch (type) {
            case shelf:
                if (WizardManager.shelfWizardState == -1) {
                    WizardManager.shelfWizardState = getSavedState(GuideType.shelf);
                }
                return WizardManager.shelfWizardState == 1;
            case menu:
                if (WizardManager.menuWizardState == -1) {
                    WizardManager.menuWizardState = getSavedState(GuideType.menu);
                }
                return WizardManager.menuWizardState == 1;
            case text_viewer:
                // Mode 1 uses the left/right state; any other mode uses the up/down state.
                if (SettingManager.getInstance().getTurnPageMode() == 1) {
                    if (WizardManager.textViewerLrWizardState == -1) {
                        WizardManager.textViewerLrWizardState = getSavedState(GuideType.text_viewer);
                    }
                    return WizardManager.textViewerLrWizardState == 1;
                }
                if (WizardManager.textViewerUdWizardState == -1) {
                    WizardManager.textViewerUdWizardState = getSavedState(GuideType.text_viewer);
                }
                return WizardManager.textViewerUdWizardState == 1;
            case sliding:
                if (WizardManager.slidingWizardState == -1) {
                    WizardManager.slidingWizardState = getSavedState(GuideType.sliding);
                }
                return WizardManager.slidingWizardState == 1;
            case l2r:
                if (WizardManager.l2rWizardState == -1) {
                    WizardManager.l2rWizardState = getSavedState(GuideType.l2r);
                }
                return WizardManager.l2rWizardState == 1;
            case chapter_download:
                if (WizardManager.chapterDownloadWizardState == -1) {
                    WizardManager.chapterDownloadWizardState = getSavedState(GuideType.chapter_download);
                }
                return WizardManager.chapterDownloadWizardState == 1;
            case last:
                if (WizardManager.lastWizardState == -1) {
                    WizardManager.lastWizardState = getSavedState(GuideType.last);
                }
                return WizardManager.lastWizardState == 1;
            }
        }
        return false;
    }

    /**
     * The keys mirror those written by ShowWizardTask. A missing key or a null type gives 0, which
     * hasBeenShown treats as not shown.
     */
    private static int getSavedState(GuideType type) {
        if (type != null) {
            SharedPreferences preferences = ApplicationInit.appContext
                    .getSharedPreferences("setting_wizards", Context.MODE_PRIVATE);
            switch (type) {
            case shelf:
                return preferences.getInt("shelf_wizard", 0);
            case menu:
                return preferences.getInt("menu_wizard", 0);
            case text_viewer:
                boolean leftRight = SettingManager.getInstance().getTurnPageMode() == 1;
                return preferences.getInt(leftRight ? "text_viewer_wizard_lr_wizard"
                        : "text_viewer_wizard_ud_wizard", 0);
            case sliding:
                return preferences.getInt("sliding_wizard", 0);
            case l2r:
                return preferences.getInt("left_to_right_wizard", 0);
            case chapter_download:
                return preferences.getInt("chapter_download_wizard", 0);
            case last:
                return preferences.getInt("shelf_last_wizard", 0);
            }
        }
        return 0;
    }
}
