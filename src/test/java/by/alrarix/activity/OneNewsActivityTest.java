/*
 * Robolectric tests for the single-story screen: each opens OneNewsActivity with an id extra and
 * reads the HTML its WebView receives through loadDataWithBaseURL. The tests then call the page's
 * "Android" JavaScript interface directly, as the page's click handlers would. They check the
 * intents it records: player-service starts, view intents for videos and the about screen.
 * Robolectric records started services without running them, so the audio cases hand the recorded
 * intent to a PlayerMP3 controller. setUp runs Host.startServer and sets English before any screen
 * is built.
 */
package by.alrarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.player.PlayerMP3;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OneNewsActivityTest {

    /**
     * The audio file of story 101: it is the img id and the playAudio argument in the page, and
     * the url extra sent to PlayerMP3.
     */
    private static final String AUDIO = "http://podcasts.example/files/metro.mp3";

    private OneNewsActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        LanguageSwither.language = Language.ENG;
    }

    /**
     * Builds the activity through onResume with the story id as an int extra, then gives
     * Host.waitFor the condition that the WebView has received HTML; the returned string is that
     * HTML, so the assertions work on the generated page and not on any rendering.
     */
    private String open(int id) throws Exception {
        activity = Robolectric.buildActivity(OneNewsActivity.class, new Intent().putExtra("id", id)).setup().get();
        final WebView page = activity.findViewById(R.id.webViewForNews);
        Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the object registered under the JavaScript name "Android", cast to the activity's
     * interface type; null means no bridge is registered, which the link test relies on.
     */
    private OneNewsActivity.JavaScriptInterface bridge() {
        return (OneNewsActivity.JavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.webViewForNews))
                .getJavascriptInterface("Android");
    }

    @Test
    public void showsTheStoryAndPlaysItsAudioThroughTheBridge() throws Exception {
        // Story 101 carries an audio file and videos; its page is checked for the title, author
        // line, short text, the play image wired to playAudio, and the file size.
        String page = open(101);
        assertTrue(page.contains("Minsk metro opens a new station</font>"));
        assertTrue(page.contains("Author: Anna Kavaleva"));
        assertTrue(page.contains("Short text of the story: Minsk metro opens a new station."));
        assertTrue(page.contains("<img id='" + AUDIO + "' src=\"file:///android_res/drawable/new_play.png\" onClick=\"playAudio('" + AUDIO + "')\""));
        assertTrue(page.contains("4.2 mb"));

        // playAudio returns true and records a start of PlayerMP3 with ACTION_PLAY_URL and the
        // file as "url"; the main play button already shows the stop drawable before any service
        // has run.
        assertTrue(bridge().playAudio(AUDIO));
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerMP3.class.getName(), sent.getComponent().getClassName());
        assertEquals(PlayerManager.ACTION_PLAY_URL, sent.getAction());
        assertEquals(AUDIO, sent.getStringExtra("url"));
        assertEquals(MainActivity.mStopBtnDrawable, activity.findViewById(R.id.mainPlay).getBackground());

        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; here the file is 60000 ms long with no preparation delay, and the recorded intent is
        // delivered with start id 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<PlayerMP3> service = Robolectric.buildService(PlayerMP3.class, sent).create().startCommand(0, 1);
        Host.waitFor(PlayerManager::isPlaying);
        // While the player runs, checkUrl reports this file as the one playing, and stopPlaying
        // records a stop intent that is delivered as start id 2; after that the manager reports
        // stopped and the button is back to play.
        assertTrue(bridge().checkUrl(AUDIO));
        assertTrue(bridge().stopPlaying());
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        assertTrue(PlayerManager.isStopped());
        assertEquals(MainActivity.mPlayBtnDrawable, activity.findViewById(R.id.mainPlay).getBackground());
    }

    @Test
    public void videosBecomeThumbnailsThatOpenOnlyWebLinks() throws Exception {
        // Videos in story 101 become thumbnail images whose click calls playVideo, and no object
        // element is left in the page; each form of video link gets its own playVideo argument.
        String page = open(101);
        assertTrue(page.contains("<img src=\"http://img.youtube.com/vi/abcDEF12345/0.jpg\" style=\"width:100%\" onClick=\"playVideo('http://www.youtube.com/v/abcDEF12345?fs=1')\"/>"));
        assertTrue(!page.contains("<object"));
        assertTrue(page.contains("<img src=\"http://img.youtube.com/vi/Qw3rTy98765/0.jpg\" style=\"width:100%\" onClick=\"playVideo('https://www.youtube.com/embed/Qw3rTy98765')\"/>"));

        // showVideo records an ACTION_VIEW activity start with the link as its data.
        bridge().showVideo("https://www.youtube.com/embed/Qw3rTy98765");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/embed/Qw3rTy98765"), video.getData());

        // Finds the third thumbnail and cuts its playVideo argument out of the page: 11 is the
        // length of "playVideo('", so the substring runs from just after the opening quote to the
        // next "')". Passing it on yields the https form with fs=1.
        int thumb = page.indexOf("<img src=\"http://img.youtube.com/vi/Zx9HttpsVid/0.jpg\"");
        assertTrue(thumb >= 0);
        bridge().showVideo(page.substring(page.indexOf("playVideo('", thumb) + 11, page.indexOf("')", thumb)));
        assertEquals(Uri.parse("https://www.youtube.com/v/Zx9HttpsVid?fs=1"), shadowOf(activity).getNextStartedActivity().getData());
        // A javascript: link makes showVideo start nothing, so the queue of started activities
        // stays empty.
        bridge().showVideo("javascript:alert(1)");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // In story 102 the thumbnail's playVideo argument carries no fs parameter.
        assertTrue(open(102).contains("<img src=\"http://img.youtube.com/vi/NoQuery1234/0.jpg\" style=\"width:100%\" onClick=\"playVideo('http://www.youtube.com/v/NoQuery1234')\"/>"));
    }

    @Test
    public void aLinkInTheStoryOpensWithoutTheBridgeAndBackBringsTheStoryWithIt() throws Exception {
        // Story 102 has an outside link; the WebViewClient is called directly, as the WebView
        // would call it on a tap.
        open(102);
        WebView view = activity.findViewById(R.id.webViewForNews);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client loads the link in the same view, and the "Android" bridge is no longer
        // registered while the outside page is shown.
        client.shouldOverrideUrlLoading(view, "http://elsewhere.example/page.html");
        assertEquals("http://elsewhere.example/page.html", shadowOf(view).getLastLoadedUrl());
        assertNull(bridge());

        // what a WebView does of its own: starts the page and keeps the story behind it
        client.onPageStarted(view, "http://elsewhere.example/page.html", null);
        // The shadow reports no back history unless told, so canGoBack is forced true; after
        // onBackPressed the bridge is registered again and the last HTML handed over is the
        // story's.
        shadowOf(view).setCanGoBack(true);
        activity.onBackPressed();
        assertNotNull(bridge());
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Parliament meets for its winter session</font>"));
    }

    @Test
    public void aStoryThatLoadsWhileTheScreenIsHiddenIsThereOnReturn() throws Exception {
        // Host.slowNetwork returns a latch that the test counts down itself; the activity is built
        // only to onStart and is stopped before the count-down, so the wait covers HTML handed to
        // the WebView while the screen is stopped.
        CountDownLatch network = Host.slowNetwork();
        ActivityController<OneNewsActivity> controller = Robolectric.buildActivity(OneNewsActivity.class, new Intent().putExtra("id", 102)).create().start();
        controller.stop();
        network.countDown();
        final WebView page = controller.get().findViewById(R.id.webViewForNews);
        Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Restarting and resuming keeps the story: its title is still in the last data given to
        // the WebView.
        controller.restart().start().resume();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Parliament meets for its winter session</font>"));
    }

    @Test
    public void anAboutItemOpensOnePageWhoseExitClosesTheArticle() throws Exception {
        // The about menu item records exactly one activity start, for AboutActivity with
        // ABOUT_PRAS in ABOUT_EXTRA; the second getNextStartedActivity returning null rules out a
        // duplicate start.
        open(102);
        shadowOf(activity).clickMenuItem(R.id.mMenuNewsAboutPras);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(AboutActivity.ABOUT_PRAS, about.getIntExtra(AboutActivity.ABOUT_EXTRA, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A CODE_EXIT result from the about screen makes the article finish and pass CODE_EXIT on
        // as its own result code.
        shadowOf(activity).receiveResult(about, AllNewsActivity.CODE_EXIT, null);
        assertTrue(activity.isFinishing());
        assertEquals(AllNewsActivity.CODE_EXIT, shadowOf(activity).getResultCode());
    }
}
