package us.lanlelin.winmusicmusicplayer.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import us.lanlelin.winmusicmusicplayer.MusicService;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class AppWidgetLarge extends AppWidgetBase {

    private static AppWidgetLarge instance;

    /**
     * The system creates its own provider instance for each broadcast. This shared instance is the
     * one the service calls, and it holds no state of its own.
     */
    public static synchronized AppWidgetLarge getInstance() {
        if (instance == null) {
            instance = new AppWidgetLarge();
        }
        return instance;
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The first update shows only the layout and click handlers. Track text and art appear
        // once the service answers the broadcast below.
        final RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.app_widget_large);

        // Link the buttons to their intents
        bindClickHandlers(context, appWidgetView);

        // Push the views to the widgets
        updateWidget(context, appWidgetIds, appWidgetView);

        // Ask the service to push a metadata update
        final Intent updateIntent = new Intent("MusicService.CMDAPPWIDUPDATE_LARGE");
        // The ids travel under the "appWidgetIds" key, and whoever handles the broadcast must read
        // the same key.
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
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
            // too; every other action is ignored here.
            if ("MusicService.META_CHANGED".equals(action)
                    || "MusicService.PLAYSTATE_CHANGED".equals(action)) {
                pushUpdate(service, manager.getAppWidgetIds(new ComponentName(service, getClass())));
            }
        }
    }

    /**
     * Pushes the current track info, artwork and play state to the widgets.
     */
    public final void pushUpdate(final MusicService service, final int[] appWidgetIds) {
        // Get references to the widgets
        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), R.layout.app_widget_large);

        final String line1 = service.getTrackName();
        final String line2 = service.getArtistName();
        final String line3 = service.getAlbumName();
        // Picasso loads the art asynchronously and applies it to these ids itself. It falls back
        // to default_artwork on error, and with no art URI it is not asked. The text and buttons
        // are pushed below without waiting for it.
        if (service.getAlbumArtUri() == null)
            appWidgetView.setImageViewResource(R.id.app_widget_large_image, R.drawable.default_artwork);
        else
            Picasso.with(service).load(service.getAlbumArtUri()).error(R.drawable.default_artwork)
                    .into(appWidgetView, R.id.app_widget_large_image, appWidgetIds);
        appWidgetView.setTextViewText(R.id.app_widget_large_line_one, line1);
        appWidgetView.setTextViewText(R.id.app_widget_large_line_two, line2);
        appWidgetView.setTextViewText(R.id.app_widget_large_line_three, line3);

        // Set correct drawable for pause state
        final boolean isPlaying = service.isPlaying();
        if (isPlaying) {
            appWidgetView.setImageViewResource(R.id.app_widget_large_play,
                    R.drawable.btn_pause_light_widgets);
        } else {
            appWidgetView.setImageViewResource(R.id.app_widget_large_play,
                    R.drawable.btn_play_light_widgets);
        }

        // Link actions buttons to intents
        bindClickHandlers(service, appWidgetView);
        // A full update replaces the widget's previous RemoteViews, which is why the click
        // handlers are bound again on every push.
        updateWidget(service, appWidgetIds, appWidgetView);
    }

    /**
     * Opens MainActivity on a click on the info area or image and sends the playback actions to the service.
     */
    private static void bindClickHandlers(final Context context, final RemoteViews appWidgetView) {

        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        final Intent actionIntent = new Intent(context, MainActivity.class);
        // The info area and the image share this one PendingIntent, which carries the "notify"
        // extra.
        actionIntent.putExtra("notify", true);
        // With request code 0 and flags 0, an existing matching PendingIntent is returned
        // unchanged. Extras are not part of the match; the small widget's one stores the same.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, 0);

        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_info_container, pendingIntent);
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_image, pendingIntent);
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_previous,
                getServicePendingIntent(context, "MusicService.PREV", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_play,
                getServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_next,
                getServicePendingIntent(context, "MusicService.NEXT", serviceName));
    }
}
