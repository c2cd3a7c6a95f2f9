/*
 * Screen that routing opens for /users/ paths; all behavior is inherited.
 */
package com.dorsatix;

public class LoginActivity extends SectionActivity {
}
