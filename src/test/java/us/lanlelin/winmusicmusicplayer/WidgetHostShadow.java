package us.lanlelin.winmusicmusicplayer;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen's part Robolectric lacks: an update of every widget of a provider. */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Ids are looked up at call time, so only widgets bound to the provider by then get the
		// views.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
