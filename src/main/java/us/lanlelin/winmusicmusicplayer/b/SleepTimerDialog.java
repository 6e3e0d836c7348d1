/*
 * A dialog fragment that asks for a sleep-timer length in minutes and whether to let the current
 * song finish. It saves these values in Settings2 and then starts the timer through MusicUtils.
 * The host must be a PlayQueueActivity. Input that is not a whole number shows a toast and sets
 * nothing, while an empty field just closes the dialog.
 */
package us.lanlelin.winmusicmusicplayer.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

public final class SleepTimerDialog extends DialogFragment {
	private EditText timeField;
	private CheckBox completeBox;
	private PlayQueueActivity playQueueActivity;
	private View view;
	
	/**
	 * String resource id for the positive button, set in the constructor.
	 */
	int positiveLabel;

	public SleepTimerDialog() {
		positiveLabel = R.string.ok;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Throws ClassCastException if the fragment is hosted by any other activity.
		playQueueActivity = (PlayQueueActivity)this.getActivity();
		view = playQueueActivity.getLayoutInflater().inflate(R.layout.fragment_sleep_timer, null);
		timeField = (EditText) view.findViewById(R.id.time);
		completeBox = (CheckBox) view
				.findViewById(R.id.letsongcomplete);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.sleep_timer);
		MusicUtils.isShuffling();

		builder.setView(view);

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});

		builder.setPositiveButton(positiveLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MusicUtils.isShuffling();
						
						// Empty input skips all settings and only dismisses.
						if (!timeField
								.getText()
								.toString()
								.equalsIgnoreCase("")) {

							int sleepTiming = 0;
							try {

								// Accepts only integer text. For example, "15" gives 15, while
								// "1.5" or "abc" throws and leads to the toast.
								sleepTiming = Integer.parseInt(timeField
										.getText().toString());
							} catch (NumberFormatException e) {

								Toast.makeText(
										playQueueActivity,
										"Please Enter only number without dot or any string",
										Toast.LENGTH_LONG).show();
								// Returning here skips saving the settings and starting the timer.
								return;
							}
							// The start time in milliseconds, the minute count and the completion
							// flag are all saved before startSleepTimer is called.
							Settings2.setLong("sleep_timer_started", System.currentTimeMillis());
							Settings2.setInt("sleep_timer", sleepTiming);
							Settings2.setBoolean("sleep_timer_complete", Boolean.valueOf(completeBox.isChecked()));

							MusicUtils.startSleepTimer();
							
							// Repeats the text as the user typed it, not the parsed number.
							Toast.makeText(
									playQueueActivity,
									"Sleep timer set for " + timeField.getText().toString() + " mins",
									Toast.LENGTH_LONG).show();

						}
						
						dismiss();
					}
				});
		return builder.create();
	}	
}
