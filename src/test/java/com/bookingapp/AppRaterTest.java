/*
 * Checks the rating prompt for each brand through its real screens: opening MainActivity is
 * expected to count a launch, and opening BookedActivity to trigger the check. Preferences persist
 * between the helper calls within the test, so each step builds on the count and flag left by the
 * one before.
 */
package com.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class AppRaterTest {
    private final Brand brand;

    public AppRaterTest(String name) {
        brand = new Brand(name);
    }

    @Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Brand.all();
    }

    /** Launches the app until the prompt is due, then books: the dialog the booking shows, if any. */
    private AlertDialog launchThenBook(int launches) throws Exception {
        for (int i = 0; i < launches; i++) {
            brand.open("MainActivity", brand.home());
        }
        // Comparing dialog counts before and after the booking tells a new dialog apart from ones
        // that earlier steps left in the shown list.
        int shown = ShadowDialog.getShownDialogs().size();
        brand.open("BookedActivity", brand.home() + "/bookings/7");
        return ShadowDialog.getShownDialogs().size() == shown ? null : (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the click's handler and any posted work finish before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingAsksForARatingOnceTheAppIsLaunchedOften() throws Exception {
        Field count = brand.screen("AppRater").getDeclaredField("LAUNCHES_UNTIL_PROMPT");
        count.setAccessible(true);
        int launches = count.getInt(null);

        // With the threshold at 3, two launches bring no dialog. A third launch makes the dialog
        // appear.
        assertNull(launchThenBook(launches - 1));
        AlertDialog dialog = launchThenBook(1);
        assertEquals(brand.constant("app_name"), shadowOf(dialog).getTitle());

        press(dialog, Dialog.BUTTON_NEUTRAL);
        // After Later, a booking with no new launch asks again. Declining it keeps a further
        // launch from asking.
        press(launchThenBook(0), Dialog.BUTTON_NEGATIVE);
        assertNull(launchThenBook(1));

        AppCompatActivity activity = brand.open("MainActivity", brand.home());
        // Clearing resets both the count and the flag, including the launch just made, so the rate
        // path starts from zero.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        press(launchThenBook(launches), Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNull(launchThenBook(1));
    }
}
