/*
 * Drives the news screen under Robolectric against the station's stub server in Belarusian, unless
 * a test picks another language. A helper waits for a pager page's list to reach an exact row
 * count, and the tests check the rows shown, tab colours, pages kept after swiping away, the next
 * page loaded from the last row (also after a menu refresh), a single load for a last row reached
 * twice, loads finishing while the screen is stopped, exit codes and the empty-page message.
 */
package by.alrarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.entity.News;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AllNewsActivityTest {

    /**
     * Set by each test, so the helpers read the screen that test built.
     */
    private AllNewsActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // A static the screens read, so it is reset for each test.
        LanguageSwither.language = Language.BEL;
    }

    /**
     * Waits until the fragment at the position has a view and an adapter with exactly the given
     * row count and, unless that count is 0, some laid-out rows; it fails after the 15 s limit of
     * Host.waitFor.
     */
    private ListView page(int position, int rows) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        final AllNewsListFragment page = (AllNewsListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        Host.waitFor(() -> page.getView() != null && page.getListView().getAdapter() != null
                && page.getListView().getAdapter().getCount() == rows && (rows == 0 || page.getListView().getChildCount() > 0));
        return page.getListView();
    }

    private static String row(ListView list, int position, int id) {
        // getChildAt counts laid-out rows, so the adapter position is shifted by the first visible
        // one: with row 5 first on screen, position 7 is child 2.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    private static String title(ListView list, int position) {
        // Reads the adapter rather than the views, so rows off screen can be checked too.
        return ((News) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void showsEachCategoryInItsPageAndKeepsThePagesItLeaves() throws Exception {
        activity = Robolectric.buildActivity(AllNewsActivity.class).setup().get();
        ListView news = page(0, 8);
        assertEquals("У метро адкрылі новую станцыю", row(news, 0, R.id.allNewsTitle));
        assertEquals("Кароткі тэкст навіны: У метро адкрылі новую станцыю.", row(news, 0, R.id.allNewsText));
        // The expected date is the server's millisecond time formatted in the local time zone, as
        // the row shows it.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date(1355731600000L)), row(news, 0, R.id.allNewsDate));
        View message = activity.findViewById(R.id.allnewsLoginMessage);
        Host.waitFor(() -> message.getVisibility() == View.GONE);

        TextView music = activity.findViewById(R.id.viewFlipperButtonRecords);
        music.performClick();
        ListView records = page(3, 2);
        assertEquals("Музыка: новы альбом мінскага гурта", row(records, 0, R.id.allNewsTitle));
        // The chosen tab turns orange while the others go white.
        assertEquals(Color.parseColor("#f69320"), music.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.viewFlipperButtonNews)).getCurrentTextColor());

        // a swipe to the last page and back, each ending as a settled page
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Jumps without animation to the page farthest from the first; the first page must still
        // have its rows when shown again.
        pager.setCurrentItem(4, false);
        page(4, 2);
        pager.setCurrentItem(0, false);
        assertEquals("У метро адкрылі новую станцыю", row(page(0, 8), 0, R.id.allNewsTitle));

        // The second row of the first page opens the story with id 120.
        shadowOf(news).performItemClick(1);
        assertEquals(120, shadowOf(activity).getNextStartedActivity().getIntExtra("id", -1));
    }

    @Test
    public void theLastRowLoadsTheNextPageBelowItAlsoAfterARefresh() throws Exception {
        activity = Robolectric.buildActivity(AllNewsActivity.class).setup().get();
        ListView news = page(0, 8);
        // Bringing the last of 8 rows into view adds the next page of 2 below it, making 10.
        news.setSelection(7);
        news = page(0, 10);
        assertEquals("Адключэнне святла ў трох раёнах", title(news, 6));
        assertEquals("Трамваі спазняюцца пасля навальніцы", title(news, 7));
        assertEquals("Хакейная каманда перамагла дома", title(news, 9));

        // After a refresh the list is back to 8 rows, and reaching its last row must load the next
        // page again.
        shadowOf(activity).clickMenuItem(R.id.mMenuRefresh);
        news = page(0, 8);
        news.setSelection(7);
        news = page(0, 10);
        assertEquals("Хакейная каманда перамагла дома", title(news, 9));
    }

    @Test
    public void theLastRowSeenAgainBeforeItsPageCameAsksForItOnce() throws Exception {
        activity = Robolectric.buildActivity(AllNewsActivity.class).setup().get();
        ListView news = page(0, 8);
        // a scroll to the last row, back up and down again, before the page below has come
        PullToRefreshListView pull = (PullToRefreshListView) news.getParent();
        // Calls onScroll directly: first row 1 with 7 shown of 8 reaches the last row, 0 leaves it
        // and 1 reaches it again, so the listener fires twice before the next page arrives; the
        // count must still settle at 10.
        pull.onScroll(news, 1, 7, 8);
        pull.onScroll(news, 0, 7, 8);
        pull.onScroll(news, 1, 7, 8);
        page(0, 10);
        final long until = System.currentTimeMillis() + 1000;
        // A second's wait gives a duplicate load time to show up.
        Host.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(10, news.getAdapter().getCount());
    }

    @Test
    public void pagesThatLoadWhileTheScreenIsHiddenShowOnReturn() throws Exception {
        // Holds back AsyncTask's serial loads until counted down.
        CountDownLatch network = Host.slowNetwork();
        ActivityController<AllNewsActivity> controller = Robolectric.buildActivity(AllNewsActivity.class).setup();
        activity = controller.get();
        // The screen is stopped before any load ends, then the loads are let through while it is
        // hidden.
        controller.pause().stop();
        network.countDown();
        final long until = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > until);
        controller.restart().start().resume();
        assertEquals("У метро адкрылі новую станцыю", title(page(0, 8), 0));
    }

    @Test
    public void exitClosesThisScreenAndTheMainScreenThatOpenedIt() throws Exception {
        activity = Robolectric.buildActivity(AllNewsActivity.class).setup().get();
        // The exit item finishes the screen with CODE_EXIT as its result.
        shadowOf(activity).clickMenuItem(R.id.mMenuExit);
        assertTrue(activity.isFinishing());
        assertEquals(AllNewsActivity.CODE_EXIT, shadowOf(activity).getResultCode());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.newsButton).performClick();
        // The main screen that opened the news screen finishes too when handed CODE_EXIT.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), AllNewsActivity.CODE_EXIT, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEmptyPageShowsTheNoConnectionText() throws Exception {
        // With Russian chosen the first page is expected to load with no rows.
        LanguageSwither.language = Language.RUS;
        activity = Robolectric.buildActivity(AllNewsActivity.class).setup().get();
        page(0, 0);
        TextView message = activity.findViewById(R.id.allnewsLoginMessage);
        Host.waitFor(() -> Language.RUS.mNoConnection.equals(message.getText().toString()));
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
