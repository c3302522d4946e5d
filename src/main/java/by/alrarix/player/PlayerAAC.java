/*
 * Android service that plays one fixed AAC stream through AACPlayer, driven by PLAY and STOP
 * intents from PlayerManager. onStartCommand routes PLAY to start() only when no player exists,
 * and routes STOP to stop(). start() always stops first and then begins asynchronous playback. The
 * player and inProgress flag are static, so they are shared across service instances and read
 * through isPlayerAlive. When the decoder reports that playback has begun, the callback marks
 * PlayerManager as playing and moves the service to the foreground. A decoder exception restarts
 * playback.
 */
package by.alrarix.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import by.alrarix.R;
import by.alrarix.activity.MainActivity;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public class PlayerAAC extends Service implements PlayerCallback {

    /*****************
     VARS
     *****************/

    private static final String URL_AAC = "http://stream.example:8000/";
    /**
     * Only read and written by the static accessors below; nothing in this class acts on it.
     */
    private static boolean onPause = false;
    private Notification mNotification;
    private static AACPlayer mPlayer;
    private static boolean inProgress = false;


    /*****************
     INIT
     *****************/

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(PlayerManager.ACTION_PLAY) && mPlayer == null) {
            start();
        } else if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(PlayerManager.ACTION_STOP)) {
            stop();
        }

        // A sticky restart delivers a null intent, which falls through both branches and leaves
        // playback as it was.
        return START_STICKY;
    }

    private void start() {
        // stop() clears inProgress, so the guard that follows passes on every call from here.
        stop();
        // Blocks re-entry until playerStarted or stop clears the flag.
        if (!inProgress) {
            inProgress = true;
            mPlayer = new AACPlayer(this, 1500, 700);
            mPlayer.setPlayerCallback(this);
            mPlayer.playAsync(URL_AAC);
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
        inProgress = false;

        // Passing true also removes the ongoing notification.
        stopForeground(true);
    }

/*****************
 UTILS
 *****************/

    private void addNotification() {

        // The notification and its PendingIntent are built once per service instance and reused on
        // later starts.
        if (mNotification == null) {
            final PendingIntent mPIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, new Intent(getApplicationContext(), MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mNotification = new Notification.Builder(getApplication()).setSmallIcon(R.drawable.logo).setTicker("Demo Radio").setOngoing(true).setContentTitle("Demo Radio").setContentText("Ваше любимое радио").setContentIntent(mPIntent).build();
        }

        startForeground(1, mNotification);
    }

    public static boolean isPlayerAlive() {
        return (mPlayer != null);
    }

    public static boolean isOnPause() {
        return onPause;
    }

    public static void setOnPause(boolean pause) {
        PlayerAAC.onPause = pause;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    /*********************
     CALLBACKS
     *********************/

    @Override
    public void playerStarted() {
        inProgress = false;
        // Moves PlayerManager from PLAY to INPROGRESS, so isPlaying reports true only once audio
        // has actually begun.
        PlayerManager.setInProgress();
        addNotification();
    }

    @Override
    public void playerPCMFeedBuffer(boolean b, int i, int i1) {

    }

    @Override
    public void playerStopped(int i) {
        // Only leaves the foreground; mPlayer stays set, so isPlayerAlive keeps returning true
        // until stop() runs.
        stopForeground(true);
    }

    @Override
    public void playerException(Throwable throwable) {
        // Any decoder exception triggers a full restart: start() stops the failed player and then
        // opens the stream again.
        start();
    }

}
