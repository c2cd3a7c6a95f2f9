package com.sytevo;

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
      URL url = new URL(location);
      // should we show the action bar for network app
      if(!Constant.custom_app && (url.getPath().equals("/") || url.getPath().equals(""))){
        actionBar.show();
      }
    } catch (MalformedURLException e) {
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  public void onSearchAction(MenuItem mi) {
      Log.i("HELLO", "SEARCH CLICK");
      this.BASE_URL = Constant.search_url;
      settings.edit().putString("DOMAIN", this.BASE_URL).apply();
      actionBar.hide();
      TurbolinksSession.getDefault(this).resetToColdBoot();
      replaceAction(this.BASE_URL + "/");
  }
}
