/*
 * Empty subclass; its distinct class name lets presentAndReplaceAction reuse or open it.
 */
package com.evtera;

public class HistoryActivity extends SectionActivity {

}
