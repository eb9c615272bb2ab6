// Stand-in for the Adobe AIR runtime's FREContext (com.adobe.fre), which no registry serves.
// The runtime (here the example host) gives the context its activity and receives its status events.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
    /** Where status events go: ActionScript's StatusEvent listeners, played by the host. */
    public static BiConsumer<String, String> statusListener = (code, level) -> Log.i("AIR", "event " + code + " " + level);

    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** Called by the runtime when it hands the context its activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusListener.accept(code, level);
    }

    /** AIR resolves "type.name" in the app's R class. */
    public int getResourceId(String name) {
        int dot = name.indexOf('.');
        int id = activity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot), activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("No resource " + name);
        }
        return id;
    }
}
