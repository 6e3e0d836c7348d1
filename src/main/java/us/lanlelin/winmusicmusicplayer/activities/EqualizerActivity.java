/*
 * Binds to the music service and, once connected, attaches an equalizer to the audio session it
 * reports. It then builds the screen around that equalizer: a switch that stores the on/off choice
 * and applies it, plus one frequency label and one seek bar per band. The UI is built only in
 * onServiceConnected, because the session id comes from the service. If reading that id fails, the
 * screen closes.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBarActivity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * Turns the equalizer of the playing session on or off and sets its band levels.
 */
public class EqualizerActivity extends ActionBarActivity implements ServiceConnection {

	/**
	 * Kept so that onDestroy can unbind the same connection that onCreate made.
	 */
	private MusicUtils.ServiceBinding binding;
	private AudioEffects effects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Settings2.init(this);
		setTheme(Settings2.getBaseThemeIndex() == 1 ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);
		// The screen stays without controls until onServiceConnected runs.
		binding = MusicUtils.bindMusicService(this, this);
	}

	@Override
	protected void onDestroy() {
		MusicUtils.unbindMusicService(binding);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		int session;
		try {
			session = MusicUtils.musicService.getAudioSessionId();
		} catch (RemoteException e) {
			// With no session there is nothing to equalize, so the screen closes rather than
			// showing empty controls.
			finish();
			return;
		}
		effects = new AudioEffects(this, session, true);
		final Equalizer equalizer = effects.getEqualizer();
		CompoundButton toggle = (CompoundButton) findViewById(R.id.equalizer_switch);
		// The saved choice is applied to the new equalizer before the listener is attached, so
		// restoring it does not write it back.
		toggle.setChecked(AppUtils.isEqualizerEnabled(this));
		equalizer.setEnabled(toggle.isChecked());
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean on) {
				// The switch's state is kept under "equalizer" in the preference file of the same
				// name.
				getSharedPreferences("equalizer", MODE_PRIVATE).edit().putBoolean("equalizer", on)
						.commit();
				equalizer.setEnabled(on);
			}
		});

		LinearLayout bands = (LinearLayout) findViewById(R.id.bands);
		// Index 0 is the lowest band level and index 1 the highest, both in millibels.
		short[] range = equalizer.getBandLevelRange();
		final short min = range[0];
		for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
			final short b = band;
			TextView label = new TextView(this);
			// getCenterFreq reports milliHertz, so dividing by 1000 gives Hz: for example, 60000
			// becomes "60 Hz".
			label.setText(equalizer.getCenterFreq(b) / 1000 + " Hz");
			bands.addView(label);
			SeekBar bar = new SeekBar(this);
			// Seek bars start at 0, so the level range is shifted by min. For a range of
			// -1500..1500, the max is 3000, and a level of 0 shows as progress 1500.
			bar.setMax(range[1] - min);
			// setProgress runs before the listener is set, so the initial position does not call
			// setBandLevel.
			bar.setProgress(equalizer.getBandLevel(b) - min);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Undoes the shift: progress 1500 with min -1500 gives level 0. Every change,
					// including drags, is applied at once.
					equalizer.setBandLevel(b, (short) (progress + min));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			bands.addView(bar);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
