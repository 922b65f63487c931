package com.nd.android.pandareader.common.guide;

/**
 * 引导页
 */
public enum GuideType {
    /**
     * 书架
     */
    shelf,
    /**
     * 菜单
     */
    menu,
    /**
     * 阅读页
     */
    text_viewer,
    /**
     * 滚屏翻页
     */
    sliding,
    /**
     * 向左翻页
     */
    l2r,

    /**
     * 书籍章节下载
     */
    chapter_download,

    /**
     * 占位
     */
    last;
}
