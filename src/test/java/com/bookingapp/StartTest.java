/*
 * Checks, for each brand, that the launcher entry resolves to that brand's MainActivity with the
 * brand's name as its label. It also checks that starting the activity through that entry shows
 * the home page in the shared web view, with the toolbar hidden and the expected web view
 * settings.
 */
package com.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartTest {
    private final Brand brand;

    public StartTest(String name) {
        brand = new Brand(name);
    }

    @Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Brand.all();
    }

    @Test
    public void launcherOpensTheBrandsSite() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo entry = null;
        // The query may return more than one launcher activity, so the one whose class is this
        // brand's MainActivity is picked, and the last match wins.
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals("com." + brand.name + ".MainActivity")) {
                entry = info;
            }
        }
        assertEquals(brand.constant("app_name"), entry.loadLabel(packageManager).toString());

        // The intent is pointed at the resolved entry so the screen starts as the launcher would
        // start it.
        AppCompatActivity activity = brand.start("MainActivity", launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).get();

        View toolbar = activity.findViewById(brand.id("toolbar"));
        assertFalse(activity.getSupportActionBar().isShowing());
        // The start screen hides both the action bar and the toolbar view.
        assertEquals(View.GONE, toolbar.getVisibility());

        WebView webView = Brand.webView();
        assertSame(activity.findViewById(brand.id("turbolinks_view")), webView.getParent());
        assertEquals(brand.home(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The user agent must equal the brand's browser constant exactly.
        assertEquals(brand.constant("browser"), webView.getSettings().getUserAgentString());
    }
}
