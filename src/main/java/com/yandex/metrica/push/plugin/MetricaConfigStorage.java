/*
 * Stores the Metrica config as JSON under a single key in a private SharedPreferences file. On
 * construction it moves any value left in an older preferences file into the new one.
 */
package com.yandex.metrica.push.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.metrica.YandexMetricaConfig;

public class MetricaConfigStorage {
    private static final String FILE_NAME = "ymp_plugin";
    private static final String KEY_PREFS_CONFIG = "ymp_metrica_config";
    private static final String OLD_FILE_NAME = "ymp_unity_plugin";
    @NonNull
    private final SharedPreferences mSharedPreferences;

    public MetricaConfigStorage(@NonNull Context context) {
        this.mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Migrate the config from the old preferences file
        if (!this.mSharedPreferences.contains(KEY_PREFS_CONFIG)) {
            SharedPreferences oldPrefs = context.getSharedPreferences(OLD_FILE_NAME, Context.MODE_PRIVATE);
            this.mSharedPreferences.edit().putString(KEY_PREFS_CONFIG, oldPrefs.getString(KEY_PREFS_CONFIG, null)).apply();
            // The old file is emptied after copying; both writes are applied asynchronously.
            oldPrefs.edit().clear().apply();
        }
    }

    public void saveConfig(@NonNull YandexMetricaConfig config) {
        this.mSharedPreferences.edit().putString(KEY_PREFS_CONFIG, config.toJson()).apply();
    }

    @Nullable
    String loadConfig() {
        // Returns null when nothing was ever saved or migrated.
        return this.mSharedPreferences.getString(KEY_PREFS_CONFIG, null);
    }
}
