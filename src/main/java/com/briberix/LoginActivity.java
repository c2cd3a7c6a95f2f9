/*
 * Adds nothing to SectionActivity; /users/ paths other than /users/edit open it.
 */
package com.briberix;

public class LoginActivity extends SectionActivity {
}
