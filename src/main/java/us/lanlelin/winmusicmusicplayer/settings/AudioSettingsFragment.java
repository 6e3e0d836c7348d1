/*
 * Shows the audio settings and opens the audio focus sub-screen when its entry is tapped.
 */
package us.lanlelin.winmusicmusicplayer.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import us.lanlelin.winmusicmusicplayer.R;

public final class AudioSettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceClickListener {
	private String audioFocusKey = "audio_focus";
	private Preference audioFocusPreference;

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(R.xml.audio_settings);

		final PreferenceScreen audioSettingsScreen = getPreferenceScreen();

		getActivity().setTitle(R.string.audio);

		audioFocusPreference = audioSettingsScreen.findPreference(audioFocusKey);
		audioFocusPreference.setOnPreferenceClickListener(this);

	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		if (preference == audioFocusPreference) {
			// Swaps AudioFocusSettingsFragment into the host's R.id.container and adds the step to
			// the back stack, so Back returns to this screen; the host must be a FragmentActivity
			// with that container.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new AudioFocusSettingsFragment())
					.addToBackStack(null).commit();

		}
		// Returning false leaves the default click handling in place.
		return false;
	}
}
