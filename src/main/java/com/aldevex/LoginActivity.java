/*
 * Section screen for /users/ paths other than /users/edit, with inherited behavior.
 */
package com.aldevex;

public class LoginActivity extends SectionActivity {

}
