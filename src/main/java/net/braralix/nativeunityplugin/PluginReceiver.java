package net.braralix.nativeunityplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayerNativeActivity;

import io.presage.R;

public class PluginReceiver extends BroadcastReceiver {
	public final static String ID_KEY = "ID_KEY";
	public final static String TITLE_KEY = "TITLE_KEY";
	public final static String MESSAGE_KEY = "MESSAGE_KEY";
	public final static String TICKER_KEY = "TICKER_KEY";
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		CharSequence title = intent.getStringExtra(TITLE_KEY);
		CharSequence message = intent.getStringExtra(MESSAGE_KEY);
		CharSequence ticker = intent.getStringExtra(TICKER_KEY);
		
        int icon = R.attr.actionBarDivider;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(ticker);
        mBuilder.setSmallIcon(icon);
        mBuilder.setNumber(1);

        Intent i = new Intent(context, UnityPlayerNativeActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setWhen(System.currentTimeMillis());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        manager.notify(2048, notification);

        super.abortBroadcast();
        super.clearAbortBroadcast();
	}
}
