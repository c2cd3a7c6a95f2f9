/*
 * Adds nothing to SectionActivity; /appointments and /app-retro-pay visits open it, or reuse it.
 */
package com.briberix;

public class HistoryActivity extends SectionActivity {
}
