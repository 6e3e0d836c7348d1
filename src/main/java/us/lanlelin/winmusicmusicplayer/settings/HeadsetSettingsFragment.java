/*
 * Displays the preferences declared in bluetooth_headset_setting and retitles the host activity
 * with the headset title; it has no listeners of its own.
 */
package us.lanlelin.winmusicmusicplayer.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import us.lanlelin.winmusicmusicplayer.R;

public final class HeadsetSettingsFragment extends PreferenceFragment {
	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(R.xml.bluetooth_headset_setting);

		getActivity().setTitle(R.string.headset_bluetooth);
	}
}
