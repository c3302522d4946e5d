/*
 * Shows one podcast (title, image, a play button with a seek bar) above a list of its archived
 * episodes, all played through the static PlayerManager. Each episode row's button carries its
 * audio URL as its view tag. A click starts that URL when the player is stopped, and stops it when
 * that same URL is current and playing. A single shared polling job reads
 * PlayerManager.getProgress every 5 seconds and moves the seek bar of whichever button last
 * started or was bound as current. The main play button toggles the PLAYER_AAC stream, and a
 * second handler copies MainActivity's song name into a label while the screen is resumed.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.entity.Podcast;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.lazylist.ImageLoader;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class PodcastArchiveActivity extends Activity {
    private static final String TAG = "_tag_PodcastArchiveActivity";

    private Podcast mPodcast;

    private List<Podcast> mPodcastList;

    private ListView mPodcastListView;

    private TextView mPodcastTextView;

    private TextView mPodcName;

    private TextView mPodcDate;

    private ImageView mPodcImage;

    private FrameLayout mPodcPlayBtn;

    private SeekBar mPodcSeekBar;

    private FrameLayout mPlayBtn;

    private ImageView mGoBack;

    private TextView tFullVersionSwitcher;

    private TextView mSongName;

    /**
     * Both handlers are created with the activity, so their tasks run on the thread that built it
     * and may touch views directly.
     */
    private Handler mSongNameHandler = new Handler();

    private Handler mSeekBarHandler = new Handler();

    /**
     * Shared by the header button, the row listener and getView. Each of them removes the pending
     * instance before assigning a new one, so only one polling chain reschedules itself at a time.
     */
    private Runnable mUpdateAudioProgressJob;
    
    /**
     * Reschedules itself every MainActivity.UPDATE_SONG_NAME_TIME until removed in onPause. It
     * dereferences mSongName, which is bound only in initUpdateSongNameJob.
     */
    private Runnable mGetSongNameTask = new Runnable() {
        public void run() {
            Log.d(TAG, "mGetSongNameTask start");
            mSongName.setText(MainActivity.mSongNameText);
            mSongNameHandler.postDelayed(mGetSongNameTask, MainActivity.UPDATE_SONG_NAME_TIME);
        }
    };

    private ImageLoader imageLoader; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_archive);

        mPodcastListView = (ListView) findViewById(R.id.podcListView);
        mPodcastTextView = (TextView) findViewById(R.id.podcHeaderLabel);
        mPodcName = (TextView) findViewById(R.id.podcArchName);
        mPodcDate = (TextView) findViewById(R.id.podcArchDate);
        mPodcImage = (ImageView) findViewById(R.id.podcArchImage);
        mPodcPlayBtn = (FrameLayout) findViewById(R.id.podcListenButton);
        mPodcSeekBar = (SeekBar) findViewById(R.id.podcSeekBar);
        mPlayBtn = (FrameLayout) findViewById(R.id.mainPlay);
        mGoBack = (ImageView) findViewById(R.id.goBackBtn);
        tFullVersionSwitcher = (TextView) findViewById(R.id.fullVersionSwitcherLabel);

        // A Podcast extra under EXTRA_PODCAST is required. A missing extras bundle throws here.
        mPodcast = (Podcast) getIntent().getExtras().get(PodcastActivity.EXTRA_PODCAST);
        imageLoader = new ImageLoader(this);

        // The init calls run after mPodcast is read, because initPodcast and initArchive
        // dereference it. initUpdateSongNameJob comes last and binds mSongName before posting the
        // task that uses it.
        initAllButtons();
        initLabels();
        initPodcast();
        initArchive();
        
        initUpdateSongNameJob();
    }

    private void initArchive() {
        // The archive is a list of audio URL strings, one per row, which getView stores as button
        // tags. The text view id passed to the superclass is never used, because getView inflates
        // and binds rows itself.
        PodcastArchiveAdapter adapter = new PodcastArchiveAdapter(this,
                R.layout.podcast_archive_row, R.id.podcListenButton, 
                mPodcast.getArchive());
        
        mPodcastListView.setAdapter(adapter);
        // Lets the focusable button inside each row take focus and clicks instead of the whole
        // row.
        mPodcastListView.setItemsCanFocus(true);
    }

    private void initPodcast() {
        mPodcName.setText(mPodcast.getTitle());
        imageLoader.DisplayImage(mPodcast.getImagePath(), mPodcImage);
        // The bar stays disabled until playback is started from this button, which enables it.
        mPodcSeekBar.setEnabled(false);
        
        mPodcPlayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                // Starts the podcast only from the stopped state and records its URL as current,
                // so the stop branch below and getView can recognise it. If a different URL is
                // playing, or the player is in neither state, the click does nothing.
                if (PlayerManager.isStopped()) {
                    PlayerManager.playFromUrl(PodcastArchiveActivity.this, mPodcast.getAudioPath());

                    v.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                    PlayerManager.setCurrUrl(mPodcast.getAudioPath());
                    mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                    
                    // Any earlier polling chain, from a row or from this button, is cancelled
                    // before this one replaces the shared field.
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                    mUpdateAudioProgressJob = new Runnable() {
                        public void run() {
                            final int cProgr = PlayerManager.getProgress();                    
                            mPodcSeekBar.setProgress(cProgr);                                  
                            
                            // Progress above 98 counts as finished. A poll returning 99 resets the
                            // bar to 0, disables it, shows play on both buttons and ends the
                            // chain. A poll returning 98 reschedules another check 5 seconds
                            // later.
                            if (cProgr > 98) {                    
                                mPodcSeekBar.setProgress(0);
                                mPodcSeekBar.setEnabled(false);
                                mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                                v.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                                mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                            } else {                                
                                mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 
                                        5000L);                     
                            }
                        }
                    };
                    mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 
                            5000L);
                    mPodcSeekBar.setEnabled(true); 
                    
                    mPodcSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar seekBar) {
                           
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                            
                        }

                        public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
                            // Polling calls setProgress too, which also fires this callback. The
                            // fromUser check keeps each poll from sending a seek back to the
                            // player.
                            if (fromUser) {
                                PlayerManager.setProgress(progress);
                                seekBar.setProgress(progress);
                            }
                        }
                    });
                    
                } else if (PlayerManager.isPlaying() 
                        && PlayerManager.getCurrUrl().equals(mPodcast.getAudioPath())) {
                    PlayerManager.stop(PodcastArchiveActivity.this);
                    v.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);   
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                }
                
            }
        });
    } 

    private void initAllButtons() {     
        initEtherButtonText();
        
        // A click while anything is playing stops it, including a podcast, and resets the main and
        // header buttons. Row buttons keep their drawable until their rows are bound again. A
        // click while stopped starts the PLAYER_AAC stream.
        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                if (PlayerManager.isPlaying()) {
                    PlayerManager.stop(PodcastArchiveActivity.this);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                    mPodcPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                } else if (PlayerManager.isStopped()) {
                    PlayerManager.manage(PodcastArchiveActivity.this, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                }
            }
        });
        
        mGoBack.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    
    
    /**
     * The current URL is refreshed only while the player is stopped. While something plays, the
     * URL it recorded is left untouched.
     */
    public void initEtherButtonText() {
        if (PlayerManager.isStopped()) {
            PlayerManager.refreshCurrUrl();
        }
    }
    
    private void initLabels() {
        mPodcastTextView.setText(LanguageSwither.language.mPodcast);
        // The site label text is parsed as HTML before display.
        tFullVersionSwitcher.setText(Html.fromHtml(LanguageSwither.language.mWatchSite));
    }
    
    private void initUpdateSongNameJob() {
        // new song title settings
        mSongName = (TextView) findViewById(R.id.mSongName);
        mSongName.setText(MainActivity.mSongNameText);
        // Removing before posting keeps a repeated call from starting a second self-rescheduling
        // chain.
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
        mSongNameHandler.post(mGetSongNameTask);
    }
   

    @Override
    public void onResume() {
        super.onResume();

        // PlayerManager is static, so playback may have started or stopped on another screen while
        // this one was hidden. The button is resynced on every resume.
        if (PlayerManager.isStopped()) {
            mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
            
        } else {
            mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
        }

        // onCreate has already posted the task before the first onResume. Removing it here keeps a
        // single chain running.
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
        mSongNameHandler.post(mGetSongNameTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // The song-name task is stopped while the activity is not visible. The seek bar job is not
        // removed here and keeps polling until onDestroy.
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the polling chain would keep rescheduling every 5 seconds after the
        // activity is gone.
        mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
    }

    /**
     * Cached in each row view's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        FrameLayout mButtonView;
        SeekBar     mSeekBar;
    }

    /* 
     * inner class for adapt listing
     */
    class PodcastArchiveAdapter extends ArrayAdapter<String> {

        /**
         * The same list given to the superclass. getView indexes it by position to tag each row's
         * button.
         */
        private List<String> mAdaptPodcastList;

        public PodcastArchiveAdapter(Context ctx, int rcId, int tvId,
                List<String> objects) {
            super(ctx, rcId, tvId, objects);
            mAdaptPodcastList = objects;
        }

        /**
         * One listener serves every row; the row's URL comes from the clicked button's tag set in
         * getView. Its branches mirror the header button's, except the seek bar comes from the
         * clicked row.
         */
        View.OnClickListener playListener = new View.OnClickListener() {
            
            public void onClick(final View v) {
                if (PlayerManager.isStopped()) {
                    PlayerManager.playFromUrl(PodcastArchiveActivity.this, v.getTag().toString());

                    v.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                    PlayerManager.setCurrUrl(v.getTag().toString());
                    mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                    
                    // The seek bar is looked up from the button's direct parent, so podcSeekBar
                    // must sit inside that same parent view.
                    View row = (View) v.getParent();
                    final SeekBar seekbar = (SeekBar) row.findViewById(R.id.podcSeekBar);
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                    mUpdateAudioProgressJob = new Runnable() {
                        public void run() {
                            final int cProgr = PlayerManager.getProgress();                    
                            seekbar.setProgress(cProgr);                                  
                            
                            // Same finish rule as the header job: above 98 resets this row's bar
                            // and both buttons and ends polling.
                            if (cProgr > 98) {                    
                                seekbar.setProgress(0);
                                seekbar.setEnabled(false);
                                mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                                v.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                                mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                            } else {                                
                                mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 
                                        5000L);                     
                            }
                        }
                    };
                    mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 
                            5000L);
                    seekbar.setEnabled(true);
                    
                    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar seekBar) {
                           
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                            
                        }

                        public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
                            // The fromUser check keeps the 5 second polling updates from being
                            // sent back to the player as seeks.
                            if (fromUser) {
                                PlayerManager.setProgress(progress);
                                seekBar.setProgress(progress);
                            }
                        }
                    });
                    
                } else if (PlayerManager.isPlaying()
                        && PlayerManager.getCurrUrl().equals(v.getTag().toString())){
                    PlayerManager.stop(PodcastArchiveActivity.this);
                    v.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                }
            }
        };
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.podcast_archive_row, parent, false);

                holder = new ViewHolder();
                holder.mButtonView = (FrameLayout) convertView.findViewById(R.id.podcListenButton);
                holder.mSeekBar = (SeekBar)convertView.findViewById(R.id.podcSeekBar);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled view may arrive still tagged with another
            // position's URL.
            holder.mButtonView.setTag(mAdaptPodcastList.get(position));
            holder.mButtonView.setOnClickListener(playListener);
            
            // The row whose tag equals the player's current URL shows stop and restarts polling,
            // because rows are recycled and the button state must be rebuilt on every bind. A
            // NullPointerException follows if getCurrUrl() returns null.
            if (PlayerManager.getCurrUrl().equals(holder.mButtonView.getTag().toString())) {
                holder.mButtonView.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                
                // Captured in a final local so the runnable below keeps updating this row's bar.
                final SeekBar seekbar = holder.mSeekBar;
                seekbar.setProgress(PlayerManager.getProgress());
                seekbar.setEnabled(true);
                mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                // This job has no finish check, unlike the click-started ones. It reposts every 5
                // seconds until another start, a stop or onDestroy removes it.
                mUpdateAudioProgressJob = new Runnable() {
                    public void run() {
                        final int cProgr = PlayerManager.getProgress();                    
                        seekbar.setProgress(cProgr);                                                                       
                        mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 
                                5000L);                     
                       
                    }
                };
                mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 
                        5000L);
                
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar seekBar) {
                       
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // As in the other listeners, only user drags seek the player.
                        if (fromUser) {
                            PlayerManager.setProgress(progress);
                            seekBar.setProgress(progress);
                        }
                    }
                });
            } else {
                // A recycled view may have been the playing row before, so a non-current row is
                // reset to play, zero and disabled on every bind.
                holder.mButtonView.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);   
                
                holder.mSeekBar.setProgress(0);
                holder.mSeekBar.setEnabled(false);
            }

            return convertView;
        }
    }
    
    /**
     * Paired with activityStop in onStop, so the analytics tracker sees each visible period of
     * this screen.
     */
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
