/*
 * Screen that routing opens for /users/edit; all behavior is inherited.
 */
package com.gardador;

public class SettingsActivity extends SectionActivity {
}
