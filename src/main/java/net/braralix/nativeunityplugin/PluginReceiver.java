/*
 * Builds and posts a notification when an alarm set by UnityPlugin.showNotification fires, reading
 * the title, message, ticker and ID from the intent extras. Tapping the notification opens
 * UnityPlayerNativeActivity and removes the notification. On Android 8.0 and later, the
 * "notifications" channel the builder names is created first.
 */
package net.braralix.nativeunityplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayerNativeActivity;

public class PluginReceiver extends BroadcastReceiver {
	public final static String ID_KEY = "ID_KEY";
	public final static String TITLE_KEY = "TITLE_KEY";
	public final static String MESSAGE_KEY = "MESSAGE_KEY";
	public final static String TICKER_KEY = "TICKER_KEY";
	public final static String CHANNEL_ID = "notifications";
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		CharSequence title = intent.getStringExtra(TITLE_KEY);
		CharSequence message = intent.getStringExtra(MESSAGE_KEY);
		CharSequence ticker = intent.getStringExtra(TICKER_KEY);
		
        // Uses the app's launcher icon as the small icon.
        int icon = context.getApplicationInfo().icon;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(ticker);
        mBuilder.setSmallIcon(icon);
        mBuilder.setNumber(1);

        Intent i = new Intent(context, UnityPlayerNativeActivity.class);

        // Request code 0 with a plain intent means every notification shares one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setWhen(System.currentTimeMillis());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this can run on every
            // broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = mBuilder.build();
        // Uses the caller's ID, so a later notification with the same ID replaces this one. 2048
        // is used when the extra is missing.
        manager.notify(intent.getIntExtra(ID_KEY, 2048), notification);

        super.abortBroadcast();
        super.clearAbortBroadcast();
	}
}
