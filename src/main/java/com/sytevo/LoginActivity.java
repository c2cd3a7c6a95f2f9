/*
 * Adds nothing to SectionActivity; /users/ paths other than /users/edit open it.
 */
package com.sytevo;

public class LoginActivity extends SectionActivity {
}
