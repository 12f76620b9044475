/*
 * Shows a non-cancelable rate-this-app dialog with Rate, Later and Never buttons, unless the user
 * already picked Rate or Never for the current app version. The choice is kept in the "apprater"
 * preferences under "dontshowagain" plus the version name, so a new versionName makes the dialog
 * appear again. Rate looks for a Google Play handler first and then the Amazon Appstore, and opens
 * whichever resolves. Everything relies on UnityPlugin's static activity and context having been
 * set.
 */
package net.braralix.nativeunityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class AppRater {
	public static void rateMe(final Context mContext, String title, String message,
							  String rateAppButtonRate,
							  String rateAppButtonLater,
							  String rateAppButtonNever) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// For version 1.2 the key is dontshowagain1.2. If getAppVersion returns null, the key is
		// dontshowagainnull.
		if (prefs.getBoolean("dontshowagain" + UnityPlugin.getAppVersion(), false)) {
			return ;
		}
		
		final SharedPreferences.Editor editor = prefs.edit();
		editor.commit();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(title);
		builder.setMessage(message);		
		builder.setCancelable(false);		
		builder.setPositiveButton(rateAppButtonRate, 
					new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = getStoreIntent(UnityPlugin.activity, UnityPlugin.getAppPackageName());
				
				// With no store app found, the dialog closes without setting the flag, so the
				// prompt can be shown again later.
				if (intent == null){
					dialog.cancel();
					return;
				}
				
			    mContext.startActivity(intent);
			    if (editor != null) {
			        editor.putBoolean("dontshowagain" + UnityPlugin.getAppVersion(), true);
			        editor.commit();
			    }
			    
			    dialog.cancel();
			}
		});
		
		// Later only closes the dialog, so it will be offered again on the next call.
		builder.setNeutralButton(rateAppButtonLater, 
					new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
        });
		
		builder.setNegativeButton(rateAppButtonNever, 
					new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    if (editor != null) {
			        editor.putBoolean("dontshowagain" + UnityPlugin.getAppVersion(), true);
			        editor.commit();
			    }
			    
			    dialog.cancel();
			}
		});
		builder.create().show();
 	}
	
	// Tries Google Play first, then the Amazon Appstore
	private static Intent getStoreIntent(Activity activity, String packageName){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		
		if(isIntentAvailable(activity, intent)){
			return intent;
		}
		
		// The same intent is reused, with its data swapped to the Amazon URI when Google Play does
		// not resolve.
		intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
		if(isIntentAvailable(activity, intent)){
			return intent;
		}
				
		return null;
	}
	
	private static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();	    
	    List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    // True when at least one activity can take the intent with the default category.
	    return list.size() > 0;
	}
}
