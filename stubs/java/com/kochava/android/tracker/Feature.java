// Stand-in for the Kochava attribution SDK's tracker (com.kochava.android.tracker.Feature),
// which no registry serves. It sends nothing: it keeps the session state and logs each call
// with its values. linkIdentity answers on the caller's Handler with "linkIdentityBool".
package com.kochava.android.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Map;

public class Feature {
    private static final String TAG = "KochavaTracker";

    private boolean sessionActive;

    public Feature(Context context, String appGUID, String password) {
        Log.i(TAG, "tracker created for app " + appGUID + " with password " + password);
    }

    public void event(String name, String value) {
        Log.i(TAG, "event " + name + " " + value);
    }

    public void eventSpatial(String name, double latitude, double longitude, double accuracy, String limitersJson) {
        Log.i(TAG, "spatial event " + name + " " + latitude + "," + longitude + " accuracy " + accuracy + " limiters " + limitersJson);
    }

    public void linkIdentity(Map<String, String> pairs, Handler handler) {
        Log.i(TAG, "link identity " + pairs);
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean("linkIdentityBool", !pairs.isEmpty());
        message.setData(data);
        message.sendToTarget();
    }

    public void startSession() {
        sessionActive = true;
        Log.i(TAG, "session started");
    }

    public void endSession() {
        Log.i(TAG, sessionActive ? "session ended" : "no session to end");
        sessionActive = false;
    }
}
