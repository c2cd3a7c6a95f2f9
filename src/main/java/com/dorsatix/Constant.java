/*
 * Fixed build values that SectionActivity uses to build and to recognize the site.
 */
package com.dorsatix;

public class Constant {
    public static final String app_name = "Corner Cuts";

    public static final String app_url = "barberbook://";
    public static final String domain = "barberbook.example";
    public static final Boolean custom_app = true;
    public static final String search_url = "";

    /**
     * Numeric id placed into the custom site's host name.
     */
    public static final Integer custom_app_id = 14956;

    public static final String browser = "Barberbook Android";
}
