package com.sytevo;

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
  public String location;
  ActionBar actionBar;
  Toolbar toolbar;
  public String BASE_URL;
  public SharedPreferences settings;

  public TurbolinksView turbolinksView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    settings = PreferenceManager.getDefaultSharedPreferences(this);
    // If we have custom app id, we need to craft the URL domain else we load from the preferences
    if (Constant.custom_app) {
      this.BASE_URL = String.format("https://app-%2d.%s", Constant.custom_app_id, Constant.domain);
    }
    else {
      this.BASE_URL = settings.getString("DOMAIN", "");
    }

    Log.i(TAG, "STARTED WITH: " + this.BASE_URL);

    setContentView(R.layout.activity_main);

    WebView webView = TurbolinksSession.getDefault(this).getWebView();
    WebSettings webSettings = webView.getSettings();

    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setGeolocationEnabled(true);
    webSettings.setUserAgentString(Constant.browser);

    webView.setWebChromeClient(new WebChromeClient(){
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, isAppHost(Uri.parse(origin).getHost()), false);
        }
    });

    turbolinksView = findViewById(R.id.turbolinks_view);

    // Setup the action bar
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    actionBar.setTitle("");
    actionBar.hide();

    Intent intent = getIntent();
    if(intent.getAction() == Intent.ACTION_VIEW && intent.getData().getHost() != null && !intent.getData().getHost().equals("") && isAppHost(intent.getData().getHost())) {
      Uri url = intent.getData();
      Log.i(TAG, "LOAD URI INTENT: " + url.toString());

      String domain = "https://" + url.getHost();

      // if current domain is different from last one, we start all over
      if (!domain.equals(this.BASE_URL)) {
        this.BASE_URL = domain;
        settings.edit().putString("DOMAIN", this.BASE_URL).apply();
        TurbolinksSession.getDefault(this).resetToColdBoot();
      }

      Intent i = new Intent(this, MainActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
      this.finish();

      this.location = this.BASE_URL;
      TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(this.location);

      Log.i(TAG, "LOAD PATH FURTHER: " + url.getPath());

      if (!url.getPath().equals("/") && !url.getPath().equals("")) {
        String localVisit = url.toString().replaceAll(Constant.app_url, "https://");
        visitProposedToLocationWithAction(localVisit, "");
      }
    }
    else {
      try {
        // We have an intent with URL, let's load that one if available, otherwise we load the BASE on one
        this.location = intent.getStringExtra(INTENT_URL) != null ? intent.getStringExtra(INTENT_URL) : this.BASE_URL;
        TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(this.location);
      }
      catch(IllegalArgumentException e) {
        // we have a corrupted saved state, we started with the base domain, force the wizard on
        settings.edit().putString("DOMAIN", null).apply();
        TurbolinksSession.getDefault(this).resetToColdBoot();
        this.location = "";
        TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(this.location);
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    TurbolinksSession.getDefault(this).activity(this).adapter(this).restoreWithCachedSnapshot(true).view(turbolinksView).visit(location);
  }

  @Override
  public void onReceivedError(int errorCode) {
    handleError(errorCode);
  }

  @Override
  public void requestFailedWithStatusCode(int statusCode) {
    handleError(statusCode);
  }

  @Override
  public void pageInvalidated() {
    // Callback when the webpage is invalidated
  }

  @Override
  public void onPageFinished() {
    // Callback after the page load which doesn't result in an error
  }

  @Override
  public void visitProposedToLocationWithAction(String location, String action) {
    try {
      URL url = new URL(location);

      Log.i(TAG, "Processing: " + url.getPath());

      // search page from your multi site network, if we have that, we reset the domain and back to the wizard
      if (url.getPath().startsWith("/app-new-site/") && isAppHost(new URL("https://" + url.getPath().replaceAll("/app-new-site/", "")).getHost())) {
        Log.i(TAG, "search");
        this.BASE_URL = "https://" + url.getPath().replaceAll("/app-new-site/", "");

        Log.i(TAG, this.BASE_URL);

        // then we replace the preference
        settings.edit().putString("DOMAIN", this.BASE_URL).apply();
        actionBar.show();
        TurbolinksSession.getDefault(this).resetToColdBoot();

        replaceAction(this.BASE_URL + "/");
      }
      else if (url.getPath().startsWith("/app-signed-in")) {
        Log.i(TAG, "signed in");

        clearActivities();

        this.visitProposedToLocationWithAction(this.BASE_URL + "/", "");

        // we remove the signalling url and load the new one
        String newURL = location.replaceAll("/app-signed-in", "");
        this.visitProposedToLocationWithAction(newURL, "");

        this.finish();
      }
      else if (url.getPath().startsWith("/app-booked-in")) {
        Log.i(TAG, "booked in");

        clearActivities();

        // this is a booking just completed, we track the class as well
        String newURL = location.replaceAll("/app-booked-in", "");
        presentAndReplaceAction(newURL, BookedActivity.class);
      }
      else if (url.getPath().startsWith("/app-retro-pay")) {
        Log.i(TAG, "retropaid");

        clearActivities();

        String newURL = location.replaceAll("/app-retro-pay", "");
        presentAndReplaceAction(newURL, HistoryActivity.class);
      }
      // Home page
      else if (url.getPath().equals("/")) {
        Log.i(TAG, "home");
        // User is going back to the home page, we wipe all tasks
        clearActivities();
        // we display the custom home page as sent by Turbolinks
        replaceAction(location);
      }
      // User's appointments
      else if (url.getPath().equals("/appointments")) {
        Log.i(TAG, "appointments");
        // We force this back in an appointments view
        presentAndReplaceAction(location, HistoryActivity.class);
      }
      // If user is not logged in, we also treat this like a login required and we create a new view
      else if(url.getPath().startsWith("/users/") && !url.getPath().equals("/users/edit")) {
        Log.i(TAG, "need login");
        presentAndReplaceAction(location, LoginActivity.class);
      }
      else if(url.getPath().equals("/users/edit")) {
        Log.i(TAG, "settings");
        presentAndReplaceAction(location, SettingsActivity.class);
      }
      // all other pages are just pushed in a new view
      else {
        presentNewAction(location, MainActivity.class);
      }
    }
    catch(MalformedURLException e){
      handleError(404);
    }
  }

  private static boolean isAppHost(String host) {
    String h = host.toLowerCase(Locale.ROOT);
    return h.equals(Constant.domain) || h.endsWith("." + Constant.domain);
  }

  private void handleError(int statusCode) {
    if (statusCode == 404) {
      TurbolinksSession.getDefault(this).activity(this).adapter(this).restoreWithCachedSnapshot(false).view(turbolinksView).visit(BASE_URL + "/");
    }
    else if (statusCode == 401) {
      // User is not logged in and was requested the logged in area, we direct
      replaceAction(BASE_URL + "/users/sign_in");
    }
  }

  private void presentNewAction(String location, Class activityClass) {
    // Start the given activity with the URL to load
    Intent intent = new Intent(this, activityClass);
    intent.putExtra(INTENT_URL, location);
    startActivity(intent);
  }

  public void replaceAction(String location) {
    this.location = location;
    TurbolinksSession.getDefault(this).activity(this).adapter(this).view(turbolinksView).visit(this.location);
  }

  private void presentAndReplaceAction(String location, Class activityClass) {
    if (this.getClass().getSimpleName().equals(activityClass.getSimpleName())) {
      this.replaceAction(location);
    } else {
      presentNewAction(location, activityClass);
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

  @Override
  public void visitCompleted() {
    // Callback for successful visits
  }

  public void clearActivities() {
    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
}
