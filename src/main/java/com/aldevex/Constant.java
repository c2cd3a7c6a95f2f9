/*
 * Build-time values for the section screens: single-site flag and id, domain, deep-link scheme,
 * search root and WebView user agent.
 */
package com.aldevex;

public class Constant {
    public static final Boolean custom_app = true;
    public static final Integer custom_app_id = 14967;
    public static final String app_name = "Example Barbers";
    public static final String app_url = "bookingapp://";
    public static final String domain = "bookingapp.example";
    public static final String search_url = "";
    public static final String browser = "Bookingapp Android";
}
