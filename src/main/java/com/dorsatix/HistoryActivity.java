/*
 * Screen that routing opens for /appointments and retro-pay links; all behavior is inherited.
 */
package com.dorsatix;

public class HistoryActivity extends SectionActivity {
}
