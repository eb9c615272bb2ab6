// Stand-in for the BaseGameActivity of Google's BaseGameUtils sample library (over Google Play
// services' games and plus clients), which no registry serves. Sign-in uses the JSON file that
// the system property googleplay.data names: {"person": {"id", "name", "ageRange": {"min"}},
// "achievements": [ids]}, or {"signInFailure": <activity result code>} for a failed sign-in.
// The silent sign-in on start succeeds only once the user has signed in (kept in preferences
// until signOut).
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseGameActivity extends Activity {
    private static final String SIGNED_IN = "signedIn";

    private String debugTag;
    private GamesClient gamesClient;
    private PlusClient plusClient;
    private GameHelper.SignInFailureReason signInError;

    /** clients: which clients to use (games 1, plus 2); this stand-in always gives both. */
    protected BaseGameActivity(int clients) {
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    protected void enableDebugLog(boolean enabled, String tag) {
        debugTag = enabled ? tag : null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (plusClient != null) {
            return;
        }
        if (prefs().getBoolean(SIGNED_IN, false) && data().has("person")) {
            connect();
        } else {
            debugLog("silent sign-in failed: no signed-in user");
            onSignInFailed();
        }
    }

    protected void beginUserInitiatedSignIn() {
        signInError = null;
        int failure = data().optInt("signInFailure", 0);
        if (failure != 0) {
            debugLog("user sign-in failed: " + failure);
            signInError = new GameHelper.SignInFailureReason(failure);
            onSignInFailed();
        } else {
            prefs().edit().putBoolean(SIGNED_IN, true).apply();
            connect();
        }
    }

    private void connect() {
        JSONObject data = data();
        Set<String> achievements = new HashSet<String>();
        JSONArray ids = data.optJSONArray("achievements");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            achievements.add(ids.optString(i));
        }
        Person person = new Person(data.optJSONObject("person"));
        debugLog("signed in as " + person.getId());
        plusClient = new PlusClient(person);
        gamesClient = new GamesClient(achievements);
        onSignInSucceeded();
    }

    protected boolean isSignedIn() {
        return plusClient != null;
    }

    protected void signOut() {
        prefs().edit().remove(SIGNED_IN).apply();
        plusClient = null;
        gamesClient = null;
        debugLog("signed out");
    }

    protected GamesClient getGamesClient() {
        return gamesClient;
    }

    protected PlusClient getPlusClient() {
        return plusClient;
    }

    protected boolean hasSignInError() {
        return signInError != null;
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return signInError;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("basegameutils", MODE_PRIVATE);
    }

    private static JSONObject data() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("googleplay.data")))));
        } catch (Exception e) {
            throw new IllegalStateException("googleplay.data: " + e, e);
        }
    }

    private void debugLog(String message) {
        if (debugTag != null) {
            Log.d(debugTag, message);
        }
    }
}
