/*
 * Empty SectionActivity subclass that routing opens for the /users/edit path.
 */
package com.privevio;

public class SettingsActivity extends SectionActivity {
	
}
