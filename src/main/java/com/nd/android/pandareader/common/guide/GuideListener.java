/*
 * Callback that receives the guide page type the user selected.
 */
package com.nd.android.pandareader.common.guide;

public interface GuideListener {
    /**
     * @param guideType 引导页类型
     */
    void onGuideSelected(GuideType guideType);
}
