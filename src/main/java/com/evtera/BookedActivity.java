/*
 * SectionActivity screen that, once the shared setup has run, calls
 * AppRater.check_and_prompt_rating.
 */
package com.evtera;

import android.os.Bundle;

public class BookedActivity extends SectionActivity {
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
      AppRater.check_and_prompt_rating(this);
        
	}
	
	

}
