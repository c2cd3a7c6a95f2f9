/*
 * Base screen for every section: each instance hosts the WebView of the shared default Turbolinks
 * session and acts as its adapter. onCreate works out the site root (BASE_URL) and configures the
 * WebView. It then either handles an ACTION_VIEW deep link to an app host or visits the URL passed
 * in the INTENT_URL extra. Each link the page proposes goes through
 * visitProposedToLocationWithAction, which reloads in place or opens the subclass owning that
 * path. Because the session is shared, every visit first rebinds it to the calling activity,
 * adapter and view. A chosen root is saved under the DOMAIN preference.
 */
package com.aldevex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
    public static final String INTENT_URL = "intentUrl";

    private static final String TAG = "MainActivity";
    /**
     * URL this screen last visited; onRestart revisits it and MainActivity parses its path.
     */
    public String location;
    /**
     * Site root without a trailing slash; callers append paths such as "/" or "/users/sign_in".
     */
    public String BASE_URL;
    public SharedPreferences settings;

    public TurbolinksView turbolinksView;
    Toolbar toolbar;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        if (Constant.custom_app) {
            BASE_URL = String.format("https://app-%2d.%s", Constant.custom_app_id, Constant.domain);
        } else {
            // Otherwise the root saved by a deep link or site search is used, falling back to an
            // empty string when nothing is saved.
            BASE_URL = settings.getString("DOMAIN", "");
        }

        Log.i(TAG, "STARTED WITH: " + BASE_URL);

        setContentView(R.layout.activity_main);

        // The WebView belongs to the shared default session, so every section screen's onCreate
        // reapplies these settings to the same view.
        WebView webView = TurbolinksSession.getDefault(this).getWebView();
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUserAgentString(Constant.browser);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only to origins whose host passes isAppHost; retain=false
                // keeps the answer from being remembered, so each prompt is decided again.
                callback.invoke(origin, isAppHost(Uri.parse(origin).getHost()), false);
            }

        });

        turbolinksView = findViewById(R.id.turbolinks_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        // The toolbar starts hidden; MainActivity and the new-site route are what show it.
        actionBar.hide();

        Intent intent = getIntent();
        // Deep-link path: the host is checked for null and empty before isAppHost, which
        // lowercases it.
        if (intent.getAction() == Intent.ACTION_VIEW && intent.getData().getHost() != null && !intent.getData().getHost().equals("") && isAppHost(intent.getData().getHost())) {
            Uri uriData = intent.getData();
            Log.i(TAG, "LOAD URI INTENT: " + uriData.toString());
            String newBaseUrl = "https://" + uriData.getHost();

            // Only a changed root is saved and forces a cold boot, so a link to the current site
            // skips both.
            if (!newBaseUrl.equals(BASE_URL)) {
                BASE_URL = newBaseUrl;
                settings.edit().putString("DOMAIN", BASE_URL).apply();
                TurbolinksSession.getDefault(this).resetToColdBoot();

            }

            Intent mIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK makes MainActivity the only activity in a fresh task;
            // finish() only schedules this screen to close, so the lines below still run.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(mIntent);

            finish();

            location = BASE_URL;
            TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(location);
            Log.i(TAG, "LOAD PATH FURTHER: " + uriData.getPath());
            if (!uriData.getPath().equals("/") && !uriData.getPath().equals("")) {
                visitProposedToLocationWithAction(uriData.toString().replaceAll(Constant.app_url, "https://"), "");
            }

        } else {
            try {
                // Screens opened by presentNewAction get their URL in INTENT_URL; a launch without
                // it starts at the root.
                location = (intent.getStringExtra(INTENT_URL) != null) ? intent.getStringExtra(INTENT_URL) : BASE_URL;
                TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(location);

            } catch (IllegalArgumentException e) {
                // On IllegalArgumentException the saved DOMAIN is removed (putString with null)
                // and the session cold-booted before the empty visit.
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
        // Returning to this screen rebinds the shared session to it and shows the cached snapshot
        // of location.
        TurbolinksSession.getDefault(this).activity(this).adapter(this).restoreWithCachedSnapshot(true).view(turbolinksView).visit(location);
    }

    // TurbolinksAdapter

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onReceivedError(int errorCode) {
        // WebView errors and HTTP failures share handleError, which reacts only to 404 and 401.
        handleError(errorCode);
    }

    @Override
    public void pageInvalidated() {
    }

    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        handleError(statusCode);
    }

    @Override
    public void visitCompleted() {

    }

    @Override
    public void visitProposedToLocationWithAction(String location, String action) {
        try {
            URL proposedUrl = new URL(location);

            Log.i(TAG, "Processing: " + proposedUrl.getPath());
            // SEARCH NEW SITE
            if (proposedUrl.getPath().startsWith("/app-new-site/") && isAppHost(new URL("https://" + proposedUrl.getPath().replaceAll("/app-new-site/", "")).getHost())) {
                Log.i(TAG, "search");
                BASE_URL = "https://" + proposedUrl.getPath().replaceAll("/app-new-site/", "");
                Log.i(TAG, BASE_URL);
                settings.edit().putString("DOMAIN", BASE_URL).apply();
                actionBar.show();

                TurbolinksSession.getDefault(this).resetToColdBoot();
                replaceAction(BASE_URL + "/");

            } else if (proposedUrl.getPath().startsWith("/app-signed-in")) {
                Log.i(TAG, "signed in");
                // MainActivity is brought back to the top, then the root and the URL without
                // /app-signed-in are routed through this method again before this screen closes.
                clearActivities();
                visitProposedToLocationWithAction(BASE_URL + "/", "");
                visitProposedToLocationWithAction(location.replaceAll("/app-signed-in", ""), "");
                finish();
                // BOOKING COMPLETED
            } else if (proposedUrl.getPath().startsWith("/app-booked-in")) {
                Log.i(TAG, "booked in");
                clearActivities();
                // The marker is stripped from the URL before BookedActivity shows it.
                presentAndReplaceAction(location.replaceAll("/app-booked-in", ""), BookedActivity.class);

                // PAYMENT COMPLETED
            } else if (proposedUrl.getPath().startsWith("/app-retro-pay")) {
                Log.i(TAG, "retropaid");
                clearActivities();
                presentAndReplaceAction(location.replaceAll("/app-retro-pay", ""), HistoryActivity.class);

                // BASE URL
            } else if (proposedUrl.getPath().equals("/")) {
                // Root path: return to MainActivity at the top and load the URL in this screen.
                Log.i(TAG, "home");
                clearActivities();
                replaceAction(location);

                // APPOINTMENTS
            } else if (proposedUrl.getPath().equals("/appointments")) {
                Log.i(TAG, "appointments");
                presentAndReplaceAction(location, HistoryActivity.class);

                // SIGN UP AND SIGN IN
            } else if (proposedUrl.getPath().startsWith("/users/") && !proposedUrl.getPath().equals("/users/edit")) {
                // Branch order matters: /users/edit is excluded here so the next branch sends it
                // to SettingsActivity.
                Log.i(TAG, "need login");
                presentAndReplaceAction(location, LoginActivity.class);

                // SETTINGS
            } else if (proposedUrl.getPath().equals("/users/edit")) {
                Log.i(TAG, "settings");
                presentAndReplaceAction(location, SettingsActivity.class);
                // GOTO ANY OTHER SECTION
            } else {
                // Any path not matched above always opens a new MainActivity rather than reloading
                // in place.
                presentNewAction(location, MainActivity.class);
            }
        } catch (MalformedURLException e) {
            // An unparsable proposed URL is treated like a 404, reloading the root.
            handleError(404);
        }
    }

    /**
     * Accepts the domain itself or any subdomain, ignoring case; the leading dot in the suffix
     * test rejects a host that merely ends with the same letters.
     */
    private static boolean isAppHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(Constant.domain) || h.endsWith("." + Constant.domain);
    }

    private void handleError(int statusCode) {
        // 404 reloads the root without a cached snapshot, 401 loads the sign-in page, and any
        // other code is ignored.
        switch (statusCode) {
            case 404:
                TurbolinksSession.getDefault(this)
                        .activity(this)
                        .adapter(this)
                        .restoreWithCachedSnapshot(false)
                        .view(turbolinksView)
                        .visit(BASE_URL + "/");
                break;
            case 401:
                replaceAction(BASE_URL + "/users/sign_in");
                break;
        }
    }

    private void presentNewAction(String location, Class destinationClass) {
        Intent intent = new Intent(this, destinationClass);
        intent.putExtra(INTENT_URL, location);
        startActivity(intent);
    }

    public void replaceAction(String location) {
        this.location = location;
        TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(this.location);
    }

    private void presentAndReplaceAction(String location, Class destinationClass) {
        // Classes are compared by simple name: for example, /appointments inside HistoryActivity
        // reloads in place instead of stacking another HistoryActivity.
        if (getClass().getSimpleName().equals(destinationClass.getSimpleName())) {
            replaceAction(location);
        } else {
            presentNewAction(location, destinationClass);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void clearActivities() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so routing
        // restarts from the home screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
    }
}
