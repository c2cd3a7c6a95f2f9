/*
 * Hosts the shared Turbolinks web view for each screen and routes proposed links to a screen class
 * by their path. onCreate picks the base site, configures the WebView, then either adopts the host
 * of an incoming view link or visits the URL passed in the INTENT_URL extra.
 * visitProposedToLocationWithAction is the router: it reloads in place through replaceAction or
 * starts another screen through presentNewAction, whose extra feeds that screen's onCreate.
 * BASE_URL, location and the DOMAIN preference are the state these steps share, and
 * resetToColdBoot follows each change of base site.
 */
package com.dorsatix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.basecamp.turbolinks.TurbolinksAdapter;
import com.basecamp.turbolinks.TurbolinksSession;
import com.basecamp.turbolinks.TurbolinksView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SectionActivity extends AppCompatActivity implements TurbolinksAdapter {
    /**
     * Log tag shared by all subclasses, so every screen logs under the same name.
     */
    private static final String TAG = "MainActivity";

    /**
     * Extra key that presentNewAction writes and onCreate reads to choose a new screen's first
     * URL.
     */
    public static final String INTENT_URL = "intentUrl";

    public TurbolinksView turbolinksView;
    Toolbar toolbar;
    ActionBar actionBar;

    /**
     * URL this screen last visited; onRestart revisits it, so replaceAction records it before each
     * visit.
     */
    public String location;
    /**
     * Scheme and host of the current site with no trailing slash; routes append paths such as a
     * slash or /users/sign_in to it.
     */
    public String BASE_URL;
    /**
     * Default preferences; the DOMAIN key holds the last chosen base URL.
     */
    public SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // When custom_app is set the base is rebuilt from the fixed id on every creation and the
        // stored DOMAIN is not read; %2d only sets a minimum width of two, so the id 14956 is
        // written in full.
        if (Constant.custom_app) {
            BASE_URL = String.format("https://app-%2d.%s", Constant.custom_app_id, Constant.domain);
        } else {
            // Otherwise the last saved site is used, or an empty string if none was saved.
            BASE_URL = settings.getString("DOMAIN", "");
        }

        Log.i(TAG, "STARTED WITH: " + BASE_URL);

        setContentView(R.layout.activity_main);

        // The default session's WebView is shared by all screens, so these settings apply to every
        // one of them.
        WebView webView = TurbolinksSession.getDefault(this).getWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Replaces the whole user agent string rather than appending to it.
        webSettings.setUserAgentString(Constant.browser);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The false argument keeps the grant from being retained, so each request asks
                // again.
                callback.invoke(origin, isAppHost(Uri.parse(origin).getHost()), false);  // Allow the app's own sites only
            }
        });

        // Activity Code
        turbolinksView = findViewById(R.id.turbolinks_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The bar starts hidden and untitled; MainActivity may show it later.
        actionBar.setTitle("");
        actionBar.hide();

        Intent intent = getIntent();

        // INITIALIZATION FROM URI
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && intent.getData().getHost() != null && !intent.getData().getHost().equals("") && isAppHost(intent.getData().getHost())) {
            // Reached only for a view intent whose host is non-empty and passes isAppHost; any
            // other intent takes the regular path below.
            Uri uri = intent.getData();
            Log.i(TAG, "LOAD URI INTENT: " + uri.toString());

            // Only the host is kept for the candidate base; the port is dropped, and the path is
            // routed further down.
            String proposedSubdomain = "https://" + uri.getHost();
            if (!proposedSubdomain.equals(BASE_URL)) {
                BASE_URL = proposedSubdomain;
                // A different host is saved as DOMAIN and the session cold-booted so no page of
                // the previous site is reused.
                settings.edit().putString("DOMAIN", BASE_URL).apply();
                TurbolinksSession.getDefault(this).resetToColdBoot();
            }

            Intent i = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK makes a fresh MainActivity the only screen of a new task;
            // this instance finishes, but the steps below still run.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();

            // The base is visited first, then the link's path is routed so a path-specific screen
            // can open on top.
            location = BASE_URL;
            TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(location);

            // GO TO THE PATH
            Log.i(TAG, "LOAD PATH FURTHER: " + uri.getPath());
            // A root or empty path needs nothing beyond the base visit.
            if (!uri.getPath().equals("/") && !uri.getPath().equals("")) {
                visitProposedToLocationWithAction( uri.toString().replaceAll(Constant.app_url, "https://"), "");
            }
        } else { // Regular Activity Creation
            try {

            // A screen opened by presentNewAction visits the URL in its extra; the launcher, which
            // has none, visits the base.
            location = (intent.getStringExtra(INTENT_URL) != null) ? intent.getStringExtra(INTENT_URL) : BASE_URL;
            TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(location);

            } catch (IllegalArgumentException e) {
                // If the visit throws IllegalArgumentException, DOMAIN is removed (putString with
                // null removes the key), the session is cold-booted and an empty location is
                // visited.
                settings.edit().putString("DOMAIN", null).apply();
                TurbolinksSession.getDefault(this).resetToColdBoot();
                location = "";
                TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(location);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A screen coming back from stopped reattaches the shared session and revisits its own
        // location, allowing a cached snapshot to show first.
        TurbolinksSession.getDefault(this).activity(this).adapter(this).restoreWithCachedSnapshot(true).view(turbolinksView).visit(location);
    }

    @Override
    public void onReceivedError(int errorCode) {
        // WebView errors and failed HTTP statuses both reach handleError with the raw code.
        handleError(errorCode);
    }

    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        handleError(statusCode);
    }

    /**
     * Router for links proposed by the session, also called by onCreate and by itself. Branches
     * are tested in order, so marker paths starting with /app- win over plain paths, and
     * /users/edit is kept out of the login branch so it reaches settings. An unparsable location
     * is handled as a 404.
     */
    @Override
    public void visitProposedToLocationWithAction(@NonNull String location, @NonNull String action) {
        try {
            URL url = new URL(location);
            Log.i(TAG, "Processing: " + url.getPath());

            // The rest of the path after the marker is read as a host and becomes the new base,
            // but only if that host passes isAppHost.
            if(url.getPath().startsWith("/app-new-site/") && isAppHost(new URL("https://" + url.getPath().replaceAll("/app-new-site/", "")).getHost())) {
                Log.i(TAG, "search");
                BASE_URL = "https://" + url.getPath().replaceAll("/app-new-site/", "");
                Log.i(TAG, BASE_URL);
                // The new base is saved, the bar shown and the session cold-booted before the new
                // root is visited.
                settings.edit().putString("DOMAIN", BASE_URL).apply();
                actionBar.show();
                TurbolinksSession.getDefault(this).resetToColdBoot();
                replaceAction( BASE_URL + "/");
            }
            else if(url.getPath().startsWith("/app-signed-in")) {
                Log.i(TAG, "signed in");
                // The stack returns to MainActivity, the base root goes through the home branch,
                // the original URL without its marker is routed again, then this screen finishes.
                clearActivities();

                visitProposedToLocationWithAction(BASE_URL + "/", "");
                visitProposedToLocationWithAction(location.replaceAll("/app-signed-in", ""), "");

                finish();
            }
            else if(url.getPath().startsWith("/app-booked-in")) {
                Log.i(TAG, "booked in");

                // Returns to MainActivity, then opens the marker-free URL in BookedActivity, or
                // reloads in place if this screen already is one.
                clearActivities();
                presentAndReplaceAction(location.replaceAll("/app-booked-in", ""), BookedActivity.class);
            }
            else if(url.getPath().startsWith("/app-retro-pay")) {
                Log.i(TAG, "retropaid");

                // Same as the booked-in branch, with HistoryActivity as the target.
                clearActivities();
                presentAndReplaceAction(location.replaceAll("/app-retro-pay", ""), HistoryActivity.class);
            }
            else if (url.getPath().equals("/")) {
                Log.i(TAG, "home");

                // Home returns to MainActivity and also reloads the current screen in place.
                clearActivities();
                replaceAction(location);
            }
            else if (url.getPath().equals("/appointments")) {
                Log.i(TAG, "appointments");

                presentAndReplaceAction(location, HistoryActivity.class);
            }
            else if (url.getPath().startsWith("/users/") && !url.getPath().equals("/users/edit")) {
                Log.i(TAG, "need login");

                presentAndReplaceAction(location, LoginActivity.class);
            }
            else if (url.getPath().equals("/users/edit")) {
                Log.i(TAG, "settings");

                presentAndReplaceAction(location, SettingsActivity.class);
            }
            else {
                // Any other path opens a new MainActivity on top, carrying the URL in its extra.
                presentNewAction(location, MainActivity.class);
            }
        } catch (MalformedURLException e) { handleError(404); }
    }

    /**
     * These remaining adapter callbacks need no handling here.
     */
    @Override
    public void visitCompleted() { }

    @Override
    public void onPageFinished() { }

    @Override
    public void pageInvalidated() { }

    /**
     * Case-insensitive: the host must equal domain or end with a dot plus domain, so a subdomain
     * passes while a host merely ending in the same letters without the dot fails; a null host
     * would throw, which is why onCreate checks for null first.
     */
    private static boolean isAppHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(Constant.domain) || h.endsWith("." + Constant.domain);
    }

    /**
     * 404 revisits the base root without a cached snapshot and 401 opens the sign-in page; any
     * other code is ignored and the page is left as it is.
     */
    private void handleError(int statusCode) {
        if (statusCode == 404) {
            TurbolinksSession.getDefault(this).activity(this).adapter(this).restoreWithCachedSnapshot(false).view(turbolinksView).visit(BASE_URL + "/");
        } else if (statusCode == 401) {
            replaceAction(BASE_URL + "/users/sign_in" );
        }
    }

    /**
     * The URL reaches the new screen only through the INTENT_URL extra.
     */
    private void presentNewAction(@NonNull String location, Class destination) {
        Intent i = new Intent(this, destination);
        i.putExtra(INTENT_URL, location);
        startActivity(i);
    }

    /**
     * Reloads this same screen and records location so onRestart returns there.
     */
    public void replaceAction(@NonNull String location) {
        this.location = location;
        TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(this.location);
    }

    /**
     * Classes are compared by simple name, so when this screen already is the destination the URL
     * loads in place rather than stacking a duplicate.
     */
    private void presentAndReplaceAction(@NonNull String location, Class destination) {
        if (this.getClass().getSimpleName().equals(destination.getSimpleName())) {
            replaceAction(location);
        } else {
            presentNewAction(location, destination);
        }
    }

    /**
     * Lifecycle hooks that only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * CLEAR_TOP brings the MainActivity in the task forward and finishes the screens above it; the
     * caller keeps running afterwards.
     */
    public void clearActivities() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
