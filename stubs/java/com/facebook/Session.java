// Stand-in for the Facebook Android SDK 3.x (com.facebook.Session), which no registry serves.
// Login and new permissions go through the stand-in's login screen (LoginActivity), which
// answers as the user of the run's data. Its token lasts for the app's run, so a session is never
// loaded from a token cache (CREATED_TOKEN_LOADED).
package com.facebook;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final Context context;
    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    /** The request code of the login or permission screen this session waits for, else -1. */
    private int pendingRequestCode = -1;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(Context context, String applicationId) {
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
    }

    /** The active session belongs to the running app: a new app (process) starts without one. */
    public static Session getActiveSession() {
        if (activeSession != null && activeSession.context != ActivityThread.currentApplication()) {
            activeSession = null;
        }
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public SessionState getState() {
        return state;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Shows the login screen. */
    public void openForRead(OpenRequest openRequest) {
        // There is no check of the state or of a pending request. The SDK throws if the session is
        // already opening or open, but here a second call re-adds the callback and restarts the
        // login.
        callbacks.add(openRequest.callback);
        setState(SessionState.OPENING, null);
        pendingRequestCode = openRequest.requestCode;
        startLogin(openRequest.activity, openRequest.permissions, openRequest.requestCode);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        // The SDK refuses this call on a session that is not open, but here it starts the login
        // screen from any state. The state stays as it is unless a grant sets
        // OPENED_TOKEN_UPDATED.
        pendingRequestCode = newPermissionsRequest.requestCode;
        startLogin(newPermissionsRequest.activity, newPermissionsRequest.permissions, newPermissionsRequest.requestCode);
    }

    private void startLogin(Activity activity, List<String> requested, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.PERMISSIONS, new ArrayList<String>(requested));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Takes the login screen's answer: the token and the permissions granted, or a refusal. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode) {
            return false;
        }
        pendingRequestCode = -1;
        boolean granted = resultCode == Activity.RESULT_OK && data != null;
        if (granted) {
            accessToken = data.getStringExtra(LoginActivity.TOKEN);
            for (String permission : data.getStringArrayListExtra(LoginActivity.PERMISSIONS)) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        Exception refused = granted ? null : new FacebookOperationCanceledException("User canceled log in.");
        if (state == SessionState.OPENING) {
            setState(granted ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED, refused);
        } else {
            setState(granted ? SessionState.OPENED_TOKEN_UPDATED : state, refused);
        }
        return true;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions = new ArrayList<String>();
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", token:" + (accessToken == null ? "null" : "ACCESS_TOKEN_REMOVED")
                + ", appId:" + applicationId + ", permissions:" + permissions + "}";
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * The strategy is ignored, whereas the SDK's Builder keeps it so that the session can load
         * and save its token through it.
         */
        public Builder setTokenCachingStrategy(SharedPreferencesTokenCachingStrategy tokenCachingStrategy) {
            return this;
        }

        public Session build() {
            // A null applicationId stays null, while the SDK falls back to the application id in
            // the app's manifest metadata.
            return new Session(context, applicationId);
        }
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();
        /**
         * An unset request code stays 0 here, not the SDK's own default authorize code.
         */
        int requestCode;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        /**
         * The audience is dropped; the SDK passes it to the login dialog.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = permissions == null ? new ArrayList<String>() : Arrays.asList(permissions);
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        int requestCode;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }
}
