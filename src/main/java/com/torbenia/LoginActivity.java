/*
 * Section screen for /users/ paths other than /users/edit, with inherited behavior.
 */
package com.torbenia;

public class LoginActivity extends SectionActivity {

}
