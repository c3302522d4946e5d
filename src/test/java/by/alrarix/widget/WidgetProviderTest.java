/*
 * Robolectric tests for the home-screen news widget in Belarusian: paging through stories with
 * arrow broadcasts, opening one in OneNewsActivity, and switching the live radio on and off. setUp
 * creates one widget on the shadow AppWidgetManager and waits until its news text is filled. Each
 * test then reads TextViews from the view the shadow keeps for that widget. State in
 * WidgetProvider statics is set directly, because those statics outlive a single test in the same
 * JVM.
 */
package by.alrarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.activity.OneNewsActivity;
import by.alrarix.entity.News;
import by.alrarix.player.PlayerAAC;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private ShadowAppWidgetManager manager;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        LanguageSwither.language = Language.BEL;
        // a new process: the widget starts at its first story
        java.lang.reflect.Field currNews = WidgetProvider.class.getDeclaredField("currNews");
        currNews.setAccessible(true);
        currNews.setInt(null, 0);
        manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // as on a home screen, a full update puts up views made anew from its RemoteViews
        manager.setAlwaysRecreateViewsDuringUpdate(true);
        // createWidget runs the provider's update for the new widget id, and Host.waitFor is given
        // the condition that the news text is no longer empty.
        widgetId = manager.createWidget(WidgetProvider.class, R.layout.widget);
        Host.waitFor(() -> !text(R.id.widgetNewsText).isEmpty());
    }

    /**
     * The view is looked up by id in the widget's current view each time, because every full
     * update replaces that view.
     */
    private String text(int id) {
        return ((TextView) manager.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    /**
     * The broadcast that the launcher sends for an arrow or the radio button. The app builds their
     * three PendingIntents from one Intent whose action it changes in between; Android keeps three,
     * Robolectric only the last, so the host's part is done here.
     */
    private void press(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), WidgetProvider.class).setAction(action));
        // sendBroadcast only queues delivery; idling the main looper runs the provider's onReceive
        // before the test reads the widget.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    @Test
    public void showsTheNewsPagesThroughThemOpensOneAndPlaysTheRadio() throws Exception {
        assertEquals("У метро адкрылі новую станцыю", text(R.id.widgetNewsText));
        assertEquals(Language.BEL.mListenEtherWidget, text(R.id.widgetListenEther));
        // Right, right, left ends on the second story.
        press("MOVE_RIGHT");
        press("MOVE_RIGHT");
        press("MOVE_LEFT");
        assertEquals("Парламент збіраецца на зімовую сесію", text(R.id.widgetNewsText));

        // Tapping the news text records a start of OneNewsActivity, and the article built from it
        // shows that same second story. Its refresh menu item records a new start with "120" as a
        // string id, the second story's id after 119 for the first.
        manager.getViewFor(widgetId).findViewById(R.id.widgetNewsText).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneNewsActivity.class.getName(), opened.getComponent().getClassName());
        OneNewsActivity article = Robolectric.buildActivity(OneNewsActivity.class, opened).setup().get();
        final WebView page = article.findViewById(R.id.webViewForNews);
        Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Парламент збіраецца на зімовую сесію"));
        shadowOf(article).clickMenuItem(R.id.mMenuNewsRefresh);
        assertEquals("120", shadowOf(article).getNextStartedActivity().getStringExtra("id"));

        // The radio press records ACTION_PLAY and changes the label to the stop text at once; the
        // wait condition is PlayerAAC's foreground notification. The second press records a stop,
        // and its delivery as start id 2 leaves the manager stopped and the label back at listen.
        press("RADIO");
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerManager.ACTION_PLAY, play.getAction());
        assertEquals(Language.BEL.mStopEtherWidget, text(R.id.widgetListenEther));
        ServiceController<PlayerAAC> radio = Robolectric.buildService(PlayerAAC.class, play).create().startCommand(0, 1);
        Host.waitFor(() -> shadowOf(radio.get()).getLastForegroundNotification() != null);
        press("RADIO");
        radio.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(PlayerManager.isStopped());
        assertEquals(Language.BEL.mListenEtherWidget, text(R.id.widgetListenEther));
    }

    @Test
    public void pagingWrapsAroundAtBothEnds() {
        // Left from the first story wraps to the last. With eight stories whose ids run from 119
        // the last is 126, and OneNewsActivity.mWidgetNewsId follows the shown story. Right from
        // there wraps back to the first.
        press("MOVE_LEFT");
        assertEquals("Трамваі спазняюцца пасля навальніцы", text(R.id.widgetNewsText));
        assertEquals(126, OneNewsActivity.mWidgetNewsId);
        press("MOVE_RIGHT");
        assertEquals("У метро адкрылі новую станцыю", text(R.id.widgetNewsText));
    }

    @Test
    public void theArrowsWaitForAListAndAShorterListStartsAtItsFirstStory() throws Exception {
        // a new process, where no update has yet filled the list
        WidgetProvider.mNewsList = null;
        // With no list, both arrow presses must be handled without an exception failing the test.
        press("MOVE_RIGHT");
        press("MOVE_LEFT");

        // the last of twelve stories, then an update that brings eight
        WidgetProvider.mNewsList = new ArrayList<News>(Collections.nCopies(12, new News()));
        press("MOVE_LEFT");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), WidgetProvider.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        Host.waitFor(() -> "У метро адкрылі новую станцыю".equals(text(R.id.widgetNewsText)));
        assertEquals(119, OneNewsActivity.mWidgetNewsId);
    }
}
