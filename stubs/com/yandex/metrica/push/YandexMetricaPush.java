// Stand-in for AppMetrica's push library, which isn't served (push needs Firebase and
// the analytics servers): it records that init ran and with which context.
package com.yandex.metrica.push;

import android.content.Context;

public class YandexMetricaPush {
    public static Context initContext;

    public static void init(Context context) {
        initContext = context;
    }
}
