/*
 * Main screen: a list of main news loaded in the background, texts taken from
 * LanguageSwither.language, a play/stop button that drives PlayerManager, and the current song
 * name. onCreate binds the views, then shows the banner and hides it after two seconds, wires the
 * buttons, starts AsyncListLoader, applies the texts, loads shared drawables, fetches the song
 * name once and starts the song-name refresh. One static background thread polls the song URL into
 * the static mSongNameText, while a main-thread Handler copies that text into the view every 10
 * seconds between onResume and onPause. The loader task and the row click listener share the news
 * list through mNewsList.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.alrarix.R;
import by.alrarix.entity.News;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.lazylist.ImageLoader;
import by.alrarix.util.parser.Parser;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

    private static final String TAG = "_tag_" + MainActivity.class.getSimpleName();
    /**
     * Interval in milliseconds, 10000 ms = 10 s, used both as the polling thread's sleep and as
     * the Handler's repost delay.
     */
    public static final int UPDATE_SONG_NAME_TIME = 10000;

    /**
     * Base URL only; initNewsList appends the current language's mUrlSuffix before loading.
     */
    private static String URL_MAIN_NEWS = "http://station.example/dop/xmlapi/?pageType=mainPage";
    /**
     * Read by both the polling thread and initSongNameFirstTime.
     */
    public static String URL_CURRENT_SONG = "http://station.example/current.txt";

    private ListView mNewsListView;
    private List<News> mNewsList;
    private TextView mCurrDateTextView;
    private FrameLayout mEtherButton;
    private RelativeLayout mPrasBannerLayout;
    private FrameLayout mFullVersionButton;

    private TextView mSongName;

    private FrameLayout tWatchFullVersion1;
    private FrameLayout tWatchFullVersion2;
    private TextView tWatchFullVersionLabel1;
    private TextView tWatchFullVersionLabel2;
    private TextView tFullVersionSwitcher;
    private TextView tMainNews;
    private TextView tEther;
    private TextView tAllNews;
    private TextView tPodcasts;
    private FrameLayout mPlayBtn;
    private Menu mMenu;
    /**
     * Menu positions passed to Menu.getItem(index), so they must match the order of items in
     * R.menu.main_menu, not their ids.
     */
    private final int FIRST = 0;
    private final int mMenuRefresh = FIRST;
    private final int mMenuAboutPras = 1;
    private final int mMenuAboutUs = 2;
    private final int mMenuContacts = 3;
    private final int mMenuLanguage = 4;
    private final int mMenuExit = 5;
    /**
     * Formats today's date as day.month.year for mCurrDateTextView.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Static, so these drawables are loaded once by initDrawables and shared by every instance of
     * this activity.
     */
    public static Drawable mPlayBtnDrawable;
    public static Drawable mStopBtnDrawable;
    public static Drawable mPodcastStopButtonDrawable;

    public static Drawable mEtherPlayDrawable;
    public static Drawable mEtherStopDrawable;
    public static Drawable mHeaderAlrarixDrawable;
    public static Drawable mHeaderPrasDrawable;
    public static Drawable mStubDrawable;
    /**
     * Progress dialog created by AsyncListLoader.onPreExecute and dismissed either in
     * onPostExecute or in onStop.
     */
    ProgressDialog dialog = null;

    /**
     * Static so that one polling thread exists per process; initUpdateSongNameJob starts it only
     * while this field is null, and onDestroy ends the thread and clears it.
     */
    private static Thread updateSongNameThread;

    /**
     * Handler that periodically shows the current song name
     */
    private Handler mSongNameHandler = new Handler();
    /**
     * Posted to the main thread by HideBanner, because views may only be changed there.
     */
    private Runnable hideBannerUi = new Runnable() {
        @Override
        public void run() {
            mPrasBannerLayout.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Loops forever on updateSongNameThread: each pass builds a new client, stores the response
     * body in mSongNameText, then sleeps one interval. An IOException also leads to a sleep, so
     * failed fetches are retried at the same 10-second pace. An interrupt, from onDestroy, ends the
     * loop.
     */
    private Runnable mUpdateSongNameTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    Log.d(TAG, "UPDATING song name from second thread!!! start");

                    HttpClient httpclient = new DefaultHttpClient();

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    HttpGet httpGet = new HttpGet(URL_CURRENT_SONG);
                    // BasicResponseHandler returns the body as a String and throws an IOException
                    // subclass for non-2xx statuses, which the outer catch handles.
                    mSongNameText = httpclient.execute(httpGet, responseHandler);

                    try {
                        Thread.sleep(UPDATE_SONG_NAME_TIME);
                    } catch (InterruptedException e) {
                        return;
                    }

                    Log.d(TAG, "UPDATING song name from second thread!!! end");
                } catch (IOException e) {
                    Log.e("Can't get the song name", e.getMessage());
                    try {
                        Thread.sleep(UPDATE_SONG_NAME_TIME);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }

            }
        }
    };
    /**
     * Runs on the main thread and reposts itself, forming a 10-second display loop. It only shows
     * what the polling thread last stored, so the view can lag one interval behind a fetch.
     */
    private Runnable mGetSongNameTask = new Runnable() {
        public void run() {
            Log.d(TAG, "mGetSongNameTask start");
            mSongName.setText(mSongNameText);
            //used to control mSongNameText updates (periodic)
            mSongNameHandler.postDelayed(mGetSongNameTask, UPDATE_SONG_NAME_TIME);
        }
    };
    /**
     * Written by the polling thread and by initSongNameFirstTime, read by mGetSongNameTask; it
     * starts empty, so the view is blank until the first successful fetch.
     */
    public static String mSongNameText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The init calls below dereference the view fields, so every findViewById must run before
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mNewsListView = (ListView) findViewById(R.id.mainNewsList);
        mEtherButton = (FrameLayout) findViewById(R.id.etherButton);
        mCurrDateTextView = (TextView) findViewById(R.id.currDate);

        tFullVersionSwitcher = (TextView) findViewById(R.id.fullVersionSwitcherLabel);
        mFullVersionButton = (FrameLayout) findViewById(R.id.fullVersionSwitcher);
        tWatchFullVersion1 = (FrameLayout) findViewById(R.id.siteButtonFull);
        tWatchFullVersion2 = (FrameLayout) findViewById(R.id.siteButtonMobile);
        tWatchFullVersionLabel1 = (TextView) findViewById(R.id.siteButtonFullLabel);
        tWatchFullVersionLabel2 = (TextView) findViewById(R.id.siteButtonMobileLabel);

        tMainNews = (TextView) findViewById(R.id.labelMainNewsLabel);
        tEther = (TextView) findViewById(R.id.labelMainEtherButton);
        tAllNews = (TextView) findViewById(R.id.labelMainNewsButton);
        tPodcasts = (TextView) findViewById(R.id.labelMainPodcastButton);

        mPlayBtn = (FrameLayout) findViewById(R.id.mainPlay);

        mPrasBannerLayout = (RelativeLayout) findViewById(R.id.prasBanner);

        mSongName = (TextView) findViewById(R.id.mSongName);

        initPrasBanner();
        initAllButtons();
        initNewsList();
        initLabels();
        initDrawables();
        initSongNameFirstTime();
        initUpdateSongNameJob();
    }

    /**
     * One fetch on a thread of its own, off the main thread, so a name appears before the display
     * loop's next pass; on IOException the previous text stays in place.
     */
    private void initSongNameFirstTime() {
        new Thread(new Runnable() {
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                HttpGet httpGet = new HttpGet(URL_CURRENT_SONG);
                try {
                    mSongNameText = httpclient.execute(httpGet, responseHandler);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mSongName.setText(mSongNameText);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * While the banner is visible, AsyncListLoader.onPreExecute shows no progress dialog;
     * HideBanner hides the banner about 2 seconds later.
     */
    private void initPrasBanner() {
        mPrasBannerLayout.setVisibility(View.VISIBLE);

        new HideBanner().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting dialog to null lets the next onPreExecute create a new dialog instead of reusing
        // a dismissed one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Kept so initMenuLabels can retitle items by position.
        mMenu = menu;
        initMenuLabels();
        return true;
    }

    private void initMenuLabels() {
        if (mMenu != null) {
            mMenu.getItem(mMenuAboutUs).setTitle(LanguageSwither.language.mAboutUs);
            mMenu.getItem(mMenuAboutPras).setTitle(LanguageSwither.language.mAboutPras);
            mMenu.getItem(mMenuRefresh).setTitle(LanguageSwither.language.mRefresh);
            mMenu.getItem(mMenuExit).setTitle(LanguageSwither.language.mExit);
            mMenu.getItem(mMenuLanguage).setTitle(LanguageSwither.language.mLanguage);
            mMenu.getItem(mMenuContacts).setTitle(LanguageSwither.language.mContacts);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mMenuRefresh:

                // Only acts after a load has set both the list and the adapter. Clearing the list
                // the adapter wraps and notifying it empties the view at once; initNewsList then
                // replaces mNewsList and sets a fresh adapter.
                if ((mNewsList != null) && (mNewsListView.getAdapter() != null)) {
                    mNewsList.clear();
                    ((ArrayAdapter) mNewsListView.getAdapter()).notifyDataSetChanged();
                    initNewsList();
                }
                break;
            case R.id.mMenuAboutPras:
                Intent prasIntent = new Intent(this, AboutActivity.class);
                prasIntent.putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_PRAS);
                startActivity(prasIntent);
                break;
            case R.id.mMenuAboutUs:
                Intent usIntent = new Intent(this, AboutActivity.class);
                usIntent.putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_US);
                startActivity(usIntent);
                break;
            case R.id.mMenuContacts:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
            case R.id.mMenuLang:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.mMenuExit:
                finish();
                break;
        }
        // Every item, handled or not, still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void initDrawables() {
        // mStubDrawable serves as the loaded-once flag; because the fields are static, later
        // activity instances skip this block.
        if (mStubDrawable == null) {
            Resources res = this.getApplicationContext().getResources();
            mStubDrawable = res.getDrawable(R.drawable.stub);
            mEtherPlayDrawable = res.getDrawable(R.drawable.knop_2_selector);
            mEtherStopDrawable = res.getDrawable(R.drawable.knop_2_s_selector);
            mHeaderAlrarixDrawable = res.getDrawable(R.drawable.nazva);
            mHeaderPrasDrawable = res.getDrawable(R.drawable.nazva_pras);
            mPlayBtnDrawable = res.getDrawable(R.drawable.new_play);
            mStopBtnDrawable = res.getDrawable(R.drawable.new_stop);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback may have changed while the activity was hidden, so the button image is synced
        // with PlayerManager on every resume.
        if (PlayerManager.isStopped()) {
            mPlayBtn.setBackgroundDrawable(mPlayBtnDrawable);
        } else {
            mPlayBtn.setBackgroundDrawable(mStopBtnDrawable);
        }

        //start handler as activity become visible
        initUpdateSongNameJob();
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop handler when activity not visible
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poller holds this activity, so it ends with it; the next onCreate or onResume starts
        // a new one.
        if (updateSongNameThread != null) {
            updateSongNameThread.interrupt();
            updateSongNameThread = null;
        }
    }

    private void initLabels() {
        // Same state sync as onResume, applied during onCreate.
        if (PlayerManager.isStopped()) {
            mPlayBtn.setBackgroundDrawable(mPlayBtnDrawable);
        } else {
            mPlayBtn.setBackgroundDrawable(mStopBtnDrawable);
        }
        tFullVersionSwitcher.setText(Html.fromHtml(LanguageSwither.language.mWatchSite));
        tWatchFullVersionLabel1.setText(LanguageSwither.language.mWatchFullVersion1);
        tWatchFullVersionLabel2.setText(LanguageSwither.language.mWatchFullVersion2);
        tEther.setText(LanguageSwither.language.mEther);
        tMainNews.setText(LanguageSwither.language.mMainNews);
        tAllNews.setText(LanguageSwither.language.mNews);
        tPodcasts.setText(LanguageSwither.language.mPodcast);
        // The date is formatted only when labels are set, so it does not change while the activity
        // stays open.
        String currDate = sdf.format(new Date());
        mCurrDateTextView.setText(currDate);
    }

    private void initAllButtons() {

        // One listener shared by all buttons, dispatching on the clicked view's id; an id with no
        // case does nothing.
        View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.siteButtonFull:
                        Intent intentBrowserFull = new Intent(Intent.ACTION_VIEW, Uri.parse("http://broadcast.example"));
                        startActivity(intentBrowserFull);
                        break;
                    case R.id.siteButtonMobile:
                        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.station.example"));
                        startActivity(intentBrowser);
                        break;
                    case R.id.newsButton:
                        Intent intentAllNews = new Intent(MainActivity.this, AllNewsActivity.class);
                        // onActivityResult does not check the request code and reacts only to the
                        // result code.
                        startActivityForResult(intentAllNews, AllNewsActivity.CODE_NEWS);
                        break;
                    case R.id.etherButton:
                        Intent intentEther = new Intent(MainActivity.this, ExchangerActivity.class);
                        startActivity(intentEther);
                        break;
                    case R.id.mainPlay:
                        // Playing leads to stop, stopped leads to start; if PlayerManager reports
                        // neither state, the click changes nothing.
                        if (PlayerManager.isPlaying()) {
                            PlayerManager.stop(MainActivity.this);
                            mPlayBtn.setBackgroundDrawable(mPlayBtnDrawable);
                        } else if (PlayerManager.isStopped()) {
                            PlayerManager.manage(MainActivity.this, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
                            mPlayBtn.setBackgroundDrawable(mStopBtnDrawable);
                        }
                        break;
                    case R.id.podcastButton:
                        Intent intentPodcast = new Intent(MainActivity.this, PodcastActivity.class);
                        startActivity(intentPodcast);
                        break;
                }
            }
        };

        findViewById(R.id.newsButton).setOnClickListener(mButtonsOnClickListener);
        findViewById(R.id.podcastButton).setOnClickListener(mButtonsOnClickListener);
        findViewById(R.id.etherButton).setOnClickListener(mButtonsOnClickListener);
        mPlayBtn.setOnClickListener(mButtonsOnClickListener);
        mFullVersionButton.setOnClickListener(mButtonsOnClickListener);
        mEtherButton.setOnClickListener(mButtonsOnClickListener);
        tWatchFullVersion1.setOnClickListener(mButtonsOnClickListener);
        tWatchFullVersion2.setOnClickListener(mButtonsOnClickListener);
    }

    private void initNewsList() {
        // The request URL is the base main-page URL followed by the language suffix, so each
        // language loads its own feed.
        new AsyncListLoader().execute(URL_MAIN_NEWS + LanguageSwither.language.mUrlSuffix);
    }

    private void initUpdateSongNameJob() {
        //initial start of handler
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
        // Removing first keeps a single repost chain: onCreate and then onResume both call this
        // method, and without the removal two chains would each update every 10 seconds.
        mSongNameHandler.post(mGetSongNameTask);

        // The poller is started only once per process, unlike the Handler chain, which restarts on
        // every resume.
        if (updateSongNameThread == null) {
            updateSongNameThread = new Thread(mUpdateSongNameTask);
            updateSongNameThread.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A CODE_EXIT result from any started activity closes this screen too.
        if (resultCode == AllNewsActivity.CODE_EXIT)
            finish();
    }

    public class AsyncListLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // No dialog while the banner covers the screen, and no second dialog if one is already
            // showing. Cancelling the dialog finishes the activity.
            if (mPrasBannerLayout.getVisibility() != View.VISIBLE) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = ProgressDialog.show(MainActivity.this, "", LanguageSwither.language.mLoading, true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            // Runs off the main thread and replaces mNewsList with a new list instead of filling
            // the old one.
            mNewsList = Parser.parseMainNews(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            // The adapter wraps the same list object, so clearing mNewsList on refresh also
            // empties the adapter.
            MainNewsAdapter adapter = new MainNewsAdapter(MainActivity.this, R.layout.main_news_row, R.id.mainNewsTitle, mNewsList);
            mNewsListView.setAdapter(adapter);

            mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(MainActivity.this, OneNewsActivity.class);
                    // The position indexes mNewsList, which matches the adapter's order because both
                    // hold the same list.
                    intent.putExtra("id", mNewsList.get(position).getId());
                    startActivity(intent);

                }
            });
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
                dialog = null;
            }

            //check if internet connection exists or not
            if (mNewsList.size() == 0) {
                // The no-connection message is shown centered for the long duration.
                Toast noConnectionToast = Toast.makeText(MainActivity.this, LanguageSwither.language.mNoConnection, Toast.LENGTH_LONG);
                noConnectionToast.setGravity(Gravity.CENTER, 0, 0);
                noConnectionToast.show();
            }
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView mImageView;
        TextView mTextView;
    }

    class MainNewsAdapter extends ArrayAdapter<News> {

        private ImageLoader imageLoader;
        /**
         * Holds the list passed to the constructor, shadowing the activity's field of the same
         * name.
         */
        private List<News> mNewsList;

        public MainNewsAdapter(Context context, int resource, int textViewResourceId, List<News> objects) {
            super(context, resource, textViewResourceId, objects);
            mNewsList = objects;
            imageLoader = new ImageLoader(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Android passes null when no recycled row is available, so a new row is inflated and
            // its holder attached; otherwise the recycled row's holder is reused.
            if (convertView == null) {

                view = getLayoutInflater().inflate(R.layout.main_news_row, viewGroup, false);

                holder = new ViewHolder();
                holder.mImageView = (ImageView) view.findViewById(R.id.mainNewsImage);
                holder.mTextView = (TextView) view.findViewById(R.id.mainNewsTitle);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.mTextView.setText(mNewsList.get(position).getTitle());
            // ImageLoader fills the row's image view from the item's image path.
            imageLoader.DisplayImage(mNewsList.get(position).getImagePath(), holder.mImageView);

            return view;
        }
    }

    /**
     * Hides the banner on a background thread: sleeps 2000 ms, then posts hideBannerUi to the main
     * thread, and also hides it if the sleep throws.
     */
    private class HideBanner extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... parm) {

            try {
                Thread.sleep(2000);
                runOnUiThread(hideBannerUi);
            } catch (Exception ex) {
                Log.e("BEDA", "Error sleeping", ex);
                runOnUiThread(hideBannerUi);
            }
            return null;
        }
    }
}
