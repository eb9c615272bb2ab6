// Stand-in for the DMOAnalytics SDK (com.disneymobile.analytics), which no registry serves and
// whose server can't be reached. It queues the logged events with their context, and a flush
// logs what it would send (the app key and the events) and empties the queue.
package com.disneymobile.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMOAnalytics {
    private static final String TAG = "DMOAnalytics";
    private static DMOAnalytics shared;

    private final String key;
    private JSONArray queue = new JSONArray();

    /** Makes the shared instance. */
    public DMOAnalytics(Context context, String key, String secret) {
        this.key = key;
        shared = this;
    }

    public static DMOAnalytics sharedAnalyticsManager() {
        if (shared == null) {
            throw new IllegalStateException("DMOAnalytics is not initialized");
        }
        return shared;
    }

    public void logAnalyticsEvent(String name) {
        logAnalyticsEventWithContext(name, null);
    }

    public void logAnalyticsEventWithContext(String name, JSONObject context) {
        try {
            JSONObject event = new JSONObject().put("event", name);
            if (context != null) {
                event.put("context", context);
            }
            queue.put(event);
            Log.d(TAG, "queued " + event);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void flushAnalyticsQueue() {
        Log.i(TAG, "flush key=" + key + " events=" + queue);
        queue = new JSONArray();
    }
}
