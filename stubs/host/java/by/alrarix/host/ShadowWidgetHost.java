/*
 * Host part for Robolectric, whose AppWidgetManager shadow lacks partial updates: a partial update
 * applies its RemoteViews to the widget's view as it stands, as the home screen does, keeping what
 * the last full update set.
 */
package by.alrarix.host;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
