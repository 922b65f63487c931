package com.nd.android.pandareader;

/** The kind of a screen, as {@link BaseActivity#getActivityType()} reports it. */
public enum ActivityType {
    other,
    bookshelf,
    bookshop,
    info_browser,
    text_view,
    magazine,
    magazine_online,
    comic,
    cartoon_online,
    view_image,
    chm_index2,
    epub_info,
    ro_chapter,
    ndbtype1_online,
    plugin_center,
    plugin_detail,
    typeface,
    user_login,
    usergrade
}
