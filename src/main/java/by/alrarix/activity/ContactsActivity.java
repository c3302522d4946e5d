/*
 * Shows a contacts screen with icons that open the station's web and social pages or an email
 * composer, plus the playback bar used on the other screens. onCreate looks up the views and wires
 * the play/stop toggle and the back button. It then wires the contact icons, fills the localized
 * label and starts a repeating job that copies MainActivity's static song name into the on-screen
 * label. That job follows the lifecycle: onResume restarts it and onPause removes it. onStart and
 * onStop report the screen's visible period to EasyTracker.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;

import com.google.analytics.tracking.android.EasyTracker;

public class ContactsActivity extends Activity {
	
	private static final String TAG = "_tag_ContactsActivity";

	private TextView tFullVersionSwitcher;
	
	private ImageView mGoBack;
	private TextView mSongName;
	private FrameLayout mPlayBtn; 
	
	
	/**
	 * Created along with the activity on the main thread, so the song-name task it runs updates
	 * views on the thread that owns them.
	 */
	private Handler mSongNameHandler = new Handler();

	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.contacts);
        
	    mPlayBtn = (FrameLayout) findViewById(R.id.mainPlay);
	    mGoBack = (ImageView) findViewById(R.id.goBackBtn);
        tFullVersionSwitcher = (TextView)findViewById(R.id.fullVersionSwitcherLabel);
	    
	    // The view fields assigned above must already be set, because each of these init methods
	    // dereferences them.
	    initAllButtons();
	    initContactsButtons();
	    initLabels();
	    initUpdateSongNameJob();
	    
    }
	
	private void initContactsButtons(){
		
		ImageView mSite = (ImageView) findViewById(R.id.cSite);
		ImageView mEmail = (ImageView) findViewById(R.id.cEmail);
		ImageView mFb = (ImageView) findViewById(R.id.cFb);
		ImageView mVk = (ImageView) findViewById(R.id.cVk);
		ImageView mTw = (ImageView) findViewById(R.id.cTw);
		
		// One listener serves all five icons and picks the target by view id; an id not listed
		// falls through the switch and does nothing.
		View.OnClickListener contactsListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.cSite:
					String site = "http://station.example/";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site)));
					break;
				case R.id.cEmail:
					 	// EXTRA_EMAIL takes an array of addresses, as ACTION_SEND expects, and the
					 	// chooser below lets the user pick which app sends the message.
					 	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);	
					 	emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.email_url)});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
					
					startActivity(Intent.createChooser(emailIntent, "Station:"));
					break;
				case R.id.cFb:
					String siteFb = "http://www.facebook.com/example.station";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteFb)));
					break;
				case R.id.cVk:
					String siteVk = "http://vk.com/club0000000";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteVk)));
					break;
				case R.id.cTw:
					String siteTw = "https://twitter.com/example_station";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteTw)));
					break;
				}
				
			}
		};
		
		mSite.setOnClickListener(contactsListener);
		mEmail.setOnClickListener(contactsListener);
		mFb.setOnClickListener(contactsListener);
		mVk.setOnClickListener(contactsListener);
		mTw.setOnClickListener(contactsListener);
		
		
	}
	
	private void initLabels(){
		tFullVersionSwitcher.setText(Html.fromHtml(LanguageSwither.language.mWatchSite));
	}
	
	private void initAllButtons(){
		
		initEtherButtonText();
		
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles playback from the player's shared state; if the player is neither
				// playing nor stopped, a click changes nothing. The background swap reuses
				// drawables held statically by MainActivity.
				if (PlayerManager.isPlaying()) {
					PlayerManager.stop(ContactsActivity.this);
					
					//background
					mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
					
				} else if (PlayerManager.isStopped()) {			
					PlayerManager.manage(ContactsActivity.this, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
					//background
					mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);

				}

			}
		});
		
		mGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		
		
	}
	
	public void initEtherButtonText() {
		// Acts only while the player is stopped; a playing stream is left untouched.
		if (PlayerManager.isStopped()) {
			PlayerManager.refreshCurrUrl();
			
		} 
		
	}
	
	 @Override
	 public void onResume() {
	        super.onResume();

	        // Resyncs the button image on return, because PlayerManager is static and playback can
	        // change on another screen while this one is paused.
	        if (PlayerManager.isStopped()) {
	            mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);

	        }
	        else {
	        	mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
	        }
	        
	     // song name updater job
	        mSongNameHandler.removeCallbacks(mGetSongNameTask);
	        // Removing before posting keeps a single update chain: onCreate has already posted the
	        // task, and without the removal each resume would add another self-repeating copy.
	        mSongNameHandler.post(mGetSongNameTask);

	    }
	 
	 @Override
	 public void onPause() {
	        super.onPause();
	        // song name updater job
	        mSongNameHandler.removeCallbacks(mGetSongNameTask);
       
	    }
	 
		private void initUpdateSongNameJob() {
			mSongName = (TextView) findViewById(R.id.mSongName);
			// Shows the last known song name at once; the posted task then keeps it current.
			mSongName.setText(MainActivity.mSongNameText);
			mSongNameHandler.removeCallbacks(mGetSongNameTask);
			mSongNameHandler.post(mGetSongNameTask);

		}

		/**
		 * Refreshes the label and re-posts itself every MainActivity.UPDATE_SONG_NAME_TIME
		 * milliseconds, so it keeps running until removeCallbacks in onPause stops it.
		 */
		private Runnable mGetSongNameTask = new Runnable() {
			public void run() {
				Log.d(TAG, "mGetSongNameTask start");
				mSongName.setText(MainActivity.mSongNameText);
				mSongNameHandler.postDelayed(mGetSongNameTask, MainActivity.UPDATE_SONG_NAME_TIME);
			}	
		};
	    
     // Google analytics
     @Override
     public void onStart() {
 
     super.onStart();
 
     // Pairs with activityStop in onStop so the tracker records each visible period of this
     // screen.
     EasyTracker.getInstance().activityStart(this); 
 
     }
 
     @Override
     public void onStop() {
     super.onStop(); 
     EasyTracker.getInstance().activityStop(this); 
 
     }

}
