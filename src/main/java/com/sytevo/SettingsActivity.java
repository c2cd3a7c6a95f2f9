/*
 * Adds nothing to SectionActivity; /users/edit visits open it, or reload it in place.
 */
package com.sytevo;

public class SettingsActivity extends SectionActivity {
}
