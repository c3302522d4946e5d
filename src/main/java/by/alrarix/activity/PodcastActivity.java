/*
 * Shows a podcast list loaded from a feed URL and lets the user play each podcast's audio or open
 * its archive, while a main button starts or stops a separate AAC stream. onCreate starts a
 * background task that parses the feed into mPodcastList; its onPostExecute hands that list to
 * PodcastAdapter, which builds each row. Playback state is held statically in PlayerManager: rows
 * compare their audio path with PlayerManager.getCurrUrl() to decide whether they show stop or
 * play. A single mUpdateAudioProgressJob, shared by all rows and rebuilt whenever a playing row is
 * bound or started, polls the progress every 5 s into one SeekBar. A second repeating job copies
 * MainActivity's song name into the header.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.SeekBar;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.entity.Podcast;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.lazylist.ImageLoader;
import by.alrarix.util.parser.Parser;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class PodcastActivity extends Activity {

    /**
     * Intent extra key under which a tapped Podcast is passed to PodcastArchiveActivity.
     */
    public static final String EXTRA_PODCAST = "podcast";

    private static final String TAG = "_tag_PodcastActivity";
    /**
     * Feed address; the current language's mUrlSuffix is appended before loading.
     */
    private static final String URL_PODCAST = "http://podcasts.example/dop/xmlapi/?pageType=podcastList";

    private ListView mPodcastListView;
    private TextView mPodcastTextView;
    private FrameLayout mPlayBtn;
    private ImageView mGoBack;
    private TextView tFullVersionSwitcher;

    private TextView mSongName;
    /**
     * Runs mGetSongNameTask on the UI thread; onPause stops it and onResume restarts it.
     */
    private Handler mSongNameHandler = new Handler();

    /**
     * Drives mUpdateAudioProgressJob; only the most recently assigned job is removed by
     * removeCallbacks, so every reassignment removes the old one first.
     */
    private Handler mSeekBarHandler = new Handler();
    private Runnable mUpdateAudioProgressJob;

    /**
     * Written by the loader's background thread and read only in onPostExecute on the UI thread.
     */
    private List<Podcast> mPodcastList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast);

        mPodcastListView = (ListView) findViewById(R.id.podcListView);
        mPodcastTextView = (TextView) findViewById(R.id.podcHeaderLabel);
        mPlayBtn = (FrameLayout) findViewById(R.id.mainPlay);
        mGoBack = (ImageView) findViewById(R.id.goBackBtn);
        tFullVersionSwitcher = (TextView) findViewById(R.id.fullVersionSwitcherLabel);

        // Buttons are wired before the list loads, so the main play button works while the feed is
        // still being fetched.
        initAllButtons();
        initPodcastList();
        initLabels();
        initUpdateSongNameJob();
    }

    private void initLabels() {
        mPodcastTextView.setText(LanguageSwither.language.mPodcast);
        tFullVersionSwitcher.setText(Html.fromHtml(LanguageSwither.language.mWatchSite));
    }

    private void initPodcastList() {
        // The language suffix is part of the URL, so the feed is requested in the current
        // language.
        new AsyncListLoader().execute(URL_PODCAST + LanguageSwither.language.mUrlSuffix);
    }

    private void initAllButtons() {

        initEtherButtonText();

        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // While anything is playing, the main button acts as stop for whatever is playing,
                // not just the stream it started.
                if (PlayerManager.isPlaying()) {
                    PlayerManager.stop(PodcastActivity.this);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                    // The playing row, if any, goes back to play with its bar at rest.
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                    PlayerManager.refreshCurrUrl();
                    mPodcastListView.invalidateViews();
                } else {
                    // Starting is allowed only from the stopped state; in any other non-playing
                    // state the tap does nothing.
                    if (PlayerManager.isStopped()) {
                        // The stop drawable is set right away, without waiting for playback to
                        // begin.
                        PlayerManager.manage(PodcastActivity.this, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
                        mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                    }
                }

            }
        });

        mGoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PodcastActivity.this.finish();
            }
        });
    }

    /**
     * Refreshes PlayerManager's current URL only when nothing is playing, so a playing podcast
     * keeps its row highlighted when the screen opens.
     */
    public void initEtherButtonText() {
        if (PlayerManager.isStopped()) {
            PlayerManager.refreshCurrUrl();
        }
    }

    /**
     * Called from onCreate and again from onResume, so the view is looked up and shown at once
     * before polling starts.
     */
    private void initUpdateSongNameJob() {
        mSongName = (TextView) findViewById(R.id.mSongName);
        mSongName.setText(MainActivity.mSongNameText);

        // Removing first keeps a single chain: onCreate followed by onResume would otherwise post
        // the task twice.
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
        mSongNameHandler.post(mGetSongNameTask);
    }

    private Runnable mGetSongNameTask = new Runnable() {

        public void run() {
            Log.d(TAG, "mGetSongNameTask start");

            mSongName.setText(MainActivity.mSongNameText);
            // Reschedules itself every 10 s to copy the song name kept in MainActivity. onPause
            // removes it, and onResume posts it again.
            mSongNameHandler.postDelayed(mGetSongNameTask, MainActivity.UPDATE_SONG_NAME_TIME); // каждые 10 сек
        }
    };


    /**
     * Parses the feed off the UI thread, then builds the adapter on the UI thread; the URL is the
     * first argument to execute.
     */
    public class AsyncListLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];

            mPodcastList = Parser.parsePodcasts(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            PodcastAdapter adapter = new PodcastAdapter(PodcastActivity.this,
                    R.layout.podcast_row, R.id.podcTitle, mPodcastList);
            mPodcastListView.setAdapter(adapter);
            // Lets focusable children of each row, such as the listen button and seek bar, take
            // focus instead of the whole row.
            mPodcastListView.setItemsCanFocus(true);

        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView mImageView;
        TextView mTitleView;
        TextView mTextView;
        FrameLayout mButtonView;
        SeekBar mSeekBar;
    }

    /**
     * Keeps its own reference to the list because getView reads items by position to fill views
     * and build the archive intent.
     */
    class PodcastAdapter extends ArrayAdapter<Podcast> {

        private List<Podcast> mAdaptPodcastList;

        public PodcastAdapter(Context context, int resource, int textViewResourceId,
                              List<Podcast> objects) {
            super(context, resource, textViewResourceId, objects);
            mAdaptPodcastList = objects;

            imageLoader = new ImageLoader(context);
        }

        private ImageLoader imageLoader;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.podcast_row, parent, false);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) row
                        .findViewById(R.id.podcImage);
                holder.mTitleView = (TextView) row
                        .findViewById(R.id.podcTitle);
                holder.mTextView = (TextView) row
                        .findViewById(R.id.podcText);
                holder.mButtonView = (FrameLayout) row
                        .findViewById(R.id.podcListenButton);
                holder.mSeekBar = (SeekBar) row.findViewById(R.id.podcSeekBar);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }


            // Each listener captures this row's position, so image, title and text all open the
            // archive for the podcast shown now.
            View.OnClickListener podcastClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(PodcastActivity.this, PodcastArchiveActivity.class);
                    intent.putExtra(EXTRA_PODCAST, mAdaptPodcastList.get(position));
                    startActivity(intent);
                }
            };

            holder.mImageView.setOnClickListener(podcastClickListener);
            holder.mTitleView.setOnClickListener(podcastClickListener);
            holder.mTextView.setOnClickListener(podcastClickListener);

            holder.mTextView.setText(Html.fromHtml(mAdaptPodcastList.get(position).getText()));
            holder.mTitleView.setText(mAdaptPodcastList.get(position).getTitle());
            imageLoader.DisplayImage(mAdaptPodcastList.get(position).getImagePath(), holder.mImageView);

            // The audio path stored as the button's tag is what playListener plays and what the
            // current-URL comparison below uses.
            holder.mButtonView.setTag(mAdaptPodcastList.get(position).getAudioPath());
            holder.mButtonView.setOnClickListener(playListener);

            // Only the row whose audio path equals PlayerManager's current URL shows stop and gets
            // a live progress job; every other row takes the else branch and resets.
            if (PlayerManager.getCurrUrl().equals(holder.mButtonView.getTag().toString())) {
                holder.mButtonView.setBackgroundDrawable(MainActivity.mStopBtnDrawable);

                final SeekBar seekBar = holder.mSeekBar;
                seekBar.setProgress(PlayerManager.getProgress());
                // Binding the playing row again, for example after scrolling, replaces the job so
                // that only this row's current SeekBar is updated.
                mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                mUpdateAudioProgressJob = new Runnable() {

                    @Override
                    public void run() {
                        seekBar.setProgress(PlayerManager.getProgress());
                        // This job reposts every 5000 ms without any end-of-audio check, until it
                        // is removed.
                        mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 5000);
                    }
                };
                mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 5000);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress,
                                                  boolean fromUser) {

                        // Calls from the polling job have fromUser false, so only drags by the
                        // user seek the player.
                        if (fromUser) {
                            PlayerManager.setProgress(progress);
                            seekBar.setProgress(progress);
                        }
                    }
                });

            } else {
                // Resets a row that is not playing so a recycled view does not keep a stop icon,
                // progress or seek listener from another podcast.
                holder.mButtonView.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                holder.mSeekBar.setProgress(0);
                holder.mSeekBar.setOnSeekBarChangeListener(null);
            }

            return row;
        }

        /**
         * One listener is shared by all rows; it learns which podcast was tapped from the clicked
         * view's tag.
         */
        View.OnClickListener playListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // A podcast starts only from the stopped state; while another one plays, tapping a
                // different row changes nothing.
                if (PlayerManager.isStopped()) {
                    PlayerManager.playFromUrl(PodcastActivity.this, view.getTag()
                            .toString());
                    view.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                    // Recording the URL lets getView highlight this row when rows are rebound
                    // later.
                    PlayerManager.setCurrUrl(view.getTag().toString());
                    mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);

                    // Finds the SeekBar through the button's parent, so the button and the bar
                    // must sit in the same parent layout of the row.
                    final SeekBar seekBar = (SeekBar) ((View) view.getParent())
                            .findViewById(R.id.podcSeekBar);
                    mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                    mUpdateAudioProgressJob = new Runnable() {

                        @Override
                        public void run() {
                            int progr = PlayerManager.getProgress();
                            seekBar.setProgress(progr);

                            // Treats progress above 98 as the end: 99 resets the bar and both
                            // buttons and stops polling, while 98 keeps polling another 5 s.
                            if (progr > 98) {
                                seekBar.setProgress(0);
                                mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                                view.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                                mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                            } else {
                                mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 5000);
                            }
                        }
                    };
                    mSeekBarHandler.postDelayed(mUpdateAudioProgressJob, 5000);

                    // The bar is enabled here, when this row's playback begins.
                    seekBar.setEnabled(true);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar bar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar bar) {
                        }

                        @Override
                        public void onProgressChanged(
                                SeekBar bar,
                                int progress, boolean fromUser) {

                            if (fromUser) {
                                PlayerManager.setProgress(progress);
                                seekBar.setProgress(progress);
                            }
                        }
                    });

                } else {

                    // Stops only when the tapped row is the one playing; a tap on any other row
                    // while playing has no effect.
                    if (PlayerManager.isPlaying()) {
                        if (PlayerManager.getCurrUrl().equals(
                                view.getTag().toString())) {

                            PlayerManager.stop(PodcastActivity.this);
                            view.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                            mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                            mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
                        }
                    }
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        if (PlayerManager.isStopped()) {
            mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
        } else {
            mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
        }
        initUpdateSongNameJob();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the song-name job stops here; the progress job keeps running until onDestroy or the
        // end of the audio.
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress job reposts itself while its podcast plays; it ends with the screen.
        mSeekBarHandler.removeCallbacks(mUpdateAudioProgressJob);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
