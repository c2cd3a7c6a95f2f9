/*
 * Empty SectionActivity subclass that routing opens for the /users/edit path.
 */
package com.evtera;

public class SettingsActivity extends SectionActivity {
	
}
