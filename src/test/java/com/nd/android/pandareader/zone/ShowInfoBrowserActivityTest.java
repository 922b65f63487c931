/*
 * Starts the Pandareader home screen, opens the shop in it, then opens ShowInfoBrowserActivity
 * through launchActivity with the same extras the shop sends for a plain link. It checks the URL
 * the info browser loaded and that its toolbar search button brings the shop back with the search
 * panel showing. Before the home screen is built, the sdksandbox feature flags are replaced with a
 * proxy.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The info browser a shop link opens in the home screen's shop tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowInfoBrowserActivityTest {

    @Test
    public void itLoadsTheLinkAndItsSearchButtonOpensTheShopSearch() throws Exception {
        Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        // The proxy answers every FeatureFlags method with false.
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
                Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class[]{featureFlags}, (p, m, a) -> false));
        Pandareader home = Robolectric.buildActivity(Pandareader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Gives the home screen a second of looper time before any screen is launched into it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.launchActivity(BookShopActivity.class);
        Bundle link = new Bundle();
        link.putString("code_visit_url", "http://books.example/detail.aspx?id=3");
        link.putBoolean("from_book_shop", true);
        home.launchActivity(ShowInfoBrowserActivity.class, link);
        // The cast holds because the info browser was the last screen launched into the home
        // screen.
        ShowInfoBrowserActivity info = (ShowInfoBrowserActivity) home.getCurrentActivity();
        assertEquals("http://books.example/detail.aspx?id=3", shadowOf(info.webView).getLastLoadedUrl());

        // The shop that opened the link comes back on its search panel.
        info.findViewById(R.id.shop_toolbar_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookShopActivity shop = (BookShopActivity) home.getCurrentActivity();
        assertTrue(shop.isSearchShowing());
    }
}
