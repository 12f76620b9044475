/*
 * Starts the Yandex Metrica SDK from a JSON config saved earlier by MetricaConfigStorage, then
 * starts its push module. Both steps use the stored application context.
 */
package com.yandex.metrica.push.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

public class Initializer {
    @NonNull
    private final Context mAppContext;

    Initializer(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so an Activity passed in is
        // not retained.
        this.mAppContext = context.getApplicationContext();
    }

    void init() {
        initMetrica();
        initMetricaPush();
    }

    private void initMetrica() {
        String configJson = new MetricaConfigStorage(this.mAppContext).loadConfig();
        // With no stored config, or JSON that does not parse, activation is skipped but push init
        // still runs.
        if (!TextUtils.isEmpty(configJson)) {
            YandexMetricaConfig config = YandexMetricaConfig.fromJson(configJson);
            if (config != null) {
                YandexMetrica.activate(this.mAppContext, config);
            }
        }
    }

    private void initMetricaPush() {
        YandexMetricaPush.init(this.mAppContext);
    }
}
