/*
 * Static front end that starts the AAC or MP3 service with action intents and keeps one shared
 * playback state for the UI. mState goes from STOP to PLAY on a play request, from PLAY to
 * INPROGRESS when a service calls setInProgress after audio starts, and back to STOP through stop;
 * the is* queries read it. manage sends an intent only when the requested action differs from
 * mState. mCurrPlayer records the last service used, so stop and setOnPause address that one.
 * Progress reads and seeks go straight to PlayerMP3's static state.
 */
package by.alrarix.player;

import android.content.Context;
import android.content.Intent;

public class PlayerManager {

    public static final String ACTION_PLAY_URL = "by.alrarix.service.PLAY_URL";
    public static final String ACTION_PLAY = "by.alrarix.service.PLAY";
    public static final String ACTION_STOP = "by.alrarix.service.STOP";
    public static final String ACTION_INPROGRESS = "by.alrarix.service.INPROGRESS";

    public static final int PLAYER_AAC = 1;
    public static final int PLAYER_MP3 = 2;

    /*****************
     VARS
     *****************/
    public static boolean onPause = false;

    private static String currUrl = "";
    /**
     * Holds 0 until the first manage or playFromUrl call. With 0, manage matches no case and
     * returns true without changing state or sending an intent.
     */
    private static int mCurrPlayer = 0;
    private static String mState = ACTION_STOP;

    /*****************
     UTILS
     *****************/

    public static boolean manage(Context mContext, int player, final String action) {

        boolean changed = true;

        // Repeating STOP while stopped, or PLAY while preparing, returns false and sends nothing.
        if (!mState.equals(action)) {
            switch (player) {
                case PLAYER_AAC:
                    mCurrPlayer = PLAYER_AAC;
                    mState = action;
                    Intent intent = new Intent(mContext, PlayerAAC.class);
                    intent.setAction(action);
                    mContext.startService(intent);
                    break;
                case PLAYER_MP3:
                    mCurrPlayer = PLAYER_MP3;
                    mState = action;
                    Intent intentMP3 = new Intent(mContext, PlayerMP3.class);
                    intentMP3.setAction(action);
                    mContext.startService(intentMP3);
                    break;
            }
        } else {
            changed = false;
        }

        return changed;
    }

    public static void playFromUrl(Context mContext, String url) {
        // Accepted only when stopped; while playing or preparing, the request is silently dropped.
        // Only spaces are escaped, to %20.
        if(mState.equals(ACTION_STOP)) {
            mState = ACTION_PLAY;
            Intent intent = new Intent(mContext, PlayerMP3.class);
            intent.setAction(ACTION_PLAY_URL);
            intent.putExtra("url", url.replace(" ", "%20"));
            mContext.startService(intent);
            mCurrPlayer = PLAYER_MP3;
        }
    }

    public static void stop(Context mContext) {
        // Targets whichever service was last started, not necessarily the one playing a URL.
        manage(mContext, mCurrPlayer, ACTION_STOP);
    }

    public static boolean isPlaying() {
        return ACTION_INPROGRESS.equals(mState);
    }

    public static boolean isPreparing() {
        return ACTION_PLAY.equals(mState);
    }

    public static boolean isStopped() {
        return ACTION_STOP.equals(mState);
    }

    public static boolean isOnPause() {
        return onPause;
    }

    /************
     GETTERS / SETTERS
     ************/

    public static String getCurrUrl() {
        return currUrl;
    }

    public static void setCurrUrl(String currUrl) {
        PlayerManager.currUrl = currUrl;
    }

    public static void refreshCurrUrl() {
        PlayerManager.currUrl = "";
    }

    public static void setOnPause(Context mContext, boolean onPause) {
        PlayerManager.onPause = onPause;
        // Pausing maps to STOP and resuming to PLAY on the last service, so for MP3 a resume plays
        // the fixed stream, not the previous URL.
        String action = onPause ? ACTION_STOP : ACTION_PLAY;
        PlayerManager.manage(mContext, mCurrPlayer, action);
    }

    public static void setInProgress() {
        // Called by both services once audio has begun.
        PlayerManager.mState = ACTION_INPROGRESS;
    }

    public static int getProgress() {
        return PlayerMP3.getProgress();
    }

    public static void setProgress(int progressPercentage){
        PlayerMP3.setProgress(progressPercentage);
    }


}
