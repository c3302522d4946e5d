/*
 * Drives a home-screen news widget: onUpdate loads a news list on a background thread and shows
 * one title with click targets for the arrows, the radio and the title, while onReceive handles
 * those broadcasts and redraws through updateAppWidget. The shown index, the list and two one-shot
 * label flags are static, so every receiver instance in the process shares them, and the arrows
 * and title rely on a list left by an earlier onUpdate. Tapping the title opens OneNewsActivity,
 * which gets the shown item's id through its static mWidgetNewsId field rather than an intent
 * extra.
 */
package by.alrarix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import by.alrarix.R;
import by.alrarix.activity.OneNewsActivity;
import by.alrarix.entity.News;
import by.alrarix.player.PlayerManager;
import by.alrarix.util.language.LanguageSwither;
import by.alrarix.util.parser.Parser;

import java.util.List;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Index of the shown title, kept within 0 to size minus 1 by the wrap rules in onUpdate and
     * onReceive.
     */
    private static int currNews = 0;
    public static List<News> mNewsList;
    /**
     * One-shot flags: onReceive sets one of them, and the next updateAppWidget call reads it to
     * pick the radio label and then clears it.
     */
    private static boolean shouldStop = false;
    private static boolean shouldPlay = false;
    private static boolean started = false;

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        Log.d("WIDGET", "UPDATE WIDGET");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        new Thread(new Runnable() {
          public void run() {
            // The feed is fetched on a thread of its own each update, off the receiver's main
            // thread; a null or empty result leaves the widget untouched.
            mNewsList = Parser.parseAllNews("http://news-feed.example/dop/xmlapi/?pageType=newsList&tid=18"+LanguageSwither.language.mUrlSuffix);
            if (mNewsList != null && mNewsList.size() > 0) {
                // Get all ids
                ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                // currNews is static and survives reloads of the list; a new list shorter than
                // currNews + 1 starts again at its first item.
                if (currNews >= mNewsList.size()) {
                    currNews = 0;
                }
                remoteViews.setTextViewText(R.id.widgetNewsText, mNewsList.get(currNews).getTitle());

                Intent intent = new Intent(context, WidgetProvider.class);

                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                Intent configIntent = new Intent(context, OneNewsActivity.class);
                // Set while the views are built, before any tap, so each arrow move must overwrite
                // it to keep the opened item matching the shown title.
                OneNewsActivity.mWidgetNewsId = mNewsList.get(currNews).getId();
                configIntent.setAction("MAACTION");

                PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent active = new Intent(context, WidgetProvider.class);
                active.setAction("RADIO");

                // All three broadcasts share request code 0 but still yield distinct
                // PendingIntents because their actions differ. Each getBroadcast call captures the
                // action that the reused intent holds at that moment, so changing the action
                // afterwards does not alter earlier ones.
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

                active.setAction("MOVE_LEFT");
                PendingIntent moveLeftPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

                active.setAction("MOVE_RIGHT");
                PendingIntent moveRightPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

                remoteViews.setOnClickPendingIntent(R.id.widgetRightButton, moveRightPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.widgetLeftButton, moveLeftPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.widgetPlayRadio, actionPendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.widgetNewsText, configPendingIntent);

                remoteViews.setTextViewText(R.id.widgetListenEther, LanguageSwither.language.mListenEtherWidget);
                // Instruct the widget manager to update the widget

                for (int widgetId : allWidgetIds) {
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    started = true;
                }

            }
          }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);


        // Toggles the stream: stopping sets shouldPlay so the label goes back to the listen text,
        // and starting sets shouldStop so the label shows the stop text.
        if (action.equals("RADIO")) {
            if (PlayerManager.isPlaying()) {
                PlayerManager.stop(context);
                shouldPlay = true;
                updateAppWidget(context, appWidgetManager, appWidgetIds);
                Log.d("WIDGET", "STOPPLAYING");
            } else {
                PlayerManager.manage(context, PlayerManager.PLAYER_AAC, PlayerManager.ACTION_PLAY);
                shouldStop = true;
                updateAppWidget(context, appWidgetManager, appWidgetIds);
                Log.d("WIDGET", "STARTPLAYING");
            }

        }
        else if (action.equals("MOVE_LEFT") && mNewsList != null && !mNewsList.isEmpty()) {
            // Wraps around: with 5 items, moving left from index 0 gives 4. Without a list filled
            // by a prior onUpdate, as in a new process, the arrows do nothing.
            currNews -= 1;
            if(currNews < 0) {
                currNews = mNewsList.size()-1;
            }
            OneNewsActivity.mWidgetNewsId = mNewsList.get(currNews).getId();
            updateAppWidget(context, appWidgetManager, appWidgetIds);
        } else if (action.equals("MOVE_RIGHT") && mNewsList != null && !mNewsList.isEmpty()) {
            // With 5 items, moving right from index 4 wraps to 0.
            currNews += 1;
            if(currNews > mNewsList.size()-1) {
                currNews = 0;
            }
            OneNewsActivity.mWidgetNewsId = mNewsList.get(currNews).getId();
            updateAppWidget(context, appWidgetManager, appWidgetIds);
        }
        // Runs for every action: for the system update broadcast it dispatches to onUpdate, while
        // the custom actions are handled only by the branches above.
        super.onReceive(context, intent);
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int[] appWidgetIds) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        // When neither flag is set, as after an arrow move, the radio label is left as it is.
        if(shouldPlay) {
            updateViews.setTextViewText(R.id.widgetListenEther, LanguageSwither.language.mListenEtherWidget);
            shouldPlay = false;
            Log.d("WIDGET", "STOPPLAYING FORCE!!!");
        } else if(shouldStop) {
            updateViews.setTextViewText(R.id.widgetListenEther, LanguageSwither.language.mStopEtherWidget);
            shouldStop = false;
            Log.d("WIDGET", "STARTPLATING FORCE!!!");
        }
        // Each update builds fresh RemoteViews holding only the texts, applied as a partial update
        // so the click intents set by onUpdate stay; the title needs a list from a prior onUpdate.
        if (mNewsList != null && currNews < mNewsList.size()) {
            updateViews.setTextViewText(R.id.widgetNewsText, mNewsList.get(currNews).getTitle());
        }
        // Applies to the ids passed in, and onReceive passes every id of this provider.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, updateViews);
    }
}
