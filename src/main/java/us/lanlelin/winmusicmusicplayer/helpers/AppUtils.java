/*
 * Static helpers that check the running platform level against fixed version codes, read the saved
 * equalizer switch, test screen orientation and show a credits dialog. None of them keeps state
 * between calls, so they can be called in any order from any part of the app that has a Context.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.ArrayAdapter;

public final class AppUtils {
    
    public static final boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    public static final boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    public static final boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    public static final boolean isJellyBeanMR2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isKitKatOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return True if the equalizer should be running, false if not.
     */
    public static boolean isEqualizerEnabled(final Context context) {
        // The preferences file and the key are both named "equalizer"; until something is saved
        // there, the answer is false.
        SharedPreferences mPreferences = context.getSharedPreferences("equalizer",
                Context.MODE_PRIVATE);
        return mPreferences.getBoolean("equalizer", false);
    }
    
    /**
     * @return True if landscape orientation.
     */
    public static final boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressWarnings("deprecation")
	public static final void showSpecialThanks(final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Special Thanks:-");
        // The platform's select_dialog_item layout draws each added string as one text row of the
        // list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item);
        adapter.add("Apollo Music Player");
        adapter.add("Jams Music Player");
        adapter.add("Orpheus Music Player");
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
            }
        });
        // The row listener does nothing of its own; the three names are shown only for reading,
        // and the neutral button is what closes the dialog.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }
}
