/*
 * Unit tests for the Java side of the Unity plugin, each run against a newly built player activity
 * and a new UnityPlugin. The rate-me dialog is checked for store links, fallbacks and the choice
 * it remembers, and the native dialogs for the method they send back to Unity. Vibration,
 * immersive flags, alarm-driven notifications, uptime and app info follow. Robolectric shadows
 * record what the system services were asked to do, and idleMainLooper runs queued UI work before
 * results are checked.
 */
package net.braralix.nativeunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {
    /**
     * The package of the app under test: store links and getAppPackageName are expected to use it.
     */
    private static final String PACKAGE = "net.braralix.nativeunityplugin";
    private UnityPlayerNativeActivity activity;
    private UnityPlugin plugin;

    @Before
    public void setUp() {
        // Building the activity resets UnityPlayer.currentActivity for each test.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        plugin = new UnityPlugin();
    }

    /**
     * Returns the newest dialog, or null when showRateMe shows none. The reset stops an earlier
     * dialog from being read as a new one.
     */
    private AlertDialog showRateMe() {
        ShadowAlertDialog.reset();
        plugin.showRateMe("Rate us", "Like it?", "Rate", "Later", "Never");
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses the button, then runs the looper so the click handler and any Unity message have
     * finished.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes the package manager resolve a VIEW intent for exactly this URI to a fake store
     * activity, so that store app counts as installed.
     */
    private void installStore(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    @Test
    public void rateMeOpensTheStoreAndIsNotShownAgainForThisVersion() {
        installStore("market://details?id=" + PACKAGE);
        AlertDialog dialog = showRateMe();
        assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
        assertEquals("Like it?", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Never", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Rate", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Rate opens the store page for the app's package and closes the dialog. The choice is
        // remembered, so the next call shows nothing.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertNull(showRateMe());
    }

    @Test
    public void rateMeStoreFallbacksLaterAndNever() {
        // With no store installed, Rate only closes the dialog. This press is not remembered as
        // rated, because the next showRateMe still returns a dialog that can be clicked.
        AlertDialog dialog = showRateMe();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull("no store: only closes", shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());

        // When the market: link does not resolve, the amzn: link for the same package is used
        // instead.
        installStore("amzn://apps/android?p=" + PACKAGE);
        click(showRateMe(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("amzn://apps/android?p=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Clearing the apprater preferences forgets that the store was opened, so the dialog shows
        // again.
        activity.getSharedPreferences("apprater", 0).edit().clear().commit();
        dialog = showRateMe();
        // Later closes the dialog without suppressing it, so another dialog appears. Never starts
        // no activity and suppresses all later dialogs.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        dialog = showRateMe();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(showRateMe());
    }

    @Test
    public void showToast() {
        plugin.showToast("Hello", 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrateAndCancel() {
        // The vibration is read from the shadow of the system vibrator service.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        plugin.vibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
        plugin.vibrateCancel();
        assertFalse(shadowOf(vibrator).isVibrating());

        // When the device reports no vibrator, vibrate(500) leaves the vibrator idle.
        shadowOf(vibrator).setHasVibrator(false);
        plugin.vibrate(500);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void nativeDialogsSendThePressedButtonsMethodToUnity() {
        // The argument order is the game object, one Unity method per button, the title and text,
        // then the button labels in the same order.
        plugin.showAlertDialogOk("Menu", "OnClose", "Title", "Text", "OK");
        plugin.showAlertDialogOkCancel("Menu", "OnYes", "OnNo", "Title", "Text", "Yes", "No");
        plugin.showAlertDialogOkMaybeCancel("Menu", "OnOk", "OnMaybe", "OnCancel", "Title", "Text", "OK", "Maybe", "Cancel");
        ShadowLooper.idleMainLooper();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The single-button dialog puts its OK in the negative slot, so pressing NEGATIVE there
        // sends OnClose. The other two dialogs are pressed POSITIVE, which sends OnYes, and
        // NEUTRAL, which sends OnMaybe.
        int[] pressed = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = (AlertDialog) dialogs.get(i);
            assertEquals("Title", shadowOf(dialog).getTitle().toString());
            assertEquals("Text", shadowOf(dialog).getMessage().toString());
            click(dialog, pressed[i]);
            assertFalse(dialog.isShowing());
        }
        assertEquals("Maybe", ((AlertDialog) dialogs.get(2)).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        // Each press logs GameObject.Method with an empty message, in the order the dialogs were
        // pressed.
        assertEquals(Arrays.asList("Menu.OnClose(\"\")", "Menu.OnYes(\"\")", "Menu.OnMaybe(\"\")"), sent);
    }

    @Test
    public void immersiveModeFlags() {
        View decor = activity.getWindow().getDecorView();
        plugin.turnImmersiveModeOn();
        ShadowLooper.idleMainLooper();
        // Turning it on sets hide-navigation, full-screen and sticky immersive. Turning it off
        // replaces these with the layout-stable flags, so the content keeps its layout when the
        // bars come back.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
        plugin.turnImmersiveModeOff();
        ShadowLooper.idleMainLooper();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void eachNotificationIsPostedWhenItsAlarmFires() throws Exception {
        // Two notifications with different ids get separate alarms, and neither replaces the
        // other.
        plugin.showNotification("Come back", 60, "Game", "Ticker", 7);
        plugin.showNotification("Energy is full", 60, "Game", "Ticker", 8);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // A delay of 60 becomes elapsedRealtime() + 60000 ms. The Robolectric clock does not
            // move unless it is advanced, so the sum matches exactly.
            assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
            alarm.operation.send();
        }
        // Sending the PendingIntents only queues their broadcasts, and the looper delivers them.
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ticker", notification.tickerText.toString());
        // The small icon must be a drawable resource and the channel must exist, since Android 8
        // needs one to post. The notification clears itself when tapped, and tapping it opens the
        // player activity.
        assertEquals("drawable", activity.getResources().getResourceTypeName(notification.getSmallIcon().getResId()));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Energy is full", shadowOf(manager).getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A single cancel removes only one of the two alarms.
        plugin.cancelNotification();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelWithNothingScheduled() {
        // Cancelling with nothing scheduled must not throw. A different plugin instance's cancel
        // also leaves this alarm in place.
        plugin.cancelNotification();
        plugin.showNotification("Later", 10, "Game", "Ticker", 1);
        new UnityPlugin().cancelNotification();
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void uptimeInWholeSeconds() {
        // After a 90 500 ms advance, the expected value uses integer division by 1000, so any
        // fraction of a second is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(90_500));
        assertEquals(SystemClock.elapsedRealtime() / 1000, plugin.getUptime());
    }

    @Test
    public void appVersionAndPackage() {
        // Both methods are static and are called without a plugin instance.
        assertEquals("1.0", UnityPlugin.getAppVersion());
        assertEquals(PACKAGE, UnityPlugin.getAppPackageName());
    }
}
