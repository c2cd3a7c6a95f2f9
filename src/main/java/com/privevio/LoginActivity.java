/*
 * Empty SectionActivity subclass opened for /users/ paths other than /users/edit.
 */
package com.privevio;

public class LoginActivity extends SectionActivity  {

}
