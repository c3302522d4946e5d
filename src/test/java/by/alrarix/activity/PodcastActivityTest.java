/*
 * Robolectric tests for the podcast list and archive screens and how they drive the MP3 player
 * service. Tests tap row buttons, take the service intent the screen recorded and run it through a
 * PlayerMP3 controller with rising start ids, because Robolectric records service starts without
 * executing them. ShadowMediaPlayer supplies the players: each source must be registered with
 * media info or an exception before use, and a create listener collects every MediaPlayer so its
 * final state can be checked. Other cases check that screens follow the on-air song and playback
 * progress on the main looper, and leave nothing scheduled once they are gone.
 */
package by.alrarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.entity.Podcast;
import by.alrarix.player.PlayerMP3;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PodcastActivityTest {

    /**
     * Prefix of the file URLs that rows send to the player.
     */
    private static final String FILES = "http://podcasts.example/files/";

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        LanguageSwither.language = Language.ENG;
    }

    /**
     * Gives Host.waitFor the condition that the list has an adapter, then populateItems makes the
     * shadow create the rows as children, since Robolectric lays out no views and getChildAt would
     * otherwise find none.
     */
    private static ListView list(android.app.Activity activity) throws Exception {
        final ListView list = activity.findViewById(R.id.podcListView);
        Host.waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    /** What the system does with a recorded start of PlayerMP3: the service runs it, and its player plays the file. */
    private static ServiceController<PlayerMP3> play(Intent sent, int durationMs) throws Exception {
        // Fails at once if the screen sent anything but a play-by-URL request to PlayerMP3.
        // MediaInfo gets the given duration and no preparation delay, start id 1 marks the first
        // delivery, and the method returns after Host.waitFor is given PlayerManager::isPlaying.
        assertEquals(PlayerMP3.class.getName(), sent.getComponent().getClassName());
        assertEquals(PlayerManager.ACTION_PLAY_URL, sent.getAction());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ServiceController<PlayerMP3> service = Robolectric.buildService(PlayerMP3.class, sent).create().startCommand(0, 1);
        Host.waitFor(PlayerManager::isPlaying);
        return service;
    }

    @Test
    public void aRowPlaysItsFileUntilItsSecondTap() throws Exception {
        // Every MediaPlayer created during the test is kept, so the file's player can be checked
        // at the end.
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        ListView list = list(activity);
        // The served list has two podcasts; row 0 shows the first one's title and text.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Morning show", ((TextView) list.getChildAt(0).findViewById(R.id.podcTitle)).getText().toString());
        assertEquals("The morning show with news and music.", ((TextView) list.getChildAt(0).findViewById(R.id.podcText)).getText().toString());

        list.getChildAt(0).findViewById(R.id.podcListenButton).performClick();
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals(FILES + "morning.mp3", sent.getStringExtra("url"));
        ServiceController<PlayerMP3> service = play(sent, 100000);
        // While the file plays, the row's button and the main play button both show the stop
        // drawable.
        assertEquals(MainActivity.mStopBtnDrawable, list.getChildAt(0).findViewById(R.id.podcListenButton).getBackground());
        assertEquals(MainActivity.mStopBtnDrawable, activity.findViewById(R.id.mainPlay).getBackground());

        // A tap on another row while row 0 plays sends nothing; getNextStartedService returns null
        // when no start was recorded.
        list.getChildAt(1).findViewById(R.id.podcListenButton).performClick();
        assertNull(shadowOf(activity).getNextStartedService());

        // A second tap on the playing row records ACTION_STOP; once it is delivered as start id 2
        // the manager is stopped, the main button shows play, and the first player is in END, the
        // state a released MediaPlayer reaches.
        list.getChildAt(0).findViewById(R.id.podcListenButton).performClick();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerManager.ACTION_STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(PlayerManager.isStopped());
        assertEquals(MainActivity.mPlayBtnDrawable, activity.findViewById(R.id.mainPlay).getBackground());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aFileThatFailsFreesThePlayerAndAnErrorInPlayGivesWayToTheLiveStream() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        ListView list = list(activity);
        // The IOException registered for the second row's file makes that player fail when its
        // source is set; the manager is stopped straight after start id 1, and whatever the
        // activity recorded next is delivered as start id 2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FILES + "chart.mp3"), new IOException("no such file"));
        list.getChildAt(1).findViewById(R.id.podcListenButton).performClick();
        ServiceController<PlayerMP3> service = Robolectric.buildService(PlayerMP3.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(PlayerManager.isStopped());
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);

        // The live stream is registered before the error below because, after a server-died error
        // on the file, the newest player is set to that stream while the file's player ends in
        // END.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.example:8100/"), new ShadowMediaPlayer.MediaInfo(100000, 0));
        list.getChildAt(0).findViewById(R.id.podcListenButton).performClick();
        ServiceController<PlayerMP3> playing = play(shadowOf(activity).getNextStartedService(), 100000);
        MediaPlayer file = players.get(players.size() - 1);
        shadowOf(file).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        Host.waitFor(PlayerMP3::isPlayerAlive);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(file).getState());
        assertEquals(DataSource.toDataSource("http://stream.example:8100/"), shadowOf(players.get(players.size() - 1)).getDataSource());

        // A fresh service, started with a bare ACTION_PLAY intent and no component, plays the live
        // stream; PlayerManager.stop records a stop that, delivered as start id 2, leaves no live
        // player.
        playing.destroy();
        ServiceController<PlayerMP3> live = Robolectric.buildService(PlayerMP3.class, new Intent(PlayerManager.ACTION_PLAY)).create().startCommand(0, 1);
        Host.waitFor(PlayerMP3::isPlayerAlive);
        PlayerManager.stop(activity);
        live.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        assertFalse(PlayerMP3.isPlayerAlive());
    }

    @Test
    public void theArchiveListsThePodcastsFilesAndEachRowPlaysItsOwn() throws Exception {
        PodcastActivity podcasts = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        // Tapping the title of row 1, not its button, records a start of PodcastArchiveActivity;
        // the screen built from that intent shows the podcast's name in its header.
        list(podcasts).getChildAt(1).findViewById(R.id.podcTitle).performClick();
        Intent opened = shadowOf(podcasts).getNextStartedActivity();
        assertEquals(PodcastArchiveActivity.class.getName(), opened.getComponent().getClassName());

        PodcastArchiveActivity archive = Robolectric.buildActivity(PodcastArchiveActivity.class, opened).setup().get();
        assertEquals("Rock chart", ((TextView) archive.findViewById(R.id.podcArchName)).getText().toString());
        ListView list = list(archive);
        // The second podcast's archive holds three files; row 2 sends the third, and a second tap
        // on it stops playback.
        assertEquals(3, list.getAdapter().getCount());

        list.getChildAt(2).findViewById(R.id.podcListenButton).performClick();
        Intent sent = shadowOf(archive).getNextStartedService();
        assertEquals(FILES + "chart-3.mp3", sent.getStringExtra("url"));
        ServiceController<PlayerMP3> service = play(sent, 100000);
        list.getChildAt(2).findViewById(R.id.podcListenButton).performClick();
        service.withIntent(shadowOf(archive).getNextStartedService()).startCommand(0, 2);
        assertTrue(PlayerManager.isStopped());
    }

    @Test
    public void theSongOnAirIsFollowedAgainAfterAnotherScreenWasOnTop() throws Exception {
        // Pausing and resuming stands for another screen covering this one. The static on-air name
        // is changed and ten seconds of main-looper time are run so that scheduled work fires. The
        // old name is put back before asserting, so later tests do not see the changed value.
        ActivityController<PodcastActivity> controller = Robolectric.buildActivity(PodcastActivity.class).setup();
        controller.pause().resume();
        String onAir = MainActivity.mSongNameText;
        MainActivity.mSongNameText = "Another song";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MainActivity.mSongNameText = onAir;
        assertEquals("Another song", ((TextView) controller.get().findViewById(R.id.mSongName)).getText().toString());
    }

    @Test
    public void screensLeftWhileTheirPodcastPlaysStopFollowingIt() throws Exception {
        ActivityController<PodcastActivity> podcasts = Robolectric.buildActivity(PodcastActivity.class).setup();
        // Row 0 starts the morning file; the archive screen is then opened for a hand-built
        // podcast whose only archive entry is that same file, so both screens show the running
        // player.
        list(podcasts.get()).getChildAt(0).findViewById(R.id.podcListenButton).performClick();
        ServiceController<PlayerMP3> service = play(shadowOf(podcasts.get()).getNextStartedService(), 100000);
        Podcast podcast = new Podcast();
        podcast.refresh();
        podcast.getArchive().add(FILES + "morning.mp3");
        ActivityController<PodcastArchiveActivity> archive = Robolectric.buildActivity(PodcastArchiveActivity.class,
                new Intent().putExtra(PodcastActivity.EXTRA_PODCAST, podcast)).setup();
        list(archive.get());
        // Both screens are taken to onDestroy before the player is stopped, and the stop is taken
        // from the application context because no activity is left to record it.
        archive.pause().stop().destroy();
        podcasts.pause().stop().destroy();
        PlayerManager.stop(RuntimeEnvironment.getApplication());
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        // After ten more seconds of main-looper time, getNextScheduledTaskTime returning
        // Duration.ZERO means no task is left queued on the main looper, so nothing the destroyed
        // screens scheduled keeps repeating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void theBarFollowsTheFileAndADragSeeksIt() throws Exception {
        // A podcast with its own audio path is opened directly, so the screen's own
        // podcListenButton and podcSeekBar are used without any list lookup.
        Podcast podcast = new Podcast();
        podcast.refresh();
        podcast.setTitle("Morning show");
        podcast.setAudioPath(FILES + "morning.mp3");
        PodcastArchiveActivity archive = Robolectric.buildActivity(PodcastArchiveActivity.class,
                new Intent().putExtra(PodcastActivity.EXTRA_PODCAST, podcast)).setup().get();
        SeekBar bar = archive.findViewById(R.id.podcSeekBar);

        archive.findViewById(R.id.podcListenButton).performClick();
        // The file is 200000 ms long; after 100 s of main-looper time the bar must read 45 to 50,
        // matching 100 of 200 seconds as a percentage, with room for the last update to lag.
        ServiceController<PlayerMP3> service = play(shadowOf(archive).getNextStartedService(), 200000);
        shadowOf(archive.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue("bar at " + bar.getProgress(), bar.getProgress() >= 45 && bar.getProgress() <= 50);

        // A drag by the user to 20 seeks the player: 20 percent of 200 s is 40 s, and 5 more
        // seconds of playback give 45 s, or 22.5 percent, within the accepted 20 to 23.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
        shadowOf(archive.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("progress at " + PlayerManager.getProgress(), PlayerManager.getProgress() >= 20 && PlayerManager.getProgress() <= 23);

        // A second tap on the same button records the stop, delivered as start id 2.
        archive.findViewById(R.id.podcListenButton).performClick();
        service.withIntent(shadowOf(archive).getNextStartedService()).startCommand(0, 2);
        assertTrue(PlayerManager.isStopped());
    }
}
