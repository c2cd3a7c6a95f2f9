/*
 * Empty SectionActivity subclass opened for /users/ paths other than /users/edit.
 */
package com.evtera;

public class LoginActivity extends SectionActivity  {

}
