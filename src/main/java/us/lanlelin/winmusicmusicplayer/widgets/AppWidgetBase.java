/*
 * Base for the widget providers, giving them one helper that wraps an action aimed at a service
 * component into a PendingIntent for button clicks.
 */
package us.lanlelin.winmusicmusicplayer.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class AppWidgetBase extends AppWidgetProvider {

    protected static PendingIntent getServicePendingIntent(final Context context, final String action,
                                                           final ComponentName component) {
        final Intent intent = new Intent(action);
        intent.setComponent(component);
        // Request code and flags are always 0, so only the action tells these intents apart.
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
