/*
 * Stand-in for the AppsFlyer SDK (ad attribution; its servers can't be reached here): only the
 * members the game calls. An event is written to the log (tag "AppsFlyer") instead of being sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + new TreeMap<>(eventValues));
    }
}
