// Stand-in for the comScore measurement SDK (com.comscore.analytics.comScore); the served SDK
// loads Android-native libraries that do not load here. It keeps what it is given and, on start,
// logs the start measurement it would send.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {
    private static Context appContext;
    private static String appName;
    private static boolean secure;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setSecure(boolean value) {
        secure = value;
    }

    public static void start() {
        Log.i("comScore", "start measurement app=" + appName + " package=" + appContext.getPackageName()
                + " over " + (secure ? "https" : "http"));
    }
}
