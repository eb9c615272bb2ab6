// Stand-in for the Facebook Android SDK 3.x (com.facebook.AppEventsLogger), which no registry
// serves. There is no analytics service behind it: activations are only logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getClass().getSimpleName());
    }
}
