/*
 * Checks, for each brand, how its screens move between pages in the single Turbolinks web view
 * they share. It covers which page an intent opens, which screen a followed link starts, where
 * errors, deep links and search lead, and which origin may use geolocation. The tests drive the
 * web view's own clients directly. They read results from Robolectric shadows, the default
 * preferences and the activities' queued start intents.
 */
package com.bookingapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class NavigationTest {
    private final Brand brand;

    public NavigationTest(String name) {
        brand = new Brand(name);
    }

    @Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Brand.all();
    }

    /** The page asks the app to follow a link, as the web view does when the user taps one. */
    private static void follow(String url) {
        WebView webView = Brand.webView();
        // Requiring true means every link the tests follow is handled by the app rather than
        // loaded by the web view itself.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    private static String shown() {
        return shadowOf(Brand.webView()).getLastLoadedUrl();
    }

    private static String domainSetting(AppCompatActivity activity) {
        // DOMAIN holds the site the user has switched to, and it is null while no switch has
        // happened in this test.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("DOMAIN", null);
    }

    @Test
    public void intentUrlOpensThatPage() throws Exception {
        AppCompatActivity activity = brand.open("LoginActivity", brand.home() + "/users/sign_in");

        assertEquals(brand.home() + "/users/sign_in", shown());
        // The shared web view must sit inside this screen's turbolinks_view, not in an earlier
        // screen's layout.
        assertSame(activity.findViewById(brand.id("turbolinks_view")), Brand.webView().getParent());
    }

    @Test
    public void deepLinkSwitchesSiteWithinTheDomainAndGoesOnToItsPath() throws Exception {
        String scheme = (String) brand.constant("app_url");
        String host = "salon." + brand.constant("domain");
        // The deep link is the app's scheme followed by a host inside the brand's domain and a
        // path.
        AppCompatActivity activity = brand.start("MainActivity", new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + host + "/appointments"))).get();

        assertEquals("https://" + host, domainSetting(activity));
        // Start intents are read back in order: first the target screen on the new host, then the
        // MainActivity restart below.
        assertEquals("HistoryActivity https://" + host + "/appointments", Brand.started(activity));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com." + brand.name + ".MainActivity", restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());

        // A host outside the domain leaves the earlier setting as it is, and the screen stays open
        // on the brand's home page.
        activity = brand.start("MainActivity", new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "elsewhere.example/appointments"))).get();
        assertEquals("https://" + host, domainSetting(activity));
        assertFalse(activity.isFinishing());
        // brand.home() is built from the constants, so the setting stored above does not change
        // what it returns.
        assertEquals(brand.home(), shown());
    }

    @Test
    public void linksOpenTheScreenTheirPathNames() throws Exception {
        String home = brand.home();
        AppCompatActivity main = brand.open("MainActivity", home);

        follow(home + "/services");
        assertEquals("MainActivity " + home + "/services", Brand.started(main));
        follow(home + "/appointments");
        assertEquals("HistoryActivity " + home + "/appointments", Brand.started(main));
        follow(home + "/users/sign_in");
        assertEquals("LoginActivity " + home + "/users/sign_in", Brand.started(main));
        follow(home + "/users/edit");
        assertEquals("SettingsActivity " + home + "/users/edit", Brand.started(main));

        // An app- prefixed path is stripped before routing. The target screen is followed by a
        // MainActivity start that carries no page.
        follow(home + "/app-booked-in/bookings/7");
        assertEquals("BookedActivity " + home + "/bookings/7", Brand.started(main));
        assertEquals("MainActivity null", Brand.started(main));
        follow(home + "/app-retro-pay/appointments");
        assertEquals("HistoryActivity " + home + "/appointments", Brand.started(main));
        assertEquals("MainActivity null", Brand.started(main));

        // The root path starts only a bare MainActivity and also loads the page in place.
        follow(home + "/");
        assertEquals("MainActivity null", Brand.started(main));
        assertEquals(home + "/", shown());

        follow(home + "/app-signed-in/appointments");
        assertEquals("HistoryActivity " + home + "/appointments", Brand.started(main));
        assertEquals("MainActivity null", Brand.started(main));
        assertEquals("MainActivity null", Brand.started(main));
        // The signed-in link queues two bare MainActivity starts and finishes the current screen.
        assertTrue(main.isFinishing());

        // A screen of the target class loads the page in place
        AppCompatActivity history = brand.open("HistoryActivity", home + "/appointments");
        follow(home + "/appointments?page=2");
        assertNull(shadowOf(history).getNextStartedActivity());
        assertEquals(home + "/appointments?page=2", shown());

        // A site outside the domain is no site to switch to: the link opens as any other page
        follow(home + "/app-new-site/other.example");
        assertEquals("MainActivity " + home + "/app-new-site/other.example", Brand.started(history));
        assertNull(domainSetting(history));
        String site = "https://salon." + brand.constant("domain");
        follow(home + "/app-new-site/salon." + brand.constant("domain"));
        assertEquals(site, domainSetting(history));
        assertTrue(history.getSupportActionBar().isShowing());
        assertEquals(site + "/", shown());
    }

    @Test
    public void errorsGoHomeOrToSignIn() throws Exception {
        brand.open("MainActivity", brand.home() + "/services");
        WebView webView = Brand.webView();
        WebViewClient client = webView.getWebViewClient();

        client.onReceivedHttpError(webView, pageRequest(), new WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", null, null));
        // A 401 sends the web view to sign-in and a 404 sends it to the home root. The request's
        // own URL plays no part in either.
        assertEquals(brand.home() + "/users/sign_in", shown());
        client.onReceivedHttpError(webView, pageRequest(), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(brand.home() + "/", shown());

        // Loading about:blank first makes the next check depend on the bad link, not on the page
        // the 404 already loaded.
        webView.loadUrl("about:blank");
        follow("not a url");
        // A link that cannot be parsed as a URL lands on the home root.
        assertEquals(brand.home() + "/", shown());
    }

    private static WebResourceRequest pageRequest() {
        // This is a minimal main-frame GET request. The error handling is only checked against
        // where the web view goes next.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.org/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void comingBackShowsTheScreensPageAgain() throws Exception {
        // An empty intent has no intentUrl, and the screen still loads the brand's home.
        ActivityController<? extends AppCompatActivity> first = brand.start("MainActivity", new Intent());
        brand.open("HistoryActivity", brand.home() + "/appointments");

        // After HistoryActivity took the web view, bringing the first screen back must move the
        // view back and load that screen's page again.
        first.pause().stop().restart();
        assertEquals(brand.home(), shown());
        assertSame(first.get().findViewById(brand.id("turbolinks_view")), Brand.webView().getParent());

        // Its own page still shown: restored from the snapshot, not loaded again
        Brand.webView().loadUrl("about:blank");
        first.stop().restart();
        assertEquals("about:blank", shown());
    }

    @Test
    public void searchGoesToTheSearchPage() throws Exception {
        AppCompatActivity activity = brand.open("MainActivity", brand.home());
        Toolbar toolbar = activity.findViewById(brand.id("toolbar"));

        // The first toolbar menu item is expected to be search.
        assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0));
        assertEquals(brand.constant("search_url") + "/", shown());
        // Search also stores the search URL as the current domain.
        assertEquals(brand.constant("search_url"), domainSetting(activity));
    }

    @Test
    public void onlyTheAppsSiteIsGrantedTheGeolocation() throws Exception {
        brand.open("MainActivity", brand.home());

        // The home origin gets allow true with retain false, and an outside origin is refused.
        assertArrayEquals(new Object[] {brand.home(), true, false}, askForLocation(brand.home()));
        assertArrayEquals(new Object[] {"https://other.example", false, false}, askForLocation("https://other.example"));
    }

    private static Object[] askForLocation(String origin) {
        // The callback fills this array, and the test expects it to be filled by the time the
        // prompt call returns.
        final Object[] granted = new Object[3];
        Brand.webView().getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = origin;
                granted[1] = allow;
                granted[2] = retain;
            }
        });
        return granted;
    }
}
