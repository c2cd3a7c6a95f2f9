package com.briberix;

public class Constant {

    public static final String domain = "trimly.example"; // primary domain for sites, without any protocol
    public static final String app_name = "Corner Salon"; // user-facing information, the name of the application
    public static final String search_url = ""; // optional, landing page for the default domain if custom_app is set to false

    public static final Boolean custom_app = true; // define if this is a single-client application or multi site (network app)
    public static final Integer custom_app_id = 14964; // define the app_id for this app if it's a single client application, custom_app need to be set to true

    public static final String app_url = "trimly://"; // some sites deeplink to a custom url scheme, defined here so that it can be intercepted
    public static final String browser = "Trimly Android"; // user agent string sent on every request
}
