/*
 * Plays through one session of the game, calling the plugin the way its C# scripts would and
 * printing what each call produced instead of asserting it. Process start comes first, with a
 * saved AppMetrica config. Then toasts, dialogs, vibration, immersive mode, a delayed
 * notification, app info and the cross-promotion page follow in turn. UI calls are followed by
 * idleMainLooper so their queued work runs before the result is read.
 */
package net.braralix.nativeunityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.braralix.webview.CrossPromoActivity;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;
import com.yandex.metrica.push.plugin.InitProvider;
import com.yandex.metrica.push.plugin.MetricaConfigStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Plays the Unity game: the calls its C# scripts make through AndroidJavaObject. */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        // Building the player activity sets UnityPlayer.currentActivity before any plugin call is
        // made.
        UnityPlayerNativeActivity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

        // An earlier run of the game saved its AppMetrica config; the app's start uses it.
        new MetricaConfigStorage(game).saveConfig(
                YandexMetricaConfig.newConfigBuilder("01234567-89ab-cdef-0123-456789abcdef").build());
        // The config is saved before the provider starts, so this start finds it and activates
        // AppMetrica. Without it, the reportEvent on the next line would throw.
        Robolectric.setupContentProvider(InitProvider.class);
        YandexMetrica.reportEvent("game started");
        System.out.println("App start: AppMetrica activated, push init with " + YandexMetricaPush.initContext);

        UnityPlugin plugin = new UnityPlugin();
        plugin.showToast("Welcome back!", 1);
        ShadowLooper.idleMainLooper();
        System.out.println("showToast -> toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        // The arguments are the receiving game object, the method for each button, then the title,
        // the message and the two button labels.
        plugin.showAlertDialogOkCancel("Menu", "OnQuit", "OnStay", "Quit?", "Progress is saved.", "Quit", "Stay");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("showAlertDialogOkCancel -> dialog \"" + shadowOf(dialog).getTitle() + "\": "
                + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        // Pressing the negative button sends OnStay to the Menu object, which shows up as the
        // first log line under the Unity tag.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("  pressed Stay -> UnitySendMessage " + ShadowLog.getLogsForTag("Unity").get(0).msg);

        // The arguments are the title, the message, then the Rate, Later and Never labels. Once
        // the user has rated or declined, the dialog is not shown again.
        plugin.showRateMe("Enjoying the game?", "Please rate it.", "Rate", "Later", "Never");
        ShadowLooper.idleMainLooper();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("showRateMe -> dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());

        // The vibration time is read back in milliseconds from the shadowed system vibrator.
        plugin.vibrate(250);
        System.out.println("vibrate(250) -> vibrating for "
                + shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");

        // The flags are printed in hex, and UnityPluginTest names which ones immersive mode sets.
        plugin.turnImmersiveModeOn();
        ShadowLooper.idleMainLooper();
        System.out.println("turnImmersiveModeOn -> system UI flags 0x"
                + Integer.toHexString(game.getWindow().getDecorView().getSystemUiVisibility()));

        // The arguments are text, delay in seconds, title, ticker and notification id, so 3600
        // schedules an alarm one hour ahead.
        plugin.showNotification("Your energy is full", 3600, "Braralix", "Energy full", 1);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Instead of waiting an hour, the scheduled alarm's PendingIntent is fired by hand, and
        // the notification it posts is then looked up by id 1.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        System.out.println("showNotification, an hour later -> notification \""
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // getUptime returns whole seconds. getAppVersion and getAppPackageName are static and need
        // no plugin instance.
        System.out.println("getUptime -> " + plugin.getUptime() + " s");
        System.out.println("getAppVersion -> " + UnityPlugin.getAppVersion());
        System.out.println("getAppPackageName -> " + UnityPlugin.getAppPackageName());

        // The promo activity is started directly with the same extras its own test uses: page URL,
        // windowed, two rows.
        Intent promo = new Intent(game, CrossPromoActivity.class).putExtra("url", "https://promo.example/more-games")
                .putExtra("fullScreen", false).putExtra("twoRow", true);
        Robolectric.buildActivity(CrossPromoActivity.class, promo).setup();
        System.out.println("CrossPromoActivity -> loads " + shadowOf(CrossPromoActivity.webView).getLastLoadedUrl());
    }
}
