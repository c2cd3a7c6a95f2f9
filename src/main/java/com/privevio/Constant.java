/*
 * Compile-time settings: custom_app and custom_app_id build the base URL, domain limits accepted
 * hosts, and browser becomes the web view's user agent.
 */
package com.privevio;

public class Constant {
	
	// Website
	public static final String app_name = "Example Shop A";
	public static final String app_url = "bookingapp://";
	public static final String domain = "booking.example";
	public static final String browser = "Booking Android";

	// Search URL
	public static final String search_url = "";
	
	// Custom app
	public static final Boolean custom_app = true;
	public static final Integer custom_app_id = 14603;

}
