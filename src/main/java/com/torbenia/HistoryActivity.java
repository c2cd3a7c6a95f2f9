/*
 * Section screen for /appointments and /app-retro-pay links, with all behavior inherited.
 */
package com.torbenia;

public class HistoryActivity extends SectionActivity {

}
