/*
 * Screen that routing opens for /users/edit; all behavior is inherited.
 */
package com.dorsatix;

public class SettingsActivity extends SectionActivity {
}
