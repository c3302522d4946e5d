/*
 * Shows a table of bank exchange rates for EUR, USD and RUR, with the best buy and sell value in
 * each column marked red, plus the same playback bar and song-name job as the other screens.
 * onCreate wires the buttons, then starts AsyncListLoader. On a worker thread the loader parses
 * the feed into Bank objects via Parser.parseBanks and passes them through showBestRates. Back on
 * the main thread it builds a header row and an ExchangerAdapter over the list. mBankList is
 * written in the background and read only after the task completes.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.entity.Bank;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.parser.Parser;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ExchangerActivity extends Activity {

	private static final String TAG = "_tag_ExchangerActivity";
	private List<Bank> mBankList;
	private ListView mBankListView;
	/**
	 * The current language's suffix is appended to this base address at load time, so the feed
	 * requested depends on the chosen language.
	 */
	private static final String URL_BANKS = "http://station-fm.example/dop/xmlapi/?pageType=rates";
	private TextView mPodcastTextView;
	private TextView tFullVersionSwitcher;
	
	private TextView mSongName;
	private ImageView mGoBack;
	private FrameLayout mPlayBtn; 
	
	
	/**
	 * Created on the main thread with the activity, so the song-name task updates views on their
	 * own thread.
	 */
	private Handler mSongNameHandler = new Handler();

	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.exchanger);
	        mBankListView = (ListView) findViewById(R.id.podcListView);
	        mPodcastTextView = (TextView)findViewById(R.id.podcHeaderLabel);
	        
	        mPlayBtn = (FrameLayout) findViewById(R.id.mainPlay);
		    mGoBack = (ImageView) findViewById(R.id.goBackBtn);
	        tFullVersionSwitcher = (TextView)findViewById(R.id.fullVersionSwitcherLabel);
		    
		    initAllButtons();
		    initExchangerList();
		    initLabels();
		    initUpdateSongNameJob(); 
	    }
	 
	 private void initExchangerList(){
			// Each call starts a new network load; onCreate runs it once per activity instance,
			// and the list stays empty until onPostExecute sets the adapter.
			new AsyncListLoader().execute(URL_BANKS + LanguageSwither.language.mUrlSuffix);
	 }
	 
	 private void initUpdateSongNameJob() {
			mSongName = (TextView) findViewById(R.id.mSongName);
			mSongName.setText(MainActivity.mSongNameText);
			// Clearing pending copies before posting keeps exactly one self-repeating chain alive.
			mSongNameHandler.removeCallbacks(mGetSongNameTask);
			mSongNameHandler.post(mGetSongNameTask);

		}

		/**
		 * Copies MainActivity's song name into the label and re-posts itself after
		 * MainActivity.UPDATE_SONG_NAME_TIME milliseconds, until onPause removes it.
		 */
		private Runnable mGetSongNameTask = new Runnable() {
			public void run() {
				Log.d(TAG, "mGetSongNameTask start");
				mSongName.setText(MainActivity.mSongNameText);
				mSongNameHandler.postDelayed(mGetSongNameTask, MainActivity.UPDATE_SONG_NAME_TIME);
			}	
		};
		
		private void initLabels(){
			// Both texts come from the language object current at creation; switching language
			// later does not relabel an open screen.
			mPodcastTextView.setText(LanguageSwither.language.mExchanger);
			tFullVersionSwitcher.setText(Html.fromHtml(LanguageSwither.language.mWatchSite));
		}
		
		private void initAllButtons(){
			
			initEtherButtonText();
			
			mPlayBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the playing and stopped states change anything; in any other player
					// state a click is ignored.
					if (PlayerManager.isPlaying()) {
						PlayerManager.stop(ExchangerActivity.this);
						
						//background
						mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
						
					} else if (PlayerManager.isStopped()) {			
						PlayerManager.manage(ExchangerActivity.this, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
						//background
						mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);

					}

				}
			});
			
			// Finishing returns to the previous screen; onPause then removes the song-name task.
			mGoBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					finish();
				}
			});
			
			
			
		}
		
		public void initEtherButtonText() {
			if (PlayerManager.isStopped()) {
				PlayerManager.refreshCurrUrl();
				
			}
		}
		
		 @Override
		 public void onResume() {
		        super.onResume();

		        // Resyncs the button image, because playback state is static and may have changed
		        // on another screen while this one was paused.
		        if (PlayerManager.isStopped()) {
		            mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);

		        }
		        else {
		        	mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
		        }
		        
		        // song name updater job
		        mSongNameHandler.removeCallbacks(mGetSongNameTask);
		        mSongNameHandler.post(mGetSongNameTask);
		        
		    }
		 
		   @Override
		   public void onPause() {
		        super.onPause();
		        // song name updater job
		        mSongNameHandler.removeCallbacks(mGetSongNameTask);
		 
		    }
	 
	 
	/**
	 * Finds, over all entries except the first, the highest buy and the lowest sell rate per
	 * currency, then wraps every matching value in a red font tag for Html.fromHtml. Example: EUR
	 * buy values 2950 and 2960 give eurBuy 2960, so that bank's EurB becomes "<font
	 * color='red'>2960</font>"; on a tie every bank with the value is marked. The list is changed
	 * in place and returned. Each rate string must parse as an int, or NumberFormatException stops
	 * the load; an empty or one-entry list comes back unchanged.
	 */
	public static List<Bank> showBestRates(List<Bank> bank) {

		/*************************
		 * CHECK BEST EXCHANGE'S RATE
		 *****************************/
		int eurSell = 999999;
		// Buy maxima start at 0 and sell minima at 999999, so the first compared entry replaces
		// each starting value unless its rate is 0 or larger.
		int eurBuy = 0;
		int usdSell = 999999;
		int usdBuy = 0;
		int rurSell = 999999;
		int rurBuy = 0;

		boolean barrier = true;
		// Starts at index 1, so the first entry never affects the best values.
		for (int i = 1; i < bank.size(); i++) {
			if (Integer.parseInt(bank.get(i).getEurB()) > eurBuy) {
				eurBuy = Integer.parseInt(bank.get(i).getEurB());
			}
			if (Integer.parseInt(bank.get(i).getUsdB()) > usdBuy) {
				usdBuy = Integer.parseInt(bank.get(i).getUsdB());
			}
			if (Integer.parseInt(bank.get(i).getRurB()) > rurBuy) {
				rurBuy = Integer.parseInt(bank.get(i).getRurB());
			}
			if (Integer.parseInt(bank.get(i).getEurS()) < eurSell) {
				eurSell = Integer.parseInt(bank.get(i).getEurS());
			}
			if (Integer.parseInt(bank.get(i).getUsdS()) < usdSell) {
				usdSell = Integer.parseInt(bank.get(i).getUsdS());
			}
			if (Integer.parseInt(bank.get(i).getRurS()) < rurSell) {
				rurSell = Integer.parseInt(bank.get(i).getRurS());
			}
		}

		for (Bank aBank : bank) {
			// Skips the first element so it is neither compared nor marked, matching the loop
			// above.
			if (barrier) {
				barrier = false;
				continue;
			}
			// Each field is parsed before it is wrapped and not read again here, so the inserted
			// tags do not reach parseInt; the method must therefore run only once per freshly
			// parsed list.
			if (Integer.parseInt(aBank.getEurB()) == eurBuy) {
				aBank.setEurB("<font color='red'>" + aBank.getEurB()
						+ "</font>");
			}
			if (Integer.parseInt(aBank.getEurS()) == eurSell) {
				aBank.setEurS("<font color='red'>" + aBank.getEurS()
						+ "</font>");
			}
			if (Integer.parseInt(aBank.getUsdB()) == usdBuy) {
				aBank.setUsdB("<font color='red'>" + aBank.getUsdB()
						+ "</font>");
			}
			if (Integer.parseInt(aBank.getUsdS()) == usdSell) {
				aBank.setUsdS("<font color='red'>" + aBank.getUsdS()
						+ "</font>");
			}
			if (Integer.parseInt(aBank.getRurB()) == rurBuy) {
				aBank.setRurB("<font color='red'>" + aBank.getRurB()
						+ "</font>");
			}
			if (Integer.parseInt(aBank.getRurS()) == rurSell) {
				aBank.setRurS("<font color='red'>" + aBank.getRurS()
						+ "</font>");
			}

		}

		return bank;

	}
		
	  /**
	   * Keeps its own reference to the given list and reads rows from it by position; cells go
	   * through Html.fromHtml so the tags added by showBestRates render red.
	   */
	  class ExchangerAdapter extends ArrayAdapter<Bank> {
	        private List<Bank> mAdaptBankList;

	        public ExchangerAdapter(Context context, int resource, int textViewResourceId, List<Bank> objects) {
	            super(context, resource, textViewResourceId, objects);
	            this.mAdaptBankList = objects;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {

	            ViewHolder holder;
	            // Inflates a row only when no recycled view is offered; a recycled row carries its
	            // ViewHolder in the tag, which skips the findViewById lookups.
	            if (convertView == null) {
	                convertView = getLayoutInflater().inflate(R.layout.bank_row, parent, false);
	                holder = new ViewHolder();
	               
	                holder.mBankRur = (TextView) convertView.findViewById(R.id.bankRur);
	                holder.mBankUsd = (TextView) convertView.findViewById(R.id.bankUsd);
	                holder.mBankEur = (TextView) convertView.findViewById(R.id.bankEur);
	                holder.mBankName = (TextView) convertView.findViewById(R.id.bankName);

	                convertView.setTag(holder);
	            }
	            else {
	                holder = (ViewHolder) convertView.getTag();
	            }

	            holder.mBankName.setText(this.mAdaptBankList.get(position).getName());
	            // Each cell reads buy/sell, e.g. "2960/2980", or "<font
	            // color='red'>2960</font>/2980" when the buy rate is best.
	            holder.mBankUsd.setText(Html.fromHtml(this.mAdaptBankList.get(position).getUsdB() + "/" + this.mAdaptBankList.get(position).getUsdS()));
	            holder.mBankEur.setText(Html.fromHtml(this.mAdaptBankList.get(position).getEurB() + "/" + this.mAdaptBankList.get(position).getEurS()));
	            holder.mBankRur.setText(Html.fromHtml(this.mAdaptBankList.get(position).getRurB() + "/" + this.mAdaptBankList.get(position).getRurS()));
	 
	            
	            return convertView;
	        }
	    }

	    /**
	     * Caches the four text views of one row; being static, it holds no reference to the
	     * activity.
	     */
	    static class ViewHolder {
	        TextView mBankName;
	        TextView mBankUsd;
	        TextView mBankEur;
	        TextView mBankRur;
	    }
	 
	public class AsyncListLoader extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... strings) {
			// Only the first argument is used as the feed address.
			String url = strings[0];
			// Runs off the main thread so the network parse does not block the UI; writing
			// mBankList here is fine because it is read only in onPostExecute.
			mBankList = Parser.parseBanks(url);
			mBankList = showBestRates(mBankList);

			return null;
		} 
		
		@Override
		protected void onPostExecute(Void a) {

            // Runs on the main thread after doInBackground returns, so views may be changed here.
            ExchangerAdapter adapter = new ExchangerAdapter(ExchangerActivity.this, R.layout.bank_row, R.id.bankName, mBankList);
            
            // Getting a reference to LayoutInflater for the given Context
            LayoutInflater layoutInflater = getLayoutInflater();
            // The header reuses the row layout so its columns line up with the data rows; only its
            // texts differ.
            RelativeLayout header = new RelativeLayout(ExchangerActivity.this);
            
            layoutInflater.inflate(R.layout.bank_row, header);
            
            TextView bankName = (TextView) header.findViewById(R.id.bankName);
            bankName.setText(LanguageSwither.language.mBankName);
            
            TextView bankEur = (TextView) header.findViewById(R.id.bankEur);
            // Each column caption shows the currency code in bold with a fixed second line under
            // it.
            bankEur.setText(Html.fromHtml("<b>EUR</b><br>(\u043a\u0443\u043f\u043b\u044f/\u043f\u0440\u043e\u0434\u0430\u0436)"));
            
            TextView bankRur = (TextView) header.findViewById(R.id.bankRur);
            bankRur.setText(Html.fromHtml("<b>RUR</b><br>(\u043a\u0443\u043f\u043b\u044f/\u043f\u0440\u043e\u0434\u0430\u0436)"));
            
            TextView bankUsd = (TextView) header.findViewById(R.id.bankUsd);
            bankUsd.setText(Html.fromHtml("<b>USD</b><br>(\u043a\u0443\u043f\u043b\u044f/\u043f\u0440\u043e\u0434\u0430\u0436)"));
            
            // The header is added before setAdapter; on older platform versions adding a header
            // after the adapter is set throws.
            mBankListView.addHeaderView(header);
            mBankListView.setAdapter(adapter);
            mBankListView.setItemsCanFocus(true);   
            
	  }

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
