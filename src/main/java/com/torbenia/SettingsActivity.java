/*
 * Section screen for the /users/edit path; all behavior comes from SectionActivity.
 */
package com.torbenia;

public class SettingsActivity extends SectionActivity {

}
