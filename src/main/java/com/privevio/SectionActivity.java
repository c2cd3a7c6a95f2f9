/*
 * Makes each subclass screen a view onto one shared Turbolinks web view session and routes links
 * between screens. onCreate picks BASE_URL (fixed for a custom app, else the stored DOMAIN
 * preference), configures the web view, then handles an incoming view link or visits the
 * INTENT_URL extra. visitProposedToLocationWithAction routes each link by path to load in place,
 * open another screen or switch site, and handleError sends 404 and 401 to the home and sign-in
 * pages.
 */
package com.privevio;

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

    private static final String TAG = "MainActivity";
    public static final String INTENT_URL = "intentUrl";

    /**
     * Site root without a trailing slash, so routes append "/" or "/users/sign_in"; each change of
     * site also writes it to DOMAIN.
     */
    public String BASE_URL;
    public SharedPreferences settings;

    public String location;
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
            BASE_URL = settings.getString("DOMAIN", "");
        }

        Log.i(TAG, "STARTED WITH: " + BASE_URL);

        setContentView(R.layout.activity_main);

        WebView webView = TurbolinksSession.getDefault(this).getWebView();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUserAgentString(Constant.browser);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only to origins whose host passes isAppHost; the false flag
                // keeps the answer from being remembered.
                callback.invoke(origin, isAppHost(Uri.parse(origin).getHost()), false);
            }

        });

        turbolinksView = findViewById(R.id.turbolinks_view);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.hide();

        final Intent intent = getIntent();

        // Takes the deep-link path only for a view intent with a non-empty host inside
        // Constant.domain; the null and empty checks come first because isAppHost cannot take
        // null.
        if ((intent.getAction() == Intent.ACTION_VIEW) && (intent.getData().getHost() != null) && (!intent.getData().getHost().equals("")) && isAppHost(intent.getData().getHost())) {
            // start url
            Uri data = intent.getData();

            Log.i(TAG, "LOAD URI INTENT: " + data.toString());

            String intent_domain = "https://" + data.getHost();


            // A new site replaces BASE_URL, is saved for later launches and cold boots the session
            // so the next visit starts fresh.
            if (!intent_domain.equals(BASE_URL)) {
                BASE_URL = intent_domain;

                settings.edit().putString("DOMAIN", BASE_URL).apply();
                TurbolinksSession.getDefault(this).resetToColdBoot();
            }

            Intent mIntent = new Intent(this, MainActivity.class);

            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // start a fresh task

            startActivity(mIntent);//Start initial activity

            // finish only requests the close; this method keeps running, so the visits below still
            // happen on this instance.
            this.finish();

            // load inital location

            this.location = BASE_URL;

            TurbolinksSession.getDefault(this)
                    .activity(this)
                    .adapter(this)
                    .view(this.turbolinksView)
                    .visit(this.location);


            // load further destination URL
            Log.i(TAG, "LOAD PATH FURTHER: " + data.getPath());

            if (!data.getPath().equals("/") && !data.getPath().equals("")) {
                visitProposedToLocationWithAction(data.toString().replaceAll(Constant.app_url, "https://"), "");
            }

        } else {


            try {
                // Screens opened by presentNewAction get their URL from the INTENT_URL extra; a
                // plain launch starts at BASE_URL.
                this.location = (intent.getStringExtra(INTENT_URL) != null) ? intent.getStringExtra(INTENT_URL) : BASE_URL;

                TurbolinksSession.getDefault(this)
                        .activity(this)
                        .adapter(this)
                        .view(this.turbolinksView)
                        .visit(this.location);
            }  catch (IllegalArgumentException e) {
                // clear the stored domain and load an empty location
                settings.edit().putString("DOMAIN", null).apply();
                // A null value removes the DOMAIN key, so a later non-custom launch starts with an
                // empty BASE_URL; the cold boot clears session state before the blank visit.
                TurbolinksSession.getDefault(this).resetToColdBoot();

                this.location = "";

                TurbolinksSession.getDefault(this)
                        .activity(this)
                        .adapter(this)
                        .view(this.turbolinksView)
                        .visit(this.location);
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Other screens rebind the shared session in their own onCreate, so returning here rebinds
        // it to this activity and view and restores location from the cached snapshot.
        TurbolinksSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .restoreWithCachedSnapshot(true)
                .view(this.turbolinksView)
                .visit(this.location);
    }

    @Override
    public void visitCompleted() {

    }

    @Override
    public void pageInvalidated() {

    }

    @Override
    public void onPageFinished() {

    }

    /**
     * Web view errors and HTTP status codes share handleError, which acts only on 404 and 401.
     */
    @Override
    public void onReceivedError(int errorCode) {
        handleError(errorCode);
    }

    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        handleError(statusCode);
    }


    /**
     * The first matching path branch wins, so order matters; paths matching no branch open a new
     * MainActivity, and a URL that java.net.URL rejects is handled as a 404.
     */
    @Override
    public void visitProposedToLocationWithAction(String url, String action) {

        // Route by path

        try {

            URL urlObject = new URL(url);

            Log.i(TAG, "Processing: " + urlObject.getPath());

            if (urlObject.getPath().startsWith("/app-new-site/") && isAppHost(new URL("https://" + urlObject.getPath().replaceAll("/app-new-site/", "")).getHost())) {
                Log.i(TAG, "search");

                BASE_URL ="https://" + urlObject.getPath().replaceAll("/app-new-site/", "");

                Log.i(TAG, BASE_URL);

                settings.edit().putString("DOMAIN", BASE_URL).apply();
                actionBar.show();
                TurbolinksSession.getDefault(this).resetToColdBoot();

                this.replaceAction(BASE_URL + "/");

		    } else if (urlObject.getPath().startsWith("/app-signed-in")) {
                Log.i(TAG, "signed in");

                // For example, with BASE_URL + /app-signed-in/appointments the first call hits the
                // home branch and reloads BASE_URL/, and the second routes BASE_URL/appointments
                // to HistoryActivity; stripping the marker keeps it from re-entering this branch.
                this.clearActivities();


                // Load base first
                visitProposedToLocationWithAction(BASE_URL + "/","");

                // Then load the target page
                visitProposedToLocationWithAction(url.replaceAll("/app-signed-in",""), "");

                // Kill original
                this.finish();
		    } else if (urlObject.getPath().startsWith("/app-booked-in")) {
                Log.i(TAG, "booked in");

                // Returns to MainActivity, then the URL minus /app-booked-in opens in
                // BookedActivity, or here if this already is one.
                this.clearActivities();
                presentAndReplaceAction(url.replaceAll("/app-booked-in",""), BookedActivity.class);
            } else if (urlObject.getPath().startsWith("/app-retro-pay")) {
                Log.i(TAG, "retropaid");

                this.clearActivities();

                presentAndReplaceAction(url.replaceAll("/app-retro-pay",""), HistoryActivity.class);
            } else if (urlObject.getPath().equals("/")) {
                Log.i(TAG, "home");

                this.clearActivities();
                replaceAction(url);
            } else if (urlObject.getPath().equals("/appointments")) {
                Log.i(TAG, "appointments");

                presentAndReplaceAction(url, HistoryActivity.class);
            } else if (urlObject.getPath().startsWith("/users/") && !urlObject.getPath().equals("/users/edit")) {
                Log.i(TAG, "need login");

                presentAndReplaceAction(url, LoginActivity.class);
            } else if (urlObject.getPath().equals("/users/edit")) {
                Log.i(TAG, "settings");

                    presentAndReplaceAction(url, SettingsActivity.class);
            } else {
                presentNewAction(url, MainActivity.class);
            }
        } catch (MalformedURLException e) {
            // Unparseable URLs fall back to the site root through the 404 branch of handleError.
            handleError(404);
        }
    }

    /**
     * Accepts the domain or any subdomain: app-14603.booking.example passes, while
     * otherbooking.example fails because the suffix must start with a dot. Locale.ROOT keeps the
     * check independent of the device locale, and a null host throws.
     */
    private static boolean isAppHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(Constant.domain) || h.endsWith("." + Constant.domain);
    }

    private void handleError(int errorCode) {
        // handle according to error code
        // if page requested does not exist, revert to the homepage
        if (errorCode == 404) {
            TurbolinksSession.getDefault(this)
                    .activity(this)
                    .adapter(this)
                    .restoreWithCachedSnapshot(false)
                    .view(this.turbolinksView)
                    .visit(BASE_URL + "/");
        }

        // if get unauthorized, then to login
        if (errorCode == 401) {
            replaceAction(BASE_URL + "/users/sign_in");
        }
    }

    /**
     * The new screen's onCreate reads url back from the INTENT_URL extra and visits it.
     */
    private void presentNewAction(String url, Class next) {

        // create new activity for specific sitemap location
        Intent myIntent = new Intent(this, next);
        myIntent.putExtra(INTENT_URL, url);
        startActivity(myIntent);

    }

    public void replaceAction(String url) {

        this.location = url;

        TurbolinksSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(this.turbolinksView)
                .visit(this.location);
    }

    /**
     * Matches by simple class name: /appointments from a HistoryActivity reloads in place, while
     * from MainActivity it opens a HistoryActivity.
     */
    private void presentAndReplaceAction(String url, Class next) {

        // See if current class is of same type as next class
        if (this.getClass().getSimpleName().equals(next.getSimpleName())) {
            this.replaceAction(url);
        } else {
            presentNewAction(url, next);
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

    /**
     * If no MainActivity is in the task a new one starts; the caller keeps running, so routing
     * after this call still executes.
     */
    public void clearActivities() {
        // Bring the main activity to the front, clearing activities above it
        Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);

        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(mIntent);
    }

}
