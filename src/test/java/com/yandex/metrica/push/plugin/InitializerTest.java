/*
 * Tests how the push plugin keeps the AppMetrica config between runs and uses it when the process
 * starts. MetricaConfigStorage writes the config's JSON into the ymp_plugin preferences and takes
 * over a value found in the older ymp_unity_plugin file. Starting InitProvider inits push in both
 * cases shown, but it activates AppMetrica only once a config has been stored.
 */
package com.yandex.metrica.push.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final YandexMetricaConfig config =
            YandexMetricaConfig.newConfigBuilder("01234567-89ab-cdef-0123-456789abcdef").build();

    @Test
    public void savedConfigIsKeptAndLoaded() {
        new MetricaConfigStorage(context).saveConfig(config);
        // The config is kept as its JSON text under ymp_metrica_config, and loadConfig returns
        // that same text.
        assertEquals(config.toJson(), context.getSharedPreferences("ymp_plugin", 0).getString("ymp_metrica_config", null));
        assertEquals(config.toJson(), new MetricaConfigStorage(context).loadConfig());
    }

    @Test
    public void configInTheOldPreferencesMoves() {
        SharedPreferences old = context.getSharedPreferences("ymp_unity_plugin", 0);
        old.edit().putString("ymp_metrica_config", config.toJson()).commit();
        assertEquals(config.toJson(), new MetricaConfigStorage(context).loadConfig());
        // Reading the value from the old file also empties that file, so the value now lives only
        // in the new one.
        assertTrue(old.getAll().isEmpty());
    }

    @Test
    public void appStartActivatesMetricaWithTheStoredConfigAndStartsPush() {
        // The provider must be declared under the app's package name plus .ymp_init, or the system
        // would not create it at start-up.
        assertEquals(InitProvider.class.getName(), context.getPackageManager()
                .resolveContentProvider("net.braralix.nativeunityplugin.ymp_init", 0).name);
        // Clearing the recorded context first proves that this start, and not an earlier test,
        // called push init.
        YandexMetricaPush.initContext = null;
        Robolectric.setupContentProvider(InitProvider.class);
        assertSame(context, YandexMetricaPush.initContext);
        // With nothing stored, AppMetrica stays inactive, so reporting an event throws with an
        // "isn't initialized" message.
        try {
            YandexMetrica.reportEvent("start");
            fail("activated with no stored config");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("isn't initialized"));
        }

        // Once a config is saved, the next start activates AppMetrica, and reportEvent no longer
        // throws.
        new MetricaConfigStorage(context).saveConfig(config);
        YandexMetricaPush.initContext = null;
        Robolectric.setupContentProvider(InitProvider.class);
        assertSame(context, YandexMetricaPush.initContext);
        YandexMetrica.reportEvent("start");
    }
}
