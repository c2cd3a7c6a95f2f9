/*
 * Asks for a rating once the app has been launched often enough, counting launches in the default
 * shared preferences. app_launched increments the count. check_and_prompt_rating shows the dialog
 * when the count is at least LAUNCHES_UNTIL_PROMPT and no earlier answer has set the opt-out flag.
 */
package com.privevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class AppRater {
	static final int LAUNCHES_UNTIL_PROMPT = 3;

	private static final String LAUNCH_COUNT = "apprater_launch_count";
	private static final String DONT_SHOW_AGAIN = "apprater_dont_show_again";

	public static void app_launched(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// getInt defaults to 0, so a fresh install goes from 0 to 1 on the first call.
		prefs.edit().putInt(LAUNCH_COUNT, prefs.getInt(LAUNCH_COUNT, 0) + 1).apply();
	}

	public static void check_and_prompt_rating(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false) || prefs.getInt(LAUNCH_COUNT, 0) < LAUNCHES_UNTIL_PROMPT) {
			return;
		}

		new AlertDialog.Builder(context)
				.setTitle(Constant.app_name)
				.setMessage("If you enjoy using " + Constant.app_name + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written before startActivity so it holds even if the store
						// cannot be opened.
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				// Later: the next booking asks again
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining only sets the flag, and nothing is opened.
						prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
					}
				})
				.show();
	}
}
