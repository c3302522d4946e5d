/*
 * Android service that plays either a fixed MP3 stream or a caller-supplied URL with MediaPlayer,
 * and reports progress as a percentage. PlayerManager sends PLAY, PLAY_URL or STOP intents.
 * onStartCommand prepares a new player asynchronously; onPrepared starts it, enters the foreground
 * and schedules mUpdateTimeTask; STOP or completion tears it down. The player, progress and
 * inProgress are static, so PlayerManager reads progress and seeks through static methods without
 * binding. inProgress stays true from a play request until onPrepared or a failed setup, and STOP
 * intents are ignored during that window.
 */
package by.alrarix.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import by.alrarix.R;
import by.alrarix.activity.MainActivity;

import java.io.IOException;

public class PlayerMP3 extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /*****************
     VARS
     *****************/

    private static final String URL = "http://stream.example:8100/";
    private static MediaPlayer mPlayer;
    /**
     * Last computed position as a whole percent of the track. Only mUpdateTimeTask updates it, and
     * only when fromUrl is set; otherwise it is reset to 0.
     */
    private static int progress = 0;
    private static boolean inProgress = false;
    /**
     * Set only after a PLAY_URL request and cleared by STOP; gates progress tracking in
     * mUpdateTimeTask.
     */
    private boolean fromUrl = false;
    public Handler updateSeekBarHandler = new Handler(); // Handler to update the SeekBar

    /*****************
     INIT
     *****************/

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers no intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }

        if (intent.getAction().equals(PlayerManager.ACTION_PLAY)) {
            // A PLAY is ignored while a player exists or one is still preparing.
            if (mPlayer == null && !inProgress) {
                inProgress = true;
                initPlayer();
            }
        } else if (intent.getAction().equals(PlayerManager.ACTION_PLAY_URL)) {
            // A URL request does not check for an existing player; initPlayer releases the old one.
            inProgress = true;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The value is the space-escaped URL that PlayerManager.playFromUrl put under the
                // "url" key.
                initPlayer(extras.get("url").toString());
                fromUrl = true;
            }
        } else if (intent.getAction().equals(PlayerManager.ACTION_STOP)) {
            // Teardown runs only while inProgress is clear; a STOP that arrives during preparation
            // is dropped.
            if(!inProgress) {
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    // Resets PlayerManager's stored URL along with the player.
                    PlayerManager.refreshCurrUrl();
                    mPlayer = null;
                    progress = 0;
                }
                // Removes any pending progress update so the task does not run after the player is
                // gone.
                updateSeekBarHandler.removeCallbacks(mUpdateTimeTask);
                fromUrl = false;
                inProgress = false;
                stopForeground(true);
            }
        }

        return START_STICKY;
    }

    /**
     * Prepares the fixed stream. prepareAsync returns at once, and onPrepared or onError follows
     * later through the listeners set here.
     */
    public void initPlayer() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(URL);
            mPlayer.setOnPreparedListener(this);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("MediaPlayer err: ", e.getMessage());
            // The player that could not take the source is dropped and the state returns to STOP.
            mPlayer.release();
            mPlayer = null;
            inProgress = false;
            onCompletion(null);
        }
    }

    /**
     * Works like initPlayer() but for the given url, and it does not set the audio stream type.
     */
    public void initPlayer(String url) {
        try {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(url);
            mPlayer.setOnPreparedListener(this);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("MediaPlayer err: ", e.getMessage());
            // The player that could not take the source is dropped and the state returns to STOP.
            mPlayer.release();
            mPlayer = null;
            inProgress = false;
            // Through PlayerManager.stop, a STOP intent comes back to this service. Because
            // inProgress is now false, that STOP is processed.
            onCompletion(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback can start only after preparation completes, so it starts here; the completion
        // listener is also attached only now.
        mp.start();
        mp.setOnCompletionListener(this);
        PlayerManager.setInProgress();

        PendingIntent mPIntent = PendingIntent.getActivity(getApplicationContext(),
                0, new Intent(getApplicationContext(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification mNotification = new Notification.Builder(getApplication()).setSmallIcon(R.drawable.logo).setTicker("Demo Radio").setOngoing(true).setContentTitle("Demo Radio").setContentText("Ваше любимое радио").setContentIntent(mPIntent).build();

        startForeground(1, mNotification);

        // The first progress update runs 2 seconds after start, and the task then reschedules
        // itself.
        updateSeekBarHandler.postDelayed(mUpdateTimeTask, 2000);
        // Clearing the flag re-enables STOP handling, and it lets the next PLAY through once this
        // player is gone.
        inProgress = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any error rebuilds the player on the fixed stream, even if a URL was playing. Returning
        // true marks the error as handled, so MediaPlayer does not call onCompletion.
        initPlayer();
        return true;
    }

    public static boolean isPlayerAlive() {
        // Unlike PlayerAAC, alive here means actually playing, not merely created.
        return (mPlayer != null && mPlayer.isPlaying());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateSeekBarHandler.removeCallbacks(mUpdateTimeTask);
        // Everything is released only when a player exists; otherwise inProgress and the
        // foreground state are left untouched.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            inProgress = false;
            stopForeground(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Clears the URL and then asks PlayerManager to stop. PlayerManager sends a STOP intent
        // back only if its state is not already STOP.
        PlayerManager.refreshCurrUrl();
        PlayerManager.stop(getApplicationContext());
    }

    /**************
     SEEK BAR
     **************/
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Once playback ends or no URL is being tracked, the task zeroes progress and stops
            // rescheduling itself.
            if (fromUrl && mPlayer != null && mPlayer.isPlaying()) {
                long totalDuration = mPlayer.getDuration();
                if (totalDuration > 0) {
                    long currentDuration = mPlayer.getCurrentPosition();
                    progress = PlayerMP3.this.getProgressPercentage(currentDuration, totalDuration);
                } else {
                    progress = 0;
                }
                updateSeekBarHandler.postDelayed(this, 2000); // runs again every 2 sec while playing
            } else {
                progress = 0;
                return;
            }
        }
    };

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both values are truncated to whole seconds first. For example, 45,500 ms of 180,000 ms
        // becomes 45 s of 180 s, which gives 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        Double percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }

    public static int getProgress() {
        return progress;
    }

    public static void setProgress(int progressPercentage) {
        if (mPlayer == null) {
            return;
        }
        // Locks on the player object itself while reading its duration and seeking.
        synchronized (mPlayer) {
            if (mPlayer != null && mPlayer.getDuration() != 0) {
                // The product is computed before dividing. For example, a 200,000 ms duration at
                // 30 seeks to 6,000,000 / 100 = 60,000 ms.
                int realProg = (mPlayer.getDuration() * progressPercentage) / 100;
                mPlayer.seekTo(realProg);
            }
        }
    }
}
