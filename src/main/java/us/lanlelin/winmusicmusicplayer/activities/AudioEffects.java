/*
 * Creates the Android equalizer, virtualizer, bass boost and preset reverb effects and holds them,
 * and records in a static flag whether creating them failed. The constructor keeps the application
 * context and builds the effects for the given session. reinitialize releases the current effects
 * and builds new ones. Effects are built only when the connected flag is true; otherwise the
 * getters return null.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

public final class AudioEffects {
	/**
	 * Static, so all instances share it. Any exception during setup sets it to false, and nothing
	 * here sets it back to true.
	 */
	public static boolean supported = true;
	private Equalizer equalizer;
	private Virtualizer virtualizer;
	private BassBoost bassBoost;
	private PresetReverb reverb;
	private int eqLevel1 = 16;
	private int eqLevel2 = 16;
	private int eqLevel3 = 16;
	private int eqLevel4 = 16;
	private int eqLevel5 = 16;
	private int eqLevel6 = 16;
	private int eqLevel7 = 16;
	private short shortSetting1 = 0;
	private short shortSetting2 = 0;
	/**
	 * Applied to the reverb each time the effects are built.
	 */
	private short reverbPreset = 0;
	Context appContext;

	public AudioEffects() {
	}

	public AudioEffects(Context context, int audioSessionId, boolean isActivityServiceConnected) {

		appContext = context.getApplicationContext();
		initEffects(audioSessionId, isActivityServiceConnected);
	}

	private void initEffects(int audioSessionId, boolean isActivityServiceConnected) {

		// When false, nothing is built, so the fields stay null.
		if (isActivityServiceConnected) {

			try {
				equalizer = new Equalizer(0, audioSessionId);
				equalizer.setEnabled(isActivityServiceConnected);

				virtualizer = new Virtualizer(0, audioSessionId);
				virtualizer.setEnabled(isActivityServiceConnected);

				bassBoost = new BassBoost(0, audioSessionId);
				bassBoost.setEnabled(isActivityServiceConnected);

				// Unlike the other three effects, the reverb is attached to session 0 with
				// priority 1, not to the given session.
				reverb = new PresetReverb(1, 0);
				reverb.setEnabled(isActivityServiceConnected);
				reverb.setPreset(reverbPreset);
			} catch (UnsupportedOperationException e) {
				supported = false;
			} catch (IllegalArgumentException e) {
				supported = false;
			} catch (Exception e) {
				supported = false;
			}
		}
	}

	/**
	 * Releases the old effect objects, so that their engines do not stay on, and builds fresh ones.
	 */
	public final void reinitialize(int audioSessionId, boolean isActivityServiceConnected) {
		for (AudioEffect effect : new AudioEffect[] { equalizer, virtualizer, bassBoost, reverb }) {
			// Fields can be null after a skipped or partly failed setup.
			if (effect != null)
				effect.release();
		}
		// Clearing the fields first means a skipped setup leaves no released objects reachable
		// through the getters.
		equalizer = null;
		virtualizer = null;
		bassBoost = null;
		reverb = null;

		initEffects(audioSessionId, isActivityServiceConnected);
	}

	/**
	 * May return null; see initEffects.
	 */
	public final Equalizer getEqualizer() {
		return equalizer;
	}

	public final Virtualizer getVirtualizer() {
		return virtualizer;
	}

	public final BassBoost getBassBoost() {
		return bassBoost;
	}

	public final PresetReverb getReverb() {
		return reverb;
	}

	public static boolean isSupported() {
		return supported;
	}

	public static void markUnsupported() {
		supported = false;
	}
}
