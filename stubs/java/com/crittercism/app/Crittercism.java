// Stand-in for the Crittercism crash-reporting agent (com.crittercism.app.Crittercism); the served
// agent has no init(Context, String). It logs that reporting started for the app id.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
    public static void init(Context context, String appId) {
        Log.i("Crittercism", "crash reporting started for app id " + appId + " (" + context.getPackageName() + ")");
    }
}
