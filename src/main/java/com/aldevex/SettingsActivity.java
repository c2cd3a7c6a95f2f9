/*
 * Section screen for the /users/edit path; all behavior comes from SectionActivity.
 */
package com.aldevex;

public class SettingsActivity extends SectionActivity {

}
