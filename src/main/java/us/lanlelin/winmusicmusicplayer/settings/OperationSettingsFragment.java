/*
 * Displays the preferences declared in operation_settings under the look_feel title; it has no
 * listeners of its own.
 */
package us.lanlelin.winmusicmusicplayer.settings;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import us.lanlelin.winmusicmusicplayer.R;

public final class OperationSettingsFragment extends PreferenceFragment {
	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(R.xml.operation_settings);

		getActivity().setTitle(R.string.look_feel);
	}
}
