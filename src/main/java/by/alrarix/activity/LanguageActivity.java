/*
 * Lets the user choose one of three interface languages: a click on a language image switches
 * LanguageSwither to it and then opens MainActivity. Screen visits are reported to EasyTracker in
 * onStart and onStop.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import by.alrarix.R;
import by.alrarix.util.language.LanguageSwither;

import com.google.analytics.tracking.android.EasyTracker;

public class LanguageActivity extends Activity {
	
	private ImageView mLangBel;
	private ImageView mLangRus;
	private ImageView mLangEng;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.languages);
	        
		    mLangBel = (ImageView)findViewById(R.id.langBelarussian);
		    mLangRus = (ImageView)findViewById(R.id.langRussian);
		    mLangEng = (ImageView)findViewById(R.id.langEnlish);
	        
            initButtons();
	 }
	 
	 private void initButtons(){
		 
		 // One listener serves all three images and picks the language by view id; MainActivity is
		 // started after every click, and this activity is not finished, so it stays on the back
		 // stack.
		 View.OnClickListener langClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.langRussian:
					// The switch happens before the intent below, so the language is already set
					// when MainActivity starts.
					LanguageSwither.switchLanguage(LanguageSwither.LANGUAGE_RUSSIAN, LanguageActivity.this);
					break;
				case R.id.langBelarussian:
					LanguageSwither.switchLanguage(LanguageSwither.LANGUAGE_BELARUSSIAN, LanguageActivity.this);
					break;
				case R.id.langEnlish:
					LanguageSwither.switchLanguage(LanguageSwither.LANGUAGE_ENGLISH, LanguageActivity.this);
					break;
				}
				
					Intent mainActIntent = new Intent(LanguageActivity.this, MainActivity.class);
					startActivity(mainActIntent);	
					
			}
		};
		
		mLangBel.setOnClickListener(langClickListener);
		mLangRus.setOnClickListener(langClickListener);
		mLangEng.setOnClickListener(langClickListener);
		 
		 
	 }
	 
	// Google analytics
     @Override
     public void onStart() {

     super.onStart();

     // Pairs with activityStop in onStop so the tracker records this screen's visible period.
     EasyTracker.getInstance().activityStart(this); 

     }

     @Override
     public void onStop() {
     super.onStop(); 
     EasyTracker.getInstance().activityStop(this);

     }
	 
	 

}
