/*
 * Screen that routing opens for /users/ paths; all behavior is inherited.
 */
package com.gardador;

public class LoginActivity extends SectionActivity {
}
