package us.lanlelin.winmusicmusicplayer.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import us.lanlelin.winmusicmusicplayer.MusicService;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;

/**
 * A small widget that shows track and artist, with previous, play/pause and next buttons.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class AppWidgetSmall extends AppWidgetBase {

    private static AppWidgetSmall instance;

    /**
     * The service uses this shared instance, while the system makes its own instance for update
     * broadcasts.
     */
    public static synchronized AppWidgetSmall getInstance() {
        if (instance == null) {
            instance = new AppWidgetSmall();
        }
        return instance;
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The first update shows only the layout and buttons. Text and art come from the service's
        // answer to the broadcast below.
        final RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.app_widget_small);

        // Link the buttons to their intents
        bindClickHandlers(context, appWidgetView);

        // Push the views to the widgets
        updateWidget(context, appWidgetIds, appWidgetView);

        // Ask the service to push a metadata update
        final Intent updateIntent = new Intent("MusicService.CMDAPPWIDUPDATE_SMALL");
        // The ids travel under the "appWidgetIds" key, and whoever handles the broadcast must read
        // the same key.
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Applies the views to the given widget ids, or to all widgets of this provider when the ids are null.
     */
    private void updateWidget(final Context context, final int[] appWidgetIds, final RemoteViews appWidgetView) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            manager.updateAppWidget(appWidgetIds, appWidgetView);
        } else {
            manager.updateAppWidget(new ComponentName(context, getClass()), appWidgetView);
        }
    }

    /**
     * Called by the service to refresh placed widgets when the metadata changes.
     */
    public final void onServiceAction(final MusicService service, final String action) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(service);
        // If no widget of this provider is placed, nothing is built or pushed.
        if (manager.getAppWidgetIds(new ComponentName(service, getClass())).length > 0) {
            // A pause or resume comes as PLAYSTATE_CHANGED alone, so it refreshes the play icon
            // too.
            if ("MusicService.META_CHANGED".equals(action)
                    || "MusicService.PLAYSTATE_CHANGED".equals(action)) {
                // A null id array makes updateWidget update every placed widget of this provider.
                pushUpdate(service, null);
            }
        }
    }

    /**
     * Pushes the current track info, artwork and play state to the widgets.
     */
    public final void pushUpdate(final MusicService service, final int[] appWidgetIds) {
        // Get references to the widgets
        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), R.layout.app_widget_small);

        final String line1 = service.getTrackName();
        final String line2 = service.getArtistName();
        final Bitmap bm = service.getAlbumArt();

        appWidgetView.setTextViewText(R.id.app_widget_small_line_one, line1);
        appWidgetView.setTextViewText(R.id.app_widget_small_line_two, line2);
        // With no art, the default artwork shows.
        if (bm != null) {
            appWidgetView.setImageViewBitmap(R.id.app_widget_small_image, bm);
        } else {
            appWidgetView.setImageViewResource(R.id.app_widget_small_image, R.drawable.default_artwork);
        }

        // Set correct drawable for pause state
        final boolean isPlaying = service.isPlaying();
        if (isPlaying) {
            appWidgetView.setImageViewResource(R.id.app_widget_small_play,
                    R.drawable.btn_pause_light_widgets);
        } else {
            appWidgetView.setImageViewResource(R.id.app_widget_small_play,
                    R.drawable.btn_play_light_widgets);
        }

        // Link actions buttons to intents
        bindClickHandlers(service, appWidgetView);
        // A full update replaces the previous RemoteViews, so the click handlers are bound again
        // on every push.
        updateWidget(service, appWidgetIds, appWidgetView);
    }

    /**
     * Opens MainActivity on a click on the info area or image and sends the playback actions to the service.
     */
    private static void bindClickHandlers(final Context context, final RemoteViews appWidgetView) {
        final ComponentName serviceName = new ComponentName(context, MusicService.class);
        final Intent actionIntent = new Intent(context, MainActivity.class);
        // The info area and the image share one PendingIntent, which carries the "notify" extra.
        actionIntent.putExtra("notify", true);
        // With request code 0 and flags 0, an existing matching PendingIntent is reused as it is,
        // because extras do not take part in the match.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, 0);
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_small_info_container, pendingIntent);
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_small_image, pendingIntent);
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_small_previous,
                getServicePendingIntent(context, "MusicService.PREV", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_small_play,
                getServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_small_next,
                getServicePendingIntent(context, "MusicService.NEXT", serviceName));
    }
}
