/*
 * Checks the cross-promotion web page activity under Robolectric: the URL it builds from its
 * intent extras, the web view's left margin in windowed and full-screen mode, the close button,
 * and which links its WebViewClient passes to other apps. Both tests read the static
 * CrossPromoActivity.webView, so each check sees the most recently started activity.
 */
package com.braralix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoActivityTest {
    /**
     * Each call builds and resumes a new activity with twoRow set, and that activity replaces the
     * static webView.
     */
    private CrossPromoActivity start(boolean fullScreen) {
        Intent intent = new Intent().putExtra("url", "https://promo.example/games")
                .putExtra("fullScreen", fullScreen).putExtra("twoRow", true);
        return Robolectric.buildActivity(CrossPromoActivity.class, intent).setup().get();
    }

    private int margin() {
        return ((RelativeLayout.LayoutParams) CrossPromoActivity.webView.getLayoutParams()).leftMargin;
    }

    @Test
    public void loadsThePromoPageWithTheAppsParameters() {
        CrossPromoActivity activity = start(false);
        // The loaded URL adds platform, the app's package as bundle, and 2row=Y because twoRow was
        // true.
        assertEquals("https://promo.example/games?platform=android&bundle=net.braralix.nativeunityplugin&2row=Y",
                shadowOf(CrossPromoActivity.webView).getLastLoadedUrl());
        // Starting a second, full-screen activity swaps the static webView, so margin() then reads
        // the new one: 75 when windowed, 0 when full screen.
        assertEquals(75, margin());
        start(true);
        assertEquals(0, margin());

        // activity still refers to the first, windowed instance, and its close button finishes it.
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinksOpenOutsideAndWebLinksStayInTheWebView() {
        CrossPromoActivity activity = start(true);
        WebViewClient client = shadowOf(CrossPromoActivity.webView).getWebViewClient();
        // A market: link returns true, meaning it is handled outside. It goes out as a browsable
        // VIEW intent, and the activity stays open.
        assertTrue(client.shouldOverrideUrlLoading(CrossPromoActivity.webView, "market://details?id=other.game"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("market://details?id=other.game", opened.getDataString());
        assertFalse(activity.isFinishing());

        // http, https, file and javascript URLs return false, so the web view loads them itself
        // and no intent is started.
        for (String web : new String[] {"http://a.example", "https://a.example", "file:///android_asset/a.html", "javascript:go()"}) {
            assertFalse(web, client.shouldOverrideUrlLoading(CrossPromoActivity.webView, web));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With activity checking on, an intent that no app resolves fails to start. The client
        // must still return true rather than let that failure escape.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(CrossPromoActivity.webView, "no-app-opens://this"));
    }
}
