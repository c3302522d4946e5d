/*
 * Shows one news story in a WebView, fetched by id from the site's XML news API. The id comes from
 * the launching intent or from the static widget id. A background task parses the story into
 * mNews, and initNews turns it into HTML. Audio tags become play icons and YouTube embeds become
 * thumbnails. A JavaScript bridge named "Android" lets the page call back into this activity to
 * start or stop the shared player or open a video. A header play button and a song-name label
 * follow the player state that MainActivity keeps in static fields.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.entity.News;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.parser.Parser;

import com.google.analytics.tracking.android.EasyTracker;

public class OneNewsActivity extends Activity{

    private final static String TAG = "_tag_OneNewsActivity";

    private final int SMALLEST_FONT_SIZE = 8;

    private static final String URL_CONTEXT = "http://alrarix.fm/";
    private static final String URL_ONE_NEWS = URL_CONTEXT + "dop/xmlapi/?pageType=newsPage&nid=";

    /**
     * Request code for the About screens started from the menu. A child that returns CODE_EXIT
     * makes onActivityResult pass CODE_EXIT on to this activity's own caller and finish, so the
     * exit travels up the chain.
     */
    public static final int CODE_NEWS = 555;
    public static final int CODE_EXIT = 556;

    ProgressDialog dialog = null;
    private WebView mWebView;
    private News mNews;
    /**
     * Static news id for launches that carry no extras; -1 means none is set, and onCreate then
     * finishes at once.
     */
    public static int mWidgetNewsId = -1;

    private String mPageUrl;
    private static boolean isPlaying = false;

    private final int FIRST = 0;
    private MyWebViewClient mWebViewClient;
    private JavaScriptInterface mJSI;

    private FrameLayout mHeaderLayout;
    private String mNewsId;

    private Menu mMenuNews;
    private final int mMenuNewsAboutUs = 0;
    private final int mMenuNewsAboutPras = 1;
    private final int mMenuNewsRefresh = 2;
    private final int mMenuNewsExit = 3;

    private FrameLayout mPlayBtn;
    private ImageView mGoBack;
    private TextView tFullVersionSwitcher;
    private boolean mZoomNotInit = true;
    private String mContent;
    private String currPage;

    private TextView mSongName;
    private Handler mSongNameHandler = new Handler();

    /**
     * Copies MainActivity's current song name into the label, then reposts itself after
     * UPDATE_SONG_NAME_TIME. The result is a polling chain that runs until onPause removes it.
     */
    private Runnable mGetSongNameTask = new Runnable(){
        @Override
        public void run(){
            Log.d(TAG, "mGetSongNameTask start");
            mSongName.setText(MainActivity.mSongNameText);
            mSongNameHandler.postDelayed(mGetSongNameTask, MainActivity.UPDATE_SONG_NAME_TIME);
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this); // Start site tracking
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Dropping the dialog reference here lets onPreExecute and onPageStarted create a fresh
        // dialog later, since both check for null or not showing.
        if(dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        EasyTracker.getInstance().activityStop(this); // Stop site tracking
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if(PlayerManager.isStopped())
        {
            mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
        }
        else
        {
            mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
        }
        // Removing before posting keeps a single polling chain even if one is already queued.
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
        mSongNameHandler.post(mGetSongNameTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initDrawables();
        setContentView(R.layout.onenews);

        mWebView = (WebView)findViewById(R.id.webViewForNews);
        mHeaderLayout = (FrameLayout) findViewById(R.id.oneNewsHeader);
        mPlayBtn = (FrameLayout) findViewById(R.id.mainPlay);
        mGoBack = (ImageView) findViewById(R.id.goBackBtn);
        tFullVersionSwitcher = (TextView) findViewById(R.id.fullVersionSwitcherLabel);

        initUpdateSongNameJob();

        Bundle extras = getIntent().getExtras();
        // Both branches build the request URL the same way: API URL, then the id, then the current
        // language's URL suffix. Buttons and labels are only wired when an id exists.
        if (extras != null) {
            mNewsId = extras.get("id").toString();
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            currPage = URL_ONE_NEWS + mNewsId + LanguageSwither.language.mUrlSuffix;
            new LoadWebClientTask().execute(currPage);
            initButtons();
            initLabels();
        }
        else if(mWidgetNewsId != -1)
        {
            mNewsId = String.valueOf(mWidgetNewsId);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            currPage = URL_ONE_NEWS + mWidgetNewsId + LanguageSwither.language.mUrlSuffix;
            new LoadWebClientTask().execute(currPage);
            initButtons();
            initLabels();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onPause()
    {
        // Free memory before Backgrounding your Activity
        System.gc();
        super.onPause();
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_menu, menu);
        mMenuNews = menu;
        initMenuLabels();
        return true;
    }

    /**
     * getItem takes positions, not ids, so these three titles follow the item order of the
     * inflated news menu. It does nothing until onCreateOptionsMenu has stored the menu.
     */
    private void initMenuLabels() {
        if(mMenuNews != null)
        {
            mMenuNews.getItem(mMenuNewsAboutUs).setTitle(LanguageSwither.language.mAboutUs);
            mMenuNews.getItem(mMenuNewsAboutPras).setTitle(LanguageSwither.language.mAboutPras);
            mMenuNews.getItem(mMenuNewsRefresh).setTitle(LanguageSwither.language.mRefresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.mMenuNewsAboutUs:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_US);
                startActivityForResult(intent, CODE_NEWS);
                break;
            case R.id.mMenuNewsAboutPras:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_PRAS);
                startActivityForResult(intent, CODE_NEWS);
                break;
            case R.id.mMenuNewsRefresh:
                // Refresh restarts this activity with the same id in the "id" extra, so the story
                // is fetched and rendered again from scratch.
                if(currPage != null && !currPage.equals("")) {
                    intent = new Intent(this, OneNewsActivity.class);
                    intent.putExtra("id", mNewsId);
                    finish();
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills MainActivity's shared static drawables once, from application resources, when they are
     * still null. This lets this screen be opened before MainActivity has set them.
     */
    private void initDrawables() {
        if(MainActivity.mStubDrawable == null)
        {
            Resources res = getApplicationContext().getResources();
            MainActivity.mStubDrawable = res.getDrawable(R.drawable.stub);
            MainActivity.mPodcastStopButtonDrawable = res.getDrawable(R.drawable.podcast_pause_selector);
            MainActivity.mEtherPlayDrawable = res.getDrawable(R.drawable.knop_2_selector);
            MainActivity.mEtherStopDrawable = res.getDrawable(R.drawable.knop_2_s_selector);
            MainActivity.mHeaderAlrarixDrawable = res.getDrawable(R.drawable.nazva);
            MainActivity.mHeaderPrasDrawable = res.getDrawable(R.drawable.nazva_pras);

        }
    }

    @Override
    public void onBackPressed()
    {
        // While the web view has history and is not on the site root, back does not step through
        // history. Instead it re-adds the bridge, which link navigation removes, and reloads the
        // stored story HTML from mContent.
        if(mWebView != null && mWebView.canGoBack() && !mPageUrl.equals(URL_CONTEXT))
        {
            mWebView.addJavascriptInterface(mJSI, "Android");
            mWebView.loadDataWithBaseURL("http://alrarix.fm", mContent, "text/html", "utf-8", null);
        }
        else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        switch(newConfig.orientation)
        {
            // The header is shown in portrait and hidden in landscape.
            case Configuration.ORIENTATION_PORTRAIT:
                mHeaderLayout.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mHeaderLayout.setVisibility(View.GONE);
                break;
        }
    }
    
    private void initLabels() {
        tFullVersionSwitcher.setText(Html.fromHtml(LanguageSwither.language.mWatchSite));
    }

    /**
     * The play button toggles the shared player: it stops if playing and starts the AAC stream if
     * stopped. In any other player state a click does nothing.
     */
    private void initButtons() {
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(PlayerManager.isPlaying())
                {
                    PlayerManager.stop(OneNewsActivity.this);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                }
                else if(PlayerManager.isStopped())
                {
                    PlayerManager.manage(OneNewsActivity.this, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
                    mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                }
            }
        });

        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Starts the given URL only when the player is stopped, and records it as the current URL so
     * checkUrl can match it later. It may be called from the JavaScript bridge, which runs off the
     * UI thread, so the button image is changed through runOnUiThread.
     */
    public boolean playFromUrl(final String currUrl)
    {
        boolean willPlay = false;
        if(PlayerManager.isStopped())
        {
            PlayerManager.playFromUrl(this, currUrl);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayBtn.setBackgroundDrawable(MainActivity.mStopBtnDrawable);
                }
            });
            PlayerManager.setCurrUrl(currUrl);
            willPlay = true;
        }
        return willPlay;
    }

    /**
     * The mirror of playFromUrl: it stops only when the player is playing, clears the static
     * isPlaying flag and swaps the button back on the UI thread. It returns whether it stopped
     * anything.
     */
    public boolean stopPlaying()
    {
        boolean willStop = false;
        if(PlayerManager.isPlaying())
        {
            PlayerManager.stop(this);
            isPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayBtn.setBackgroundDrawable(MainActivity.mPlayBtnDrawable);
                }
            });
            willStop = true;
        }
        return willStop;
    }

    /**
     * Compares case-insensitively against the player's current URL; the page script uses this to
     * tell if a clicked audio link is the one now playing.
     */
    public boolean checkUrl(final String currUrl)
    {
        return currUrl.equalsIgnoreCase(PlayerManager.getCurrUrl());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == CODE_EXIT){
            setResult(CODE_EXIT);
            finish();
        }
    }

	/**
	 * Fetches and parses the story off the UI thread, then renders it on the UI thread.
	 */
	public class LoadWebClientTask extends AsyncTask<String, Void, Void>
	{
        @Override
        protected void onPreExecute()
        {
            // The dialog can be cancelled, and cancelling it finishes the activity. That is the
            // way out of a slow load.
            if(dialog == null || !dialog.isShowing())
            {
                dialog = ProgressDialog.show(OneNewsActivity.this, "", LanguageSwither.language.mLoading, true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
		}

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[FIRST];
            // The parse runs on the background thread and its result is only stored in mNews.
            // initNews reads it later, in onPostExecute.
            mNews = Parser.parseOneNews(url);
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused)
        {
            // Skips rendering if the activity is already closing, for example after the dialog was
            // cancelled.
            if(!isFinishing())
            {
                initNews();
            }
        }
    }

    private void initNews()
    {
        if(mWebView != null)
        {
            WebSettings mSettings = mWebView.getSettings();
            mJSI = new JavaScriptInterface(this);
            mWebView.addJavascriptInterface(mJSI, "Android");
            mWebView.clearCache(true);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(true);
            mSettings.setBuiltInZoomControls(true);
            mSettings.setJavaScriptEnabled(true);
            String titleHtml = "<div><strong><font color=\"blue\">" + mNews.getTitle() + "</font></strong></div>";
            // An image path of "0" means the story has no image, so no image block is added.
            String imageHtml = "0".equals(mNews.getImagePath())?"":"<br/><div style=\"text-align: left;\"><p><em><span style=\"color: #676767; \"><img  src=\"" + mNews.getImagePath() + "\" /></span></em></p><br /><br /></div>";
            String extTitleHtml = "<div><strong>" + mNews.getExttitle() + "</strong></div>";
            // The page is built as title, then the author line (only when the author is non-null
            // and non-empty), then the image, the extended title and the story text. The rewriting
            // passes below then run on that whole string.
            String content = "<?xml version='1.0' encoding='UTF-8' ?><html><head><title>Example</title></head><body>" +
                    titleHtml +
                    (mNews.getAuthor() != null && !"".equals(mNews.getAuthor())? "<br><i><font color=\"blue\">" + LanguageSwither.language.mAuthor + mNews.getAuthor() + "</font></i><br/>" : "") +
                    imageHtml +
                    extTitleHtml +
                    mNews.getText();
            // Order matters here. parseForImages runs first, so every img tag then present gets
            // full width. The audio icons (40px) and video thumbnails are added afterwards and
            // keep their own sizes.
            content = parseForImages(content);
            content = parseForAudio(content);
            content = parseForVideoS(content);
            content = parseForVideoInText(content);
            content = parseForVideoInTextHttps(content);
            // playAudio in this script asks the bridge to start the URL and, on success, switches
            // the icon whose id is that URL to the stop image. Otherwise, if that URL is the one
            // playing, it stops it and restores the play image. The icon ids are set to the audio
            // URL in parseForAudio.
            content = content + "<script type=\"text/javascript\">\n" +
                    "    function playVideo(uri) {\n" +
                    "        Android.showVideo(uri);\n" +
                    "    }\n" +
                    "    function playAudio(uri) {\n" +
                    "        if(Android.playAudio(uri)) {\n" +
                    "           document.getElementById(uri).src = \"file:///android_res/drawable/" + "new_stop_fornews" + ".png\";" +
                    "        }" +
                    "        else if(Android.checkUrl(uri)) {\n" +
                    "           if(Android.stopPlaying()) {\n" +
                    "               document.getElementById(uri).src = \"file:///android_res/drawable/" + "new_play" + ".png\";" +
                    "           }" +
                    "        }" +
                    "    }\n" +
                    "</script>";
            content += "</body></html>";
            // The finished HTML is kept so onBackPressed can reload the story without fetching
            // again.
            mContent = content;
            mWebViewClient = new MyWebViewClient();
            mWebView.setWebViewClient(mWebViewClient);

            mWebView.loadDataWithBaseURL("http://alrarix.fm", content, "text/html", "utf-8", null);
        }
    }

    private String parseForImages(String content)
    {
        // Every "<img " gets an inline full-width style, and inline float-left styles are replaced
        // with a space.
        return content.replaceAll("<img ", "<img style=\"width:100%\" ").replaceAll("style=\"float:left;\"", " ");
    }

    private String parseForVideoInText(String content)
    {
        // indexOf returns -1 when nothing is found, so start becomes 6, which is the loop's stop
        // value. On a match, the +7 skips the seven characters of value=" and start sits on the
        // URL.
        int start = content.indexOf("value=\"http://www.youtube.com") + 7;
        while(start != 6)
        {
            int end = content.indexOf("\"", start);
            String tubeUri = content.substring(start, end);
            // The part before any '?' is cut after 25 characters, which is the 22-character http
            // host prefix plus three more. The remainder goes into the thumbnail URL.
            String imageUrl = "http://img.youtube.com/vi/" + tubeUri.split("\\?")[0].substring(25) + "/0.jpg";
            String videoDiv = "<div>" + LanguageSwither.language.mWatchVideo + " <br /><img src=\"" + imageUrl + "\" style=\"width:100%\" onClick=\"playVideo('" + tubeUri + "')\"/></div>";
            // The first <object ... </object> block (the +9 skips the closing tag) is replaced by
            // the thumbnail div. The search then runs again on the new content.
            content = content.substring(0, content.indexOf("<object")) + videoDiv + content.substring(content.indexOf("</object>") + 9);
            start = content.indexOf("value=\"http://www.youtube.com") + 7;
        }
        return content;
    }
    /**
     * Same as parseForVideoInText, but for https values. The cut is 26 characters because the
     * https prefix is one longer.
     */
    private String parseForVideoInTextHttps(String content)
    {
        int start = content.indexOf("value=\"https://www.youtube.com") + 7;
        while(start != 6)
        {
            int end = content.indexOf("\"", start);
            String tubeUri = content.substring(start, end);
            String imageUrl = "http://img.youtube.com/vi/" + tubeUri.split("\\?")[0].substring(26) + "/0.jpg";
            String videoDiv = "<div>" + LanguageSwither.language.mWatchVideo + " <br /><img src=\"" + imageUrl + "\" style=\"width:100%\" onClick=\"playVideo('" + tubeUri + "')\"/></div>";
            content = content.substring(0, content.indexOf("<object")) + videoDiv + content.substring(content.indexOf("</object>") + 9);
            start = content.indexOf("value=\"https://www.youtube.com") + 7;
        }
        return content;
    }

    /**
     * Adds one thumbnail div at the end of the content for each entry in the news video list that
     * has a YouTube http or https URL. The URL runs up to the next double quote. The thumbnail id
     * is the text after its last slash; for example, a URL ending in /embed/abc gives id abc.
     */
    private String parseForVideoS(String content)
    {
        for(String video : mNews.getVideos())
        {
            int start = video.indexOf("http://www.youtube.com");
            if(start == -1)
            {
                start = video.indexOf("https://www.youtube.com");
            }
            if(start != -1)
            {
                int end = video.indexOf("\"", start);
                String tubeUri = video.substring(start, end);
                String imageUrl = "http://img.youtube.com/vi/" + tubeUri.substring(tubeUri.lastIndexOf("/") + 1) + "/0.jpg";
                String videoDiv = "<div>" + LanguageSwither.language.mWatchVideo + " <br /><img src=\"" + imageUrl + "\" style=\"width:100%\" onClick=\"playVideo('" + tubeUri + "')\"/></div>";
                content = content + videoDiv;
            }
        }
        return content;
    }

    private String parseForAudio(String content)
    {
        // Same -1 sentinel as the video passes: a miss gives 15 and ends the loop. On a match,
        // start is 16 characters past the tag's start, and the text up to the next double quote is
        // taken as the audio URL.
        int start = content.indexOf("<euroaudio") + 16;
        while(start != 15)
        {
            int end = content.indexOf("\"", start);
            String audioUrl = content.substring(start, end);
            int startSize = content.indexOf("size=", start);
            int endSize = content.indexOf("\"", startSize + 6);
            // The +6 skips the text size=" so sizeStr holds just the value, which is shown
            // followed by " mb".
            String sizeStr = content.substring(startSize + 6, endSize);
            int imageWidth = 40;
            int imageHeight = 40;
            String imagediv = "<img id='" + audioUrl + "' src=\"file:///android_res/drawable/" + "new_play" + ".png\" onClick=\"playAudio('" + audioUrl + "')\" width=\"" + imageWidth + "px\" height=\"" + imageHeight + "px\" />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + sizeStr +" mb";
            // The first <euroaudio ... </euroaudio> element (the +12 skips the closing tag)
            // becomes a clickable play icon whose id is the audio URL.
            content = content.substring(0, content.indexOf("<euroaudio")) + imagediv + content.substring(content.indexOf("</euroaudio>") + 12);
            start = content.indexOf("<euroaudio") + 16;
        }
        return content;
    }

    /**
     * Sends .mp3 links to the player and loads other links inside this web view. Its state field
     * lets onPageFinished close the progress dialog only after a plain page start, not after a
     * redirect.
     */
    public class MyWebViewClient extends WebViewClient {
    	
        private final int PAGE_STARTED = 1;
        private final int PAGE_REDIRECTED = 2;

        private int webViewPreviousState;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString){

            // Returning true for every URL means the web view never navigates by itself. mp3 links
            // only start playback through playFromUrl, which does nothing if the player is already
            // busy.
            if(urlNewString.contains(".mp3"))
            {
                playFromUrl(urlNewString);
            }
            else
            {
                webViewPreviousState = PAGE_REDIRECTED;
                // A page that a link leads to is no part of the story: it gets no bridge.
                mWebView.removeJavascriptInterface("Android");
                mWebView.loadUrl(urlNewString);
            }
			return true;
    	}

        @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	super.onPageStarted(view, url, favicon);
            // The last started URL is saved for onBackPressed. A page whose URL ends with the site
            // root shows no progress dialog.
            mPageUrl = url;
            if(!url.endsWith(URL_CONTEXT) && (dialog == null || !dialog.isShowing()))
            {
                dialog = ProgressDialog.show(OneNewsActivity.this, "", LanguageSwither.language.mLoading, true, true, null);
            }
            webViewPreviousState = PAGE_STARTED;
	    }

        @Override
	    public void onPageFinished(WebView view, String url)
	    {
            // If the web view has no size yet when a page finishes, the story is rebuilt and
            // loaded again through initNews.
            if(mWebView.getHeight() == 0 || mWebView.getWidth() == 0)
            {
                initNews();
            }
            if((webViewPreviousState == PAGE_STARTED) && (mWebView != null) && (dialog != null) && (dialog.isShowing()))
            {
                dialog.dismiss();
                dialog = null;
                mWebView.zoomIn();
                mWebView.zoomOut();
            }
	    }
    }

    /**
     * Methods exposed to the page as "Android". Each casts the stored context back to
     * OneNewsActivity and hands over to the matching activity method.
     */
    public class JavaScriptInterface {
        private Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Open the video from the web page in an external viewer */
        public void showVideo(final String uri) {
            // Only non-null http or https URIs are opened, with a plain ACTION_VIEW intent; any
            // other scheme is ignored.
            if(uri == null)
            {
                return;
            }
            Uri videoUri = Uri.parse(uri);
            String scheme = videoUri.getScheme();
            if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
            {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
            startActivity(intent);
        }

        public boolean playAudio(final String uri)
        {
            boolean result = ((OneNewsActivity)mContext).playFromUrl(uri);
            if(result)
            {
                // The static isPlaying flag is only set when the player actually started the URL.
                isPlaying = true;
            }
            return result;
        }

        public boolean stopPlaying()
        {
            return ((OneNewsActivity)mContext).stopPlaying();
        }

        public boolean checkUrl(final String currUrl)
        {
            return ((OneNewsActivity)mContext).checkUrl(currUrl);
        }
    }

    /**
     * Shows the current song name at once and starts the polling chain. onResume and onPause
     * restart and stop that chain later.
     */
    private void initUpdateSongNameJob() {
        mSongName = (TextView) findViewById(R.id.mSongName);
        mSongName.setText(MainActivity.mSongNameText);
        mSongNameHandler.removeCallbacks(mGetSongNameTask);
        mSongNameHandler.post(mGetSongNameTask);
    }
}
