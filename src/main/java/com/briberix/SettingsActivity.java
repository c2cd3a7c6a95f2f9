/*
 * Adds nothing to SectionActivity; /users/edit visits open it, or reload it in place.
 */
package com.briberix;

public class SettingsActivity extends SectionActivity {
}
