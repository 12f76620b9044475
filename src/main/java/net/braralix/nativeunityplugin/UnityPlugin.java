/*
 * Bridge object created from Unity to reach Android features: a rating prompt, toasts, vibration,
 * alert dialogs whose buttons call back into Unity, immersive mode, delayed local notifications
 * and app info. The constructor stores the current Unity activity and its application context in
 * static fields, which the static getters and AppRater read, so an instance must exist before
 * those are used. Dialogs, toasts and system UI changes are posted to the UI thread. Vibration and
 * alarm scheduling run on the caller's thread. Notifications are one-shot alarms that fire
 * PluginReceiver.
 */
package net.braralix.nativeunityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

@SuppressLint("NewApi")
public class UnityPlugin {	
	public static final String TAG = "BraraLixUnityPlugin";
	/**
	 * Overwritten by each constructor call, so it holds the Unity activity current at the latest
	 * construction.
	 */
	public static Activity activity;
	private static Context context;
	
	private Vibrator vibrator;
	private AlarmManager alarmManager;
	/**
	 * Holds only the most recently scheduled alarm, which is the one cancelNotification can
	 * cancel.
	 */
	public PendingIntent pendingAlarmIntent;
	
	public UnityPlugin(){
		activity = UnityPlayer.currentActivity;
		context = activity.getApplicationContext();
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void showRateMe(final String rateAppTitle, 
						   final String rateAppMessage,
						   final String rateAppButtonRate,
						   final String rateAppButtonLater,
						   final String rateAppButtonNever){
		// AppRater builds an AlertDialog, so the call is posted to the activity's UI thread.
		UnityPlugin.activity.runOnUiThread(new Runnable() {
			public void run() {
				AppRater.rateMe(activity, 
								rateAppTitle, 
								rateAppMessage,
								rateAppButtonRate,
								rateAppButtonLater,
								rateAppButtonNever);
			}
		});
	}
	
	public void showToast(final String message, final int duration){
		UnityPlugin.activity.runOnUiThread(new Runnable() {
			public void run() {
				// duration goes straight to Toast, so it should be Toast.LENGTH_SHORT (0) or
				// Toast.LENGTH_LONG (1).
				Toast.makeText(context, message, duration).show();
			}
		});
	}
	
	public void vibrate(long period){
	    // period is in milliseconds. The call does nothing on devices without a vibrator.
	    if(vibrator.hasVibrator()){
    	    vibrator.vibrate(period);
	    }
	}
	
	public void vibrateCancel(){
	    if(vibrator.hasVibrator()){
    	    vibrator.cancel();
	    }
	}
	
	public void showAlertDialogOk(final String gameObjectName, 
								  final String methodName,
								  final String title,
								  final String message,								  
								  final String textOnButton){
		UnityPlugin.activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				builder.setTitle(title);
				builder.setMessage(message);		
				builder.setCancelable(false);		
				// The single button calls methodName on gameObjectName in Unity.
				builder.setNegativeButton(textOnButton, new DialogOnClicker(gameObjectName, methodName));
				builder.create().show();
			}
		});
	}
	
	public void showAlertDialogOkCancel(final String gameObjectName, 
										final String methodNameOk,
									    final String methodNameCancel,
									    final String title,
									    final String message,								  
									    final String textOnOkButton,
									    final String textOnCancelButton){
		UnityPlugin.activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				builder.setTitle(title);
				builder.setMessage(message);		
				builder.setCancelable(false);		
				// Each button gets its own DialogOnClicker, so each one calls a different Unity
				// method on the same object.
				builder.setPositiveButton(textOnOkButton, new DialogOnClicker(gameObjectName, methodNameOk));
				builder.setNegativeButton(textOnCancelButton, new DialogOnClicker(gameObjectName, methodNameCancel));
				builder.create().show();
			}
		});
	}
	
	public void showAlertDialogOkMaybeCancel(final String gameObjectName, 
			 								 final String methodNameOk,
			 								 final String methodNameMaybe,
			 								 final String methodNameCancel,
			 								 final String title,
			 								 final String message,								  
			 								 final String textOnOkButton,
			 								 final String textOnMaybeButton,
			 								 final String textOnCancelButton){
		UnityPlugin.activity.runOnUiThread(new Runnable() {
			public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
					builder.setTitle(title);
					builder.setMessage(message);		
					builder.setCancelable(false);		
					builder.setPositiveButton(textOnOkButton, new DialogOnClicker(gameObjectName, methodNameOk));
					builder.setNeutralButton(textOnMaybeButton, new DialogOnClicker(gameObjectName, methodNameMaybe));
					builder.setNegativeButton(textOnCancelButton, new DialogOnClicker(gameObjectName, methodNameCancel));
					builder.create().show();
				
			}
		});		
	}
	
	public void turnImmersiveModeOn(){
	    UnityPlugin.activity.runOnUiThread(
	            new Runnable() {	                
	                @Override
	                public void run() {
	                    // Hides both the status and navigation bars. Sticky mode lets the bars
	                    // reappear briefly on a swipe and then hide again.
	                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                            | View.SYSTEM_UI_FLAG_FULLSCREEN
	                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;                           
	                    UnityPlugin.activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	                }
	            }
	    );
	}
	
	public void turnImmersiveModeOff(){
	    UnityPlugin.activity.runOnUiThread(
	            new Runnable() {	                
	                @Override
	                public void run() {
	                    // Drops the hide flags so the bars return, while content stays laid out
	                    // behind them as if full screen.
	                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;                 
	                    UnityPlugin.activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	                }
	            }
	    );
	}
	
	public void showNotification(String message, 
								int delay, 
								String title, 
								String ticker, 
								int notificationId) {
		Intent alarmIntent = new Intent(context, PluginReceiver.class);	
		
		alarmIntent.putExtra(PluginReceiver.TITLE_KEY, title);
		alarmIntent.putExtra(PluginReceiver.MESSAGE_KEY, message);
		alarmIntent.putExtra(PluginReceiver.TICKER_KEY, ticker);		
		alarmIntent.putExtra(PluginReceiver.ID_KEY, notificationId);
		
		this.alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// The notification ID is also the request code, so alarms with different IDs get separate
		// PendingIntents. Reusing an ID updates the extras and replaces the earlier alarm.
		this.pendingAlarmIntent = PendingIntent.getBroadcast(activity, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// delay is in seconds: delay 30 fires 30000 ms later on the elapsed-time clock, which
		// counts through sleep and wakes the device. Multiplying by 1000L does the math in long,
		// so large delays do not overflow int.
		this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay * 1000L, this.pendingAlarmIntent);		
	}	
	
	public void cancelNotification() {
		// Cancels only the alarm from this instance's latest showNotification call, and does
		// nothing before one is scheduled.
		if (this.alarmManager != null && this.pendingAlarmIntent != null)
			this.alarmManager.cancel(this.pendingAlarmIntent);
	}
	
	public int getUptime(){
		// Seconds since boot, including deep sleep. The int cast holds for about 68 years of
		// uptime.
		return (int) (SystemClock.elapsedRealtime() / 1000);
	}
	
	public static String getAppVersion(){
		PackageManager manager = UnityPlugin.activity.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getAppPackageName(), 0);
			// Returns versionName, or null when the package lookup fails.
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static String getAppPackageName(){
		// Reads the static context set by the constructor, so it fails if no instance has been
		// created.
		return context.getPackageName();
	}
}
