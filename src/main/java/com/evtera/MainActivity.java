/*
 * Root screen that other screens clear back to and that unmatched routes open anew. After the
 * shared setup it records a launch through AppRater and supplies the options menu, while
 * onSearchAction switches the stored domain to Constant.search_url and reloads.
 */
package com.evtera;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.basecamp.turbolinks.TurbolinksSession;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends SectionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        AppRater.app_launched(this);



        try {
            // this.location was set by SectionActivity.onCreate; with custom_app true in Constant
            // the action bar stays hidden, and an unparseable location is ignored.
            URL url = new URL(this.location);

            // Show the action bar on the home page when not a custom app
            if (!Constant.custom_app && (url.getPath().equals("/") || url.getPath().equals(""))) {
                actionBar.show();
            }
        } catch (MalformedURLException e) {
        }


	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
	}

    public void onSearchAction(MenuItem item) {
        Log.i("HELLO", "SEARCH CLICK");
        BASE_URL = Constant.search_url;
        settings.edit().putString("DOMAIN", BASE_URL).apply();
        actionBar.hide();
        TurbolinksSession.getDefault(this).resetToColdBoot();
        this.replaceAction(BASE_URL + "/");
    }
}
