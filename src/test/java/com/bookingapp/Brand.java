package com.bookingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.basecamp.turbolinks.TurbolinksSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** One brand's own classes, reached by name, so that each test runs for all eight. */
final class Brand {
    final String name;

    Brand(String name) {
        this.name = name;
    }

    static List<Object[]> all() {
        List<Object[]> brands = new ArrayList<>();
        for (String name : new String[] {"aldevex", "briberix", "dorsatix", "evtera", "gardador", "privevio", "sytevo", "torbenia"}) {
            brands.add(new Object[] {name});
        }
        return brands;
    }

    @SuppressWarnings("unchecked")
    Class<? extends AppCompatActivity> screen(String simpleName) throws ClassNotFoundException {
        return (Class<? extends AppCompatActivity>) Class.forName("com." + name + "." + simpleName);
    }

    Object constant(String field) throws ReflectiveOperationException {
        return Class.forName("com." + name + ".Constant").getField(field).get(null);
    }

    int id(String field) throws ReflectiveOperationException {
        return Class.forName("com." + name + ".R$id").getField(field).getInt(null);
    }

    String home() throws ReflectiveOperationException {
        return "https://app-" + constant("custom_app_id") + "." + constant("domain");
    }

    ActivityController<? extends AppCompatActivity> start(String simpleName, Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(screen(simpleName), intent).setup();
    }

    /** A screen started as the app starts it: with the page it is to show. */
    AppCompatActivity open(String simpleName, String page) throws ClassNotFoundException {
        return start(simpleName, new Intent().putExtra("intentUrl", page)).get();
    }

    static WebView webView() {
        return TurbolinksSession.getDefault(RuntimeEnvironment.getApplication()).getWebView();
    }

    /** The screen the activity started last (of those not yet looked at), and the page it hands on. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + next.getStringExtra("intentUrl");
    }
}
