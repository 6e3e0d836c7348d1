/*
 * Shows the About settings screen from its XML resource and reacts to taps on its entries.
 * Open-source licenses opens a dialog that shows a bundled HTML page in a WebView, and special
 * thanks is handed to AppUtils.showSpecialThanks.
 */
package us.lanlelin.winmusicmusicplayer.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.preference.PreferenceFragment;
import android.webkit.WebView;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;

public final class AboutFragment extends PreferenceFragment implements
		Preference.OnPreferenceClickListener {
	private static final String AUTHOR_KEY = "author";
	private static final String VERSION_KEY = "version";

	private Preference authorPreference;
	private Preference versionPreference;

	/* Open Source Licenses */
	private static final String OPENSOURCE_KEY = "open source";
	private Preference openSourcePreference;
	/* Special Thanks List */
	private static final String SPECIAL_THANKS_KEY = "special thanks";
	private Preference specialThanksPreference;

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		addPreferencesFromResource(R.xml.about_settings);

		getActivity().setTitle(R.string.about);

		final PreferenceScreen aboutSettingsScreen = getPreferenceScreen();

		// Each key must exist in about_settings; otherwise findPreference returns null and the
		// listener call throws.
		authorPreference = aboutSettingsScreen.findPreference(AUTHOR_KEY);
		authorPreference.setOnPreferenceClickListener(this);
		versionPreference = aboutSettingsScreen.findPreference(VERSION_KEY);
		versionPreference.setOnPreferenceClickListener(this);

		openSourcePreference = aboutSettingsScreen
				.findPreference(OPENSOURCE_KEY);
		openSourcePreference.setOnPreferenceClickListener(this);

		specialThanksPreference = aboutSettingsScreen
				.findPreference(SPECIAL_THANKS_KEY);
		specialThanksPreference.setOnPreferenceClickListener(this);
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// Preferences are matched by identity against the stored fields; author and version have
		// listeners but no branch, so they only fall through to false.
		if (preference == openSourcePreference) {
			final FragmentActivity activity = getActivity();
			final WebView webView = new WebView(activity);
			webView.loadUrl("file:///android_asset/licenses.html");

			new AlertDialog.Builder(activity)
					.setTitle(R.string.open_source_licenses).setView(webView)
					.setPositiveButton(android.R.string.ok, null).create()
					.show();

		} else if (preference == specialThanksPreference) {
			AppUtils.showSpecialThanks(getActivity());
		}
		// Returning false reports the click as unhandled, so the preference still runs its default
		// handling, such as an intent given in the XML.
		return false;
	}
}
