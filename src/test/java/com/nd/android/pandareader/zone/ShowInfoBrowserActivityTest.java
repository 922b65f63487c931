package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The info browser a shop link opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowInfoBrowserActivityTest {

    @Test
    public void itLoadsTheLinkAndItsSearchButtonOpensTheShopSearch() {
        Intent open = new Intent().putExtra("code_visit_url", "http://books.example/detail.aspx?id=3")
                .putExtra("from_book_shop", true);
        ShowInfoBrowserActivity info = Robolectric.buildActivity(ShowInfoBrowserActivity.class, open).setup().get();
        assertEquals("http://books.example/detail.aspx?id=3", shadowOf(info.webView).getLastLoadedUrl());

        info.findViewById(R.id.shop_toolbar_search).performClick();
        Intent shop = shadowOf(info).getNextStartedActivity();
        assertEquals(BookShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("search_book", false));

        // Back on the first page leaves the browser.
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }
}
