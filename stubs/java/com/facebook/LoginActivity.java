// Stand-in for the Facebook Android SDK 3.x login screen (com.facebook.LoginActivity), which no
// registry serves. It answers as the user of the run's data (see Graph), half a second after it
// opens: it grants the permissions asked for when the user grants them all, and is canceled
// otherwise or when the data names no user.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {
    static final String PERMISSIONS = "com.facebook.permissions";
    static final String TOKEN = "com.facebook.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> permissions = getIntent().getStringArrayListExtra(PERMISSIONS);
        JSONArray grants = Graph.get().data.optJSONArray("grants");
        List<String> granted = new ArrayList<String>();
        for (int i = 0; grants != null && i < grants.length(); i++) {
            granted.add(grants.optString(i));
        }
        final boolean answer = !Graph.get().me().isEmpty() && granted.containsAll(permissions);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(Graph.TAG, "login " + Graph.get().me() + " asked for " + permissions + (answer ? ": granted" : ": refused"));
                if (answer) {
                    setResult(RESULT_OK, new Intent().putExtra(TOKEN, Graph.get().data.optString("token"))
                            .putStringArrayListExtra(PERMISSIONS, permissions));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }, 500);
    }
}
