// Stand-in for the Facebook Android SDK 3.x (com.facebook.SharedPreferencesTokenCachingStrategy),
// which no registry serves. The stand-in's sessions keep their token in memory for the app's
// run, so there is nothing for this strategy to load or save.
package com.facebook;

import android.content.Context;

public class SharedPreferencesTokenCachingStrategy {
    public SharedPreferencesTokenCachingStrategy(Context context) {
    }
}
