/*
 * Displays the gesture preferences declared in gesture_settings and retitles the host activity; it
 * has no listeners of its own.
 */
package us.lanlelin.winmusicmusicplayer.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import us.lanlelin.winmusicmusicplayer.R;

public final class GestureSettingsFragment extends PreferenceFragment {
	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(R.xml.gesture_settings);

		getActivity().setTitle(R.string.gesture);
	}
}
