/*
 * Turns media-button broadcasts into playback broadcasts, but only when Settings2.isObeyHeadset()
 * is on. It handles only key-down events from ACTION_MEDIA_BUTTON intents. Each dedicated media
 * key maps straight to one action string. Headset-hook presses are tallied in the static
 * clickCount and resolved 300 ms after the first press. The two private helpers send the actions
 * that both paths share.
 */
package us.lanlelin.winmusicmusicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

public class buttonIntentReceiver extends BroadcastReceiver {

    private static boolean pendingSingle = false;
    private static boolean pendingDouble = false;

    /**
     * Static, so presses received by separate receiver instances add up; only the delayed runnable
     * resets it to 0.
     */
    static int clickCount = 0;


    @Override
    public void onReceive(final Context context, Intent intent) {
        String intentAction = intent.getAction();
        boolean obeyHeadset = Settings2.isObeyHeadset();
        if (obeyHeadset) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = (KeyEvent) intent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {

                    final int keyCode = event.getKeyCode();
                    int action = event.getAction();
                    System.out.println("button pressed" + keyCode);
                    // Key-up events are dropped, so each physical press counts once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_HEADSETHOOK:

                                if (action == KeyEvent.ACTION_DOWN) {
                                    clickCount++;


                                    // The Handler posts to the looper of the thread running
                                    // onReceive.
                                    Handler handler = new Handler();
                                    // Counts presses within the delay: one press toggles play/pause, two skip to next
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            // Reads clickCount when it runs, not when it is built:
                                            // two presses within 300 ms leave it at 2 and skip to
                                            // the next track, while three or more match neither
                                            // branch and send nothing.
                                            if (clickCount == 1) {
                                                System.out.println("single click" + keyCode);
                                                sendPlayPause(context);
                                            }
                                            if (clickCount == 2) {
                                                System.out.println("double click" + keyCode);
                                                sendNext(context);
                                            }
                                            // Resetting here lets the next press start a new 300
                                            // ms window.
                                            clickCount = 0;
                                        }
                                    };
                                    // Only the first press of a burst schedules the check; later
                                    // presses just raise the count that the pending runnable
                                    // reads.
                                    if (clickCount == 1) {
                                        handler.postDelayed(r, 300);

                                    }

                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                sendNext(context);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                // Previous, pause, play and stop are sent as plain action
                                // broadcasts with no extras.
                                context.sendBroadcast(new Intent(
                                        "MusicService.PREV"));
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                context.sendBroadcast(new Intent(
                                        "MusicService.PAUSE"));
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                context.sendBroadcast(new Intent(
                                        "MusicService.PLAY"));
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                System.out.println("play pause called" + keyCode);
                                sendPlayPause(context);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                context.sendBroadcast(new Intent(
                                        "MusicService.STOP"));
                                break;
                        }
                }
            }
        }
    }

    /**
     * Implicit broadcast with only an action set, so every receiver registered for that action
     * gets it.
     */
    private static void sendNext(final Context context) {
        Intent n = new Intent("MusicService.NEXT");
        context.sendBroadcast(n);
    }

    private static void sendPlayPause(Context context) {
        Intent n = new Intent("MusicService.TOGGLEPLAYPAUSE");
        context.sendBroadcast(n);
    }
}
