/*
 * Offers the pro version through a dialog whose Buy button opens the Play Store. It keeps its
 * counters in the "apppurchase" shared preferences. maybeShowPurchase counts each call and records
 * the first launch time. From the fourth counted call on, it shows the dialog unless
 * "dontshowagainpurchase" is set. showPurchaseDialog shows a similar dialog without any checks.
 * maybeShowPurchase overwrites the static appName, so showPurchaseDialog uses the default name
 * until maybeShowPurchase has run once.
 */
package us.lanlelin.winmusicmusicplayer.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

public final class PurchasePrompt {
    private static String appName = "Flare Pro";
    static String proPackage = "us.lanlelin.winmusicplayerpro";

    public static boolean maybeShowPurchase(final Context mContext) {

	boolean Days = false;
	ApplicationInfo m = mContext.getApplicationInfo();
	String applicationName = m.loadLabel(mContext
		.getPackageManager()).toString();
	// No space is added, so a label "Flare" becomes "FlarePro".
	appName = applicationName + "Pro";
	SharedPreferences editPro = mContext.getSharedPreferences(
		"apppurchase", 0);
	boolean dontshowProAgain = editPro.getBoolean(
		"dontshowagainpurchase", false);

	// Once the flag is set, no counting happens and false is returned.
	if (dontshowProAgain == false) {
	    final SharedPreferences.Editor editor = editPro.edit();
	    // Increment launch counter
	    long launch_count = editPro.getLong("launch_count", 0) + 1;
	    // Written only to the editor; it is stored by the commit after the dialog block or by a
	    // button handler.
	    editor.putLong("launch_count", launch_count);
	    // Get date of first launch
	    Long date_firstLaunch = editPro.getLong("date_firstlaunch",
		    0);
	    // A stored value of 0 means no first launch has been recorded yet.
	    if (date_firstLaunch == 0) {
		date_firstLaunch = System.currentTimeMillis();
		editor.putLong("date_firstlaunch", date_firstLaunch);
	    }
	    if (launch_count >= 4) {
		// The current time is at or after the recorded first launch unless the clock was moved
		// back, so in practice the launch count decides.
		if (System.currentTimeMillis() >= date_firstLaunch) {
		    new Dialog(mContext);
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    mContext);
		    String dialogMessage = "If you like using "
			    + appName
			    + ", consider purchasing the pro version."
			    + "\nThe pro features:-"
			    + "\n1)Editing songs info."
			    + "\n2)More Theme Color"
			    + "\n3)Full customer support."
			    + "\n4)All future update.";
		    // Because the dialog cannot be cancelled, the user must choose one of the three
		    // buttons.
		    builder.setMessage(dialogMessage)
			    .setTitle("Purchase " + appName)
			    .setIcon(
				    mContext.getApplicationInfo().icon)
			    .setCancelable(false)
			    .setPositiveButton("Buy Now",
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int id) {
					    // Buying also sets the flag, so the prompt never appears again.
					    editor.putBoolean(
						    "dontshowagainpurchase",
						    true);
					    editor.commit();
					    mContext.startActivity(new Intent(
						    Intent.ACTION_VIEW, Uri
							    .parse("market://details?id="
								    + proPackage)));
					    dialog.dismiss();
					}
				    })
			    .setNeutralButton("Later",
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int id) {
					    // The count is read back from preferences, which hold the value committed
					    // when the dialog was shown. Example: 4 becomes 0, and the prompt returns
					    // on the fourth later call.
					    long launchcount = mContext
						    .getSharedPreferences(
							    "apppurchase", 0)
						    .getLong(
							    "launch_count",
							    0) - 4;
					    if (editor != null) {
						editor.putLong(
							"launch_count",
							launchcount);
						editor.commit();
					    }
					    dialog.dismiss();
					}
				    })
			    .setNegativeButton("Don't show again",
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int id) {
					    if (editor != null) {
						editor.putBoolean(
							"dontshowagainpurchase",
							true);
						editor.commit();
					    }
					    dialog.dismiss();
					}
				    });
		    AlertDialog alert = builder.create();
		    alert.show();
		    // True only when the dialog was shown.
		    Days = true;
		}
	    }
	    // Stores the new count and first launch date whether or not the dialog appeared.
	    editor.commit();

	    return Days;
	}
	return Days;
    }

    /**
     * Does not check the flag or the launch count. Its message lists a fifth item.
     */
    public static void showPurchaseDialog(final Context mContext) {
	SharedPreferences editPro = mContext.getSharedPreferences(
		"apppurchase", 0);
	final SharedPreferences.Editor editPro2 = editPro.edit();
	new Dialog(mContext);
	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	String dialogMessage = "If you like using "
		+ appName
		+ ", consider purchasing the pro version."
		+ "\nThe pro features:-"
		+ "\n1)Editing songs info."
		+ "\n2)More Theme Color"
		+ "\n3)Full customer support."
		+ "\n4)All future update."
		+ "\n5)No Ads.";

	builder.setMessage(dialogMessage)
		.setTitle("Purchase " + appName)
		.setIcon(mContext.getApplicationInfo().icon)
		.setCancelable(false)
		.setPositiveButton("Buy Now",
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				editPro2.putBoolean("dontshowagainpurchase",
					true);
				editPro2.commit();
				mContext.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
							+ proPackage)));
				dialog.dismiss();
			    }
			})
		.setNegativeButton("Later",
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				// This editor has no pending changes, so Later only closes the dialog.
				editPro2.commit();
				dialog.dismiss();
			    }
			});
	AlertDialog alert = builder.create();
	alert.show();
    }

}
