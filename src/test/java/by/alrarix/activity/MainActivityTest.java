/*
 * Launches the main screen under Robolectric against the station's stub server, in Belarusian
 * unless a test chooses otherwise. launch() resolves the manifest's launcher activity, waits for
 * its news list adapter and lays out its rows so title() can read them. Tests cover the stories
 * shown and opened, the no-connection toast, the song on air following the server's file on the
 * main and another screen, and the song poller thread ending once the main screen is destroyed.
 */
package by.alrarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        LanguageSwither.language = Language.BEL;
    }

    /**
     * The cast fails unless the manifest's launcher is a MainActivity.
     */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();
        final ListView list = activity.findViewById(R.id.mainNewsList);
        Host.waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return activity;
    }

    @Test
    public void showsTheMainPageStoriesAndOpensTheTappedOne() throws Exception {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.mainNewsList);

        // The banner stays invisible on this launch.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prasBanner).getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("У метро адкрылі новую станцыю", title(list, 0));
        assertEquals("Парламент збіраецца на зімовую сесію", title(list, 1));
        assertEquals(LanguageSwither.language.mNews, text(activity, R.id.labelMainNewsButton));

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneNewsActivity.class.getName(), opened.getComponent().getClassName());
        // The second story opens OneNewsActivity with id 120, the same story as on the news
        // screen.
        assertEquals(120, opened.getIntExtra("id", -1));
    }

    @Test
    public void anEmptyMainPageShowsTheNoConnectionToast() throws Exception {
        LanguageSwither.language = Language.RUS;
        // With Russian chosen the main list is expected to load empty and the no-connection text
        // appears as a toast.
        ListView list = launch().findViewById(R.id.mainNewsList);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Language.RUS.mNoConnection, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSongOnAirFollowsTheServerOnEveryScreen() throws Exception {
        // The stub server serves the song name from this file, read relative to the working
        // directory.
        File song = new File("stubs/server/data/current.txt");
        String onAir = new String(Files.readAllBytes(song.toPath()), StandardCharsets.UTF_8);
        MainActivity main = launch();
        Host.waitFor(() -> onAir.equals(text(main, R.id.mSongName)));
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        try {
            // Changing the file changes what the server reports; the finally block puts the
            // original back for later tests.
            Files.write(song.toPath(), "Next song".getBytes(StandardCharsets.UTF_8));
            // The static field follows the server first; the contacts screen still shows the old
            // name until its own update runs.
            Host.waitFor(() -> "Next song".equals(MainActivity.mSongNameText));
            assertEquals(onAir, text(contacts, R.id.mSongName));
            // Ten seconds of main-looper time let the contacts screen copy the new name.
            shadowOf(contacts.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("Next song", text(contacts, R.id.mSongName));
        } finally {
            Files.write(song.toPath(), onAir.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void leavingTheMainScreenEndsItsSongPoller() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The poller thread sits in a private static field, reached by reflection.
        Field field = MainActivity.class.getDeclaredField("updateSongNameThread");
        field.setAccessible(true);
        Thread poller = (Thread) field.get(null);
        main.pause().stop().destroy();
        // Waits at most 5 s for the thread to end after the screen is destroyed.
        poller.join(5000);
        assertFalse(poller.isAlive());
    }

    /**
     * Reads laid-out rows, so the list must have been populated first.
     */
    static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.mainNewsTitle)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
