/*
 * Shows the theme settings and applies changes at once. A new theme color is pushed to the host
 * SettingsActivity, while a new base theme or a status bar tint toggle finishes the activity and
 * restarts it with its own intent under a fade. The host must be a SettingsActivity, because both
 * color paths cast to it.
 */
package us.lanlelin.winmusicmusicplayer.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.SettingsActivity;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

public final class ThemeSettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ListPreference baseThemePreference;
	private ListPreference themeColorPreference;
	private CheckBoxPreference tintedStatusBarPreference;
	private CheckBoxPreference solidActionBarPreference;

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(R.xml.theme_setting);

		getActivity().setTitle(R.string.theme);

		final PreferenceScreen uiSettingsScreen = getPreferenceScreen();

		// The casts and listener calls need these keys to exist in theme_setting with matching
		// preference types.
		baseThemePreference = (ListPreference) uiSettingsScreen
				.findPreference("base_theme");
		baseThemePreference.setOnPreferenceChangeListener(this);

		themeColorPreference = (ListPreference) uiSettingsScreen
				.findPreference("theme_color");
		themeColorPreference.setOnPreferenceChangeListener(this);

		solidActionBarPreference = (CheckBoxPreference) uiSettingsScreen
				.findPreference("solid_action_bar");
		tintedStatusBarPreference = (CheckBoxPreference) uiSettingsScreen
				.findPreference("tinted_status_bar");

		solidActionBarPreference.setOnPreferenceClickListener(this);
		tintedStatusBarPreference.setOnPreferenceClickListener(this);

	}

	@Override
	public boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		if (preference == themeColorPreference) {
			// The change listener runs before the new value is stored, so the index comes from
			// newValue; a non-numeric value falls back to index 0.
			int colorValueIndex = 0;
			try {
				colorValueIndex = Integer.parseInt(newValue.toString());
			} catch (final NumberFormatException e) {
			}

			final int nColor = Settings2.getColorValue(getActivity(),
					colorValueIndex);
			final SettingsActivity act = (SettingsActivity) getActivity();

			act.applyThemeColor(nColor);
		} else if (preference == baseThemePreference) {
			// Finishes the activity and restarts it with the same intent so the screen is built
			// again; a fade is requested around both steps.
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			getActivity().finish();
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			startActivity(getActivity().getIntent());
		}
		// Returning true lets the new value be stored.
		return true;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		if (preference == solidActionBarPreference) {
			// A checkbox has already toggled and stored its state when the click listener runs, so
			// the stored theme color is read and applied again together with the new action bar
			// setting.
			final SettingsActivity act = (SettingsActivity) getActivity();
			act.applyThemeColor(Settings2.getThemeColor(getActivity()));
			return true;
		} else if (preference == tintedStatusBarPreference) {
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			getActivity().finish();
			getActivity().overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			startActivity(getActivity().getIntent());
			return true;
		}
		// Returning false for any other preference leaves its default click handling.
		return false;
	}
}
