/*
 * Robolectric tests for the live stream through PlayerAAC: the main screen's play button, and a
 * stop that reaches the service before its stream plays. Recorded service intents are delivered by
 * hand to a ServiceController with rising start ids. The foreground notification, PlayerManager
 * state and PlayerAAC.isPlayerAlive show where the service stands.
 */
package by.alrarix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void thePlayButtonPlaysTheLiveStreamAndStopsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View play = activity.findViewById(R.id.mainPlay);

        // The first tap records ACTION_PLAY for PlayerAAC and switches the button to stop before
        // the service runs; the wait condition is that the service has posted a foreground
        // notification.
        play.performClick();
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerAAC.class.getName(), sent.getComponent().getClassName());
        assertEquals(PlayerManager.ACTION_PLAY, sent.getAction());
        assertEquals(MainActivity.mStopBtnDrawable, play.getBackground());
        ServiceController<PlayerAAC> service = Robolectric.buildService(PlayerAAC.class, sent).create().startCommand(0, 1);
        Host.waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        assertTrue(PlayerManager.isPlaying());
        assertTrue(PlayerAAC.isPlayerAlive());

        // The second tap records ACTION_STOP; delivered as start id 2, it leaves no live player, a
        // stopped manager and no foreground state, and the button shows play again.
        play.performClick();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerManager.ACTION_STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertFalse(PlayerAAC.isPlayerAlive());
        assertTrue(PlayerManager.isStopped());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(MainActivity.mPlayBtnDrawable, play.getBackground());
    }

    @Test
    public void aStopBeforeTheStreamStartsLeavesTheNextPlayFree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // manage records the play intent on the application itself, so it is read from there. The
        // stop arrives as start id 2 right after start id 1, and the same play intent then comes
        // again as start id 3. That replay must give a live player that reaches playing, and a
        // final stop as start id 4 ends it.
        PlayerManager.manage(app, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
        Intent play = shadowOf(app).getNextStartedService();
        ServiceController<PlayerAAC> service = Robolectric.buildService(PlayerAAC.class, play).create().startCommand(0, 1);
        service.withIntent(new Intent(app, PlayerAAC.class).setAction(PlayerManager.ACTION_STOP)).startCommand(0, 2);
        service.withIntent(play).startCommand(0, 3);
        assertTrue(PlayerAAC.isPlayerAlive());
        Host.waitFor(PlayerManager::isPlaying);
        PlayerManager.stop(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertFalse(PlayerAAC.isPlayerAlive());
    }
}
