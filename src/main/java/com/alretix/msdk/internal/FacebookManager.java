/*
 * Connects a native caller to the Facebook Android SDK. It opens, inspects and closes sessions,
 * fetches the current user, friends or users by id, posts scores and feed items, and sends
 * requests through the FacebookUIProxy activity. Each public call returns an MSDKStatus native
 * code at once, and the real outcome arrives later through a completion method that forwards the
 * native callback pointer to MSDKWrapper. Three pieces of shared state hold the flow together:
 * mFacebookUIProxyState allows one proxy screen at a time, the open-session fields mark a login in
 * flight, and mPendingRequests holds posts that wait for publish permission. Every
 * startFacebookUIProxy launch must be answered by a facebookUIProxyResult call, which also sets
 * the proxy state back to NONE.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns all Facebook state for the SDK, so every session, request and proxy screen
 * goes through the one shared instance.
 */
public final class FacebookManager {

    /**
     * Key under which the proxy's result bundle carries the result string that the SEND_REQUEST
     * branch reads.
     */
    public static final String REQUEST_RESULT_KEY = "result";
    /**
     * sendRequest writes the context and pointer into the bundle it gives the proxy under these
     * two keys, and facebookUIProxyResult reads them back from the result bundle under the same
     * keys.
     */
    public static final String REQUEST_CONTEXT_KEY = "context";
    public static final String REQUEST_CALLBACK_PTR_KEY = "native_callback_pointer";
    /**
     * Permission that hasPublishPermission looks for before asyncPostInfo posts directly instead
     * of showing the permission UI first.
     */
    protected static final String PUBLISH_PERMISSION = "publish_actions";
    /**
     * Built during class initialisation while INSTANCE is still null, so the constructor's guard
     * passes for this one instance and throws for any later construction.
     */
    private final static FacebookManager INSTANCE = new FacebookManager();
    /**
     * Proxy action now on screen, where NONE means no proxy is showing. startFacebookUIProxy sets
     * it and facebookUIProxyResult uses it to choose how to handle the result before setting it
     * back to NONE.
     */
    private FacebookUIProxy.Action mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
    /**
     * POST requests queued while the publish-permission UI is showing. On success they are sent as
     * one batch; otherwise each gets USER_CANCELED through its PendingRequestCallback and the
     * queue is emptied.
     */
    private ArrayList<Request> mPendingRequests = new ArrayList<Request>();
    /**
     * Requests are added here by asyncGetUserByIDRequests as each one starts.
     */
    private ArrayList<Request> mPendingGetUsersByIDsRequests = new ArrayList<Request>();

    /**
     * A nonzero value marks an openSession in flight, and zero means idle. A caller that passes
     * context 0 is therefore not seen as in progress by the guard in openSession or by the LOGIN
     * branch.
     */
    private long mOpenSessionContext = 0;
    /**
     * Stored with mOpenSessionContext and passed back to MSDKWrapper when the open completes.
     */
    private long mOpenSessionNativeCallbackPointer = 0;

    /**
     * Filled from the /me response once a session opens. It stays null until then.
     */
    private String mCurrentUserID = null;

    private FacebookManager() {
        // The constructor has to be private in order to prevent multiple instances of FacebookManager
        if (INSTANCE != null) {
            throw new IllegalStateException("FacebookManager is already instantiated");
        }
    }

    /**
     * Reports app activation to Facebook app events for the given activity; a null activity is
     * ignored.
     */
    public void setCurrentActivity(Activity currentActivity) {
        if (currentActivity != null) {
            AppEventsLogger.activateApp(currentActivity);
        }
    }

    public static FacebookManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentUserID() {
        return mCurrentUserID;
    }

    /**
     * Returns null when no active session exists, otherwise the active session's token.
     */
    public String getAccessToken() {
        String retValue = null;
        Session session = Session.getActiveSession();
        if (session != null) {
            retValue = session.getAccessToken();
        }
        return retValue;
    }

    /**
     * Rules: a null session gives false; a null or empty request list gives true; a session whose
     * granted list is null gives false; otherwise every requested name must be granted. For
     * example, granted [email, public_profile] and requested [email] gives true, and requested
     * [email, user_friends] gives false.
     */
    public boolean sessionHasPermissions(Session session, List<String> permissions) {
        boolean bHasPermissions = false;

        if (session == null) {
            bHasPermissions = false;
        } else if (permissions == null || permissions.size() == 0) {
            bHasPermissions = true;
        } else {
            List<String> acceptedPermissions = session.getPermissions();
            if (acceptedPermissions == null) {
                bHasPermissions = false;
            } else {
                bHasPermissions = acceptedPermissions.containsAll(permissions);
            }
        }

        return bHasPermissions;
    }

    /**
     * Opens a session with the given read and publish permissions. A session loaded from the token cache
     * is reused when it has the requested permissions and application id; otherwise the login UI is shown.
     *
     * @return MSDKStatus.SUCCESS when the cached session was used or the login UI was shown,
     * or an error status when the operation failed
     */
    public int openSession(final long context, final long nativeCallbackPointer,
                           String fbAppId, String readPermissionsStr, String publishPermissionsStr) {
        Logger.d("FacebookManager::openSession");
        int retValue;

        // Only one open may be in flight. A second call before completion returns
        // OPERATION_IN_PROGRESS and leaves the first call's context and pointer untouched.
        if (mOpenSessionContext != 0) {
            retValue = MSDKStatus.OPERATION_IN_PROGRESS.getNative();
        } else {
            Activity currentActivity = getCurrentActivityNative();
            // The login UI needs an activity to start from and a session needs an app id, so
            // either one missing ends the call with INVALID_ARGUMENT.
            if (currentActivity == null || fbAppId == null) {
                retValue = MSDKStatus.INVALID_ARGUMENT.getNative();
            } else {
                Session session = Session.getActiveSession();

                String[] readPermissions = null;
                String[] publishPermissions = null;

                // The lists are comma-separated and entries are not trimmed, so "email,
                // user_friends" yields " user_friends" with a leading space.
                if (readPermissionsStr != null) {
                    readPermissions = readPermissionsStr.split(",");
                }

                if (publishPermissionsStr != null) {
                    publishPermissions = publishPermissionsStr.split(",");
                }

                // A session restored from the token cache but not yet opened is reused only when
                // it holds every requested read and publish permission and was made for the same
                // app id. openForRead(null) then opens it from the cached token without UI;
                // otherwise clearing it closes it, so the next block builds a fresh session.
                if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
                    if (!sessionHasPermissions(session, readPermissions == null ? null : Arrays.asList(readPermissions))
                            || !sessionHasPermissions(session, publishPermissions == null ? null : Arrays.asList(publishPermissions))
                            || !fbAppId.equals(session.getApplicationId())) {
                        session.closeAndClearTokenInformation();
                    } else {
                        session.openForRead(null);
                    }
                }

                // The new session caches its token in shared preferences, so a later launch can
                // restore it in the CREATED_TOKEN_LOADED state that the block above checks.
                if (session == null || session.isClosed()) {
                    session = new Session.Builder(currentActivity).setApplicationId(fbAppId).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(currentActivity)).build();
                    Session.setActiveSession(session);
                }

                // Stored before either branch because both completion paths, the /me callback and
                // facebookUIProxyResult, read these fields to report back.
                mOpenSessionContext = context;
                mOpenSessionNativeCallbackPointer = nativeCallbackPointer;

                // An already open session skips the UI: /me is fetched to fill mCurrentUserID, and
                // its callback dispatches completion. The returned code only says whether that
                // request started.
                if (session != null && session.isOpened()) {
                    Logger.d("FacebookManager::openSession - using session from cache. sessionState = " + session.getState().toString());
                    retValue = getCurrentUserCacheForOpenSession(MSDKStatus.SUCCESS).getNative();
                } else {
                    Logger.d("FacebookManager::openSession - starting a new session");
                    // The permissions travel to the proxy in this bundle. The LOGIN result bundle
                    // must carry publishPermissions back so facebookUIProxyResult can ask for them
                    // in a second step.
                    Bundle limitedParams = new Bundle();
                    limitedParams.putStringArray("readPermissions", readPermissions);
                    limitedParams.putStringArray("publishPermissions", publishPermissions);
                    MSDKStatus loginUIStatus = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.LOGIN, limitedParams);
                    // When the UI could not start, the in-flight marker is cleared so a later
                    // openSession is not refused, and no completion is dispatched since the caller
                    // already gets the error code.
                    if (loginUIStatus != MSDKStatus.SUCCESS) {
                        mOpenSessionContext = 0;
                        mOpenSessionNativeCallbackPointer = 0;
                    }
                    retValue = loginUIStatus.getNative();
                }
            }
        }

        return retValue;
    }

    /**
     * Reports the open result with the stored pointer, then zeroes the in-flight marker so another
     * openSession is accepted.
     */
    private void dispatchOpenSessionComplete(final MSDKStatus status) {
        openSessionCompleteNative(mOpenSessionContext, mOpenSessionNativeCallbackPointer, status.getNative());
        mOpenSessionContext = 0;
        mOpenSessionNativeCallbackPointer = 0;
    }

    /**
     * Sends /me for an open session. In the callback a response error turns the given status into
     * GENERIC_ERROR; otherwise the given status, such as SUCCESS or PARTIAL_SUCCESS, is kept and
     * the user id is recorded. The callback runs only when the returned status is SUCCESS.
     */
    private MSDKStatus getCurrentUserCacheForOpenSession(final MSDKStatus status) {
        MSDKStatus getCurrentUserStatus = getCurrentUserInternal(null, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                MSDKStatus openSessionStatus = status;
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Logger.e("FacebookManager::getCurrentUserCacheForOpenSession: " + error.getErrorMessage());
                    openSessionStatus = MSDKStatus.GENERIC_ERROR;
                } else {
                    mCurrentUserID = user.getId();
                }

                dispatchOpenSessionComplete(openSessionStatus);
            }

        });

        return getCurrentUserStatus;
    }

    /**
     * Builds a bit mask with one authorization flag and one login flag. OPENED gives
     * APP_AUTHORIZED plus LOGGED_IN_LOCAL_CACHED, CREATED gives APP_NOT_AUTHORIZED plus
     * NOT_LOGGED_IN, and CLOSED gives APP_AUTHORIZED plus NOT_LOGGED_IN, because only CREATED and
     * CLOSED_LOGIN_FAILED count as unauthorized.
     */
    public int getSessionState() {
        int retValue = 0;
        Session session = Session.getActiveSession();
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity != null) {
            AppEventsLogger.activateApp(currentActivity);
        }

        // A session built here is used only to read its state; it is not made the active session.
        if (session == null && currentActivity != null) {
            session = new Session.Builder(currentActivity).build();
        }

        // With no active session and no activity, both negative flags are reported.
        if (session == null) {
            retValue |= MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
            retValue |= MSDKSessionState.NOT_LOGGED_IN.getNative();
        } else {
            SessionState state = session.getState();

            // Is app authorized or not
            boolean isAppNotAuthorized = state.equals(SessionState.CREATED)
                    || state.equals(SessionState.CLOSED_LOGIN_FAILED);
            if (isAppNotAuthorized) {
                retValue |= MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
            } else {
                retValue |= MSDKSessionState.APP_AUTHORIZED.getNative();
            }

            // Is user logged in or not
            boolean isSessionOpened = state.isOpened();
            if (isSessionOpened) {
                retValue |= MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative();
            } else {
                retValue |= MSDKSessionState.NOT_LOGGED_IN.getNative();
            }
        }

        return retValue;
    }

    public String getSessionToken() {
        return getAccessToken();
    }

    /**
     * Close current session
     *
     * @return MSDKStatus
     */
    public int closeSession(long context, long nativeCallbackPointer) {
        // get the active Session
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }

        closeSessionCompleteNative(context, nativeCallbackPointer, MSDKStatus.SUCCESS.getNative());

        return MSDKStatus.SUCCESS.getNative();
    }

    /**
     * Shared /me helper. It returns INVALID_ARGUMENT with no activity, INVALID_STATE when the
     * session is not open, and SUCCESS once the request is posted to the UI thread; the callback
     * runs only in that last case.
     */
    private MSDKStatus getCurrentUserInternal(Bundle params, Request.GraphUserCallback callback) {
        Activity currentActivity = getCurrentActivityNative();
        MSDKStatus requestStatus = MSDKStatus.INVALID_ARGUMENT;

        if (currentActivity != null) {
            requestStatus = MSDKStatus.SUCCESS;
            // get the active Session
            final Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                final Request request = Request.newMeRequest(session, callback);

                if (params != null) {
                    request.setParameters(params);
                }

                //make Request -- must be on UI thread
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }
                });
            } else {
                String sessionInfo = session == null ? "<null>" : session.toString();
                Logger.e("FacebookManager::getCurrentUser: Unable to make the request because session is not open:" + sessionInfo);
                requestStatus = MSDKStatus.INVALID_STATE;
            }
        }

        return requestStatus;
    }

    /**
     * The native side gets the raw JSON of the user object, or an empty string on a response
     * error, so an empty string is the failure signal.
     */
    public int getCurrentUser(final long context, Bundle params, final long nativeCallbackPointer) {
        MSDKStatus requestStatus = getCurrentUserInternal(params, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                String resultString = "";
                FacebookRequestError error = response.getError();
                if (error == null) {
                    resultString = response.getGraphObject().getInnerJSONObject().toString();
                } else {
                    Logger.e("FacebookManager::getCurrentUser: " + error.getErrorMessage());
                }

                getCurrentUserCompleteNative(context, nativeCallbackPointer, resultString);
            }
        });

        return requestStatus.getNative();
    }

    /**
     * Same contract as getCurrentUser but for the friends list. The request is built and its
     * params applied on the UI thread before it runs.
     */
    public int getFriends(final long context, Bundle params, final long nativeCallbackPointer) {
        Activity currentActivity = getCurrentActivityNative();
        MSDKStatus requestStatus = MSDKStatus.INVALID_ARGUMENT;
        if (currentActivity == null) {
            return requestStatus.getNative();
        }

        requestStatus = MSDKStatus.SUCCESS;
        // get the active Session
        final Session session = Session.getActiveSession();
        // Only an open session can make the request; any other state returns INVALID_STATE and
        // never calls the completion.
        if (session != null && session.isOpened()) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request getFriendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

                        @Override
                        public void onCompleted(List<GraphUser> users, Response response) {
                            String resultString = "";
                            FacebookRequestError error = response.getError();
                            if (error == null) {
                                resultString = response.getGraphObject().getInnerJSONObject().toString();
                            } else {
                                Logger.e("FacebookManager::getFriends: " + error.getErrorMessage());
                            }

                            getFriendsCompleteNative(context, nativeCallbackPointer, resultString);
                        }
                    });
                    if (params != null) {
                        getFriendsRequest.setParameters(params);
                    }

                    Logger.d("getFriends: params: " + params);
                    getFriendsRequest.executeAsync();
                }
            });
        } else {
            String sessionInfo = session == null ? "<null>" : session.toString();
            Logger.e("FacebookManager::getFriends: Unable to make the request because session is not open:" + sessionInfo);
            requestStatus = MSDKStatus.INVALID_STATE;
        }

        return requestStatus.getNative();
    }

    /**
     * Runs a graph request with an empty path, so the ids and fields come wholly from params.
     * dispatchMSDKStatus does nothing here because these requests never enter mPendingRequests,
     * the only queue whose callbacks get a status without a response.
     */
    public int getUsersByIDs(final long context, Bundle params, final long nativeCallbackPointer) {
        Activity currentActivity = getCurrentActivityNative();
        MSDKStatus requestStatus = MSDKStatus.INVALID_ARGUMENT;
        if (currentActivity == null) {
            return requestStatus.getNative();
        }

        PendingRequestCallback callback = new PendingRequestCallback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                String resultString = "";
                if (error != null) {
                    Logger.e("FacebookManager::getUsersByIDs: " + error.getErrorMessage());
                } else {
                    resultString = response.getGraphObject().getInnerJSONObject().toString();
                    Logger.d("FacebookManager::getUsersByIDs: user search action success: " + resultString);
                }
                getUsersByIDsCompleteNative(context, nativeCallbackPointer, resultString);
            }

            @Override
            public void dispatchMSDKStatus(MSDKStatus status) {
                // No op.
            }
        };

        requestStatus = asyncGetUserByIDRequests(currentActivity, "", params, callback);
        return requestStatus.getNative();
    }

    /**
     * Looks up the permission in the active session's granted list, and gives false when no
     * session exists.
     */
    private boolean isPermissionGranted(String permission) {
        Session session = Session.getActiveSession();
        if (session == null) {
            return false;
        } else {
            List<String> permissions = session.getPermissions();
            return permissions.contains(permission);
        }
    }

    public boolean hasPublishPermission() {
        return isPermissionGranted(PUBLISH_PERMISSION);
    }

    /**
     * With publish permission the POST starts at once on the UI thread. Without it, the permission
     * UI is launched and the request is queued unless that launch gave INTERNAL_ERROR, so with
     * OPERATION_IN_PROGRESS it waits for the permission screen already showing. The returned
     * status reflects the UI launch, not the post.
     */
    private MSDKStatus asyncPostInfo(final Activity activity, final String graphPath, final Bundle postParams, final PendingRequestCallback callback) {
        MSDKStatus retValue = MSDKStatus.SUCCESS;

        final Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            retValue = MSDKStatus.INVALID_STATE;
        } else {
            if (!hasPublishPermission()) {
                retValue = startFacebookUIProxy(activity, FacebookUIProxy.Action.REQUEST_PUBLISH_PERMISSION, null);
                if (!retValue.equals(MSDKStatus.INTERNAL_ERROR)) {
                    // The request is built now with the callback that will later get either the
                    // batch response or USER_CANCELED.
                    final Request request = new Request(session, graphPath, postParams, HttpMethod.POST, callback);
                    mPendingRequests.add(request);
                    Logger.d("FacebookManager::asyncPostInfo: Added request to pending request Queue, current Q size: " + mPendingRequests.size());
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Request request = new Request(session, graphPath, postParams, HttpMethod.POST, callback);
                        RequestAsyncTask task = new RequestAsyncTask(request);
                        task.execute();
                    }
                });
            }
        }

        return retValue;
    }

    /**
     * Builds and starts the request on the UI thread. The returned SUCCESS only means an open
     * session existed when the call was made.
     */
    private MSDKStatus asyncGetUserByIDRequests(final Activity activity, final String graphPath, final Bundle searchParams, final PendingRequestCallback callback) {
        MSDKStatus retValue = MSDKStatus.SUCCESS;

        final Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            retValue = MSDKStatus.INVALID_STATE;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Request request = Request.newGraphPathRequest(session, graphPath, callback);
                    if (searchParams != null) {
                        request.setParameters(searchParams);
                    }
                    mPendingGetUsersByIDsRequests.add(request);
                    Logger.d("FacebookManager::asyncGetUserByIDRequests: Added request to pending request Queue, current Q size " + mPendingGetUsersByIDsRequests.size());
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    task.execute();
                }
            });
        }

        return retValue;
    }

    /**
     * Posts the score to me/scores. The callback maps a response with no error to SUCCESS and any
     * error to GENERIC_ERROR, and dispatchMSDKStatus is also how a refused permission reports
     * USER_CANCELED.
     */
    public int setLeaderboardScore(int score, final long context, final long nativeCallbackPointer) {
        Activity currentActivity = getCurrentActivityNative();
        MSDKStatus requestStatus = MSDKStatus.INVALID_ARGUMENT;
        if (currentActivity == null) {
            return requestStatus.getNative();
        }

        PendingRequestCallback callback = new PendingRequestCallback() {
            @Override
            public void onCompleted(Response response) {
                MSDKStatus status = MSDKStatus.GENERIC_ERROR;
                FacebookRequestError error = response.getError();
                if (error == null) {
                    status = MSDKStatus.SUCCESS;
                }
                if (status.equals(MSDKStatus.SUCCESS)) {
                    Logger.d("FacebookManager::setLeaderboardScore: success");
                } else {
                    Logger.e("FacebookManager::setLeaderboardScore: " + error.getErrorMessage());
                }
                dispatchMSDKStatus(status);
            }

            @Override
            public void dispatchMSDKStatus(MSDKStatus status) {
                setLeaderboardScoreCompleteNative(context, nativeCallbackPointer, status.getNative());
            }
        };

        Bundle postParams = new Bundle();
        postParams.putInt("score", score);
        requestStatus = asyncPostInfo(currentActivity, "me/scores", postParams, callback);
        return requestStatus.getNative();
    }

    /**
     * Needs an open session; the proxy shows the request dialog. The caller's bundle is changed in
     * place to carry context and pointer, and the SEND_REQUEST branch of facebookUIProxyResult
     * later delivers the result.
     */
    public int sendRequest(Bundle requestBundleParams, final long context, final long nativeCallbackPointer) {
        Activity currentActivity = getCurrentActivityNative();
        MSDKStatus retValue = MSDKStatus.INVALID_ARGUMENT;
        if (currentActivity == null) {
            return retValue.getNative();
        }

        retValue = MSDKStatus.SUCCESS;

        // There has to be an active session with the user logged in
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {

            requestBundleParams.putLong(REQUEST_CONTEXT_KEY, context);
            requestBundleParams.putLong(REQUEST_CALLBACK_PTR_KEY, nativeCallbackPointer);

            retValue = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.SEND_REQUEST, requestBundleParams);
            if (retValue != MSDKStatus.SUCCESS) {
                Logger.e("FacebookManager::sendRequest: error");
            }
        } else {
            String sessionInfo = session == null ? "<null>" : session.toString();
            Logger.e("FacebookManager::sendRequest: Unable to make the request because session is not open:" + sessionInfo);
            retValue = MSDKStatus.INVALID_STATE;
        }

        return retValue.getNative();
    }

    /**
     * Posts to me/feed. Success needs both no response error and an "id" field in the response,
     * and a missing id leaves GENERIC_ERROR.
     */
    public int publishActivity(Bundle postParams, final long context, final long nativeCallbackPointer) {
        Activity currentActivity = getCurrentActivityNative();
        MSDKStatus requestStatus = MSDKStatus.INVALID_ARGUMENT;
        if (currentActivity == null) {
            return requestStatus.getNative();
        }

        PendingRequestCallback actionPublishCallback = new PendingRequestCallback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                MSDKStatus status = MSDKStatus.GENERIC_ERROR;
                if (error != null) {
                    Logger.e("FacebookManager::publishActivity: " + error.getErrorMessage());
                } else {
                    JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                    String postId = null;
                    try {
                        postId = graphResponse.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (postId != null) {
                        Logger.d("FacebookManager::publishActivity: publish action success: " + postId);
                        status = MSDKStatus.SUCCESS;
                    }
                }
                dispatchMSDKStatus(status);
            }

            @Override
            public void dispatchMSDKStatus(MSDKStatus status) {
                publishActivityCompleteNative(context, nativeCallbackPointer, status.getNative());
            }
        };
        requestStatus = asyncPostInfo(currentActivity, "me/feed", postParams, actionPublishCallback);
        return requestStatus.getNative();
    }

    /**
     * Allows one proxy screen at a time. From NONE it launches and records the action. The same
     * action already showing gives OPERATION_IN_PROGRESS; a different one gives INTERNAL_ERROR.
     * The action travels as the REQUEST_CODE extra.
     */
    private MSDKStatus startFacebookUIProxy(Activity caller, FacebookUIProxy.Action action, Bundle extraParams) {
        MSDKStatus ret = MSDKStatus.SUCCESS;

        if (mFacebookUIProxyState.equals(FacebookUIProxy.Action.NONE)) {
            final Intent intent = new Intent(caller, FacebookUIProxy.class);
            intent.putExtra("REQUEST_CODE", action);
            if (extraParams != null) {
                intent.putExtra("extraParams", extraParams);
            }

            mFacebookUIProxyState = action;
            caller.startActivity(intent);
        } else if (mFacebookUIProxyState.equals(action)) {
            Logger.d("startFacebookUIProxy: Facebook UI " + mFacebookUIProxyState + "is already on screen, no-opt");
            ret = MSDKStatus.OPERATION_IN_PROGRESS;
        } else {
            Logger.e("startFacebookUIProxy: Facebook UI " + mFacebookUIProxyState + "is already on screen, something bad happened");
            ret = MSDKStatus.INTERNAL_ERROR;
        }

        return ret;
    }

    /**
     * Called once per proxy launch with its outcome. The branch is chosen by the action recorded
     * as showing, not by the status, and the state is set back to NONE at the end.
     */
    public void facebookUIProxyResult(MSDKStatus statusResult, Bundle bundleResult) {
        Logger.d("FacebookManager::facebookUIProxyResult: status:" + statusResult
                + ", bundleResult: " + bundleResult + ", showingUI:" + mFacebookUIProxyState + ", pendingRequests: " + mPendingRequests.size());
        switch (mFacebookUIProxyState) {
            case REQUEST_PUBLISH_PERMISSION:
                if (statusResult.equals(MSDKStatus.SUCCESS)) {
                    if (!mPendingRequests.isEmpty()) {
                        Activity currentActivity = getCurrentActivityNative();
                        if (currentActivity != null) {
                            // All queued posts go out in one batch with a 3000 ms timeout, and
                            // each request's own callback reports its result.
                            final RequestBatch batchRequest = new RequestBatch(mPendingRequests);
                            mPendingRequests.clear();
                            batchRequest.setTimeout(3000);
                            batchRequest.addCallback(new RequestBatch.Callback() {
                                @Override
                                public void onBatchCompleted(RequestBatch batch) {
                                    Logger.i("FacebookManager::facebookUIProxyStatusResult: sent batch request complete. size:" + batch.size());
                                }
                            });
                            Logger.i("FacebookManager::facebookUIProxyStatusResult: sending batch request with size:" + batchRequest.size());
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    batchRequest.executeAsync();
                                }
                            });
                        }
                    }
                } else {
                    // Permission refused or failed: each queued post is reported as USER_CANCELED
                    // without being sent, so every native caller still gets one completion.
                    for (int i = 0; i < mPendingRequests.size(); i++) {
                        Request.Callback callback = mPendingRequests.get(i).getCallback();
                        if (callback instanceof PendingRequestCallback) {
                            PendingRequestCallback originalCallback = (PendingRequestCallback) callback;
                            originalCallback.dispatchMSDKStatus(MSDKStatus.USER_CANCELED);
                        } else {
                            Logger.e("PendingRequest queue contains a invalid request callback");
                        }
                    }

                    mPendingRequests.clear();
                }
                break;

            case LOGIN:
                // A LOGIN result only matters while an open is in flight. If login succeeded but
                // the requested publish permissions are missing, a second proxy step asks for
                // them.
                if (mOpenSessionContext != 0) {
                    MSDKStatus st = statusResult;
                    if (st == MSDKStatus.SUCCESS) {
                        String[] publishPermissions = bundleResult.getStringArray("publishPermissions");
                        if (publishPermissions != null && !sessionHasPermissions(Session.getActiveSession(), Arrays.asList(publishPermissions))) {
                            Activity currentActivity = getCurrentActivityNative();
                            if (currentActivity == null) {
                                dispatchOpenSessionComplete(MSDKStatus.INTERNAL_ERROR);
                            } else {
                                // Reset to NONE first so the second launch passes
                                // startFacebookUIProxy's NONE check. The early return below skips
                                // the final reset, which would otherwise wipe the newly recorded
                                // state.
                                mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
                                st = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.OPEN_SESSION_PUBLISH_PERMISSIONS, bundleResult);
                                if (st == MSDKStatus.SUCCESS) {
                                    return;
                                } else {
                                    dispatchOpenSessionComplete(st);
                                }
                            }

                        } else {
                            // On success /me is fetched, and its callback dispatches completion.
                            // st changes from SUCCESS only when that request could not start, and
                            // the check below then reports it.
                            st = getCurrentUserCacheForOpenSession(st);
                        }
                    }

                    if (st != MSDKStatus.SUCCESS) {
                        dispatchOpenSessionComplete(st);
                    }
                }
                break;
            case OPEN_SESSION_PUBLISH_PERMISSIONS:
                MSDKStatus st = statusResult;
                // PARTIAL_SUCCESS is also accepted here and passed through the /me callback as the
                // final open status.
                if (st == MSDKStatus.SUCCESS || st == MSDKStatus.PARTIAL_SUCCESS) {
                    st = getCurrentUserCacheForOpenSession(st);
                }

                if (st != MSDKStatus.SUCCESS) {
                    dispatchOpenSessionComplete(st);
                }
                break;

            // Context and pointer come from the result bundle the proxy returns, not from fields.
            // With no bundle no completion is sent.
            case SEND_REQUEST:
                if (bundleResult != null) {
                    sendRequestCompleteNative(bundleResult.getLong(REQUEST_CONTEXT_KEY),
                            bundleResult.getLong(REQUEST_CALLBACK_PTR_KEY), statusResult.getNative(),
                            bundleResult.getString(REQUEST_RESULT_KEY));
                }
                break;
            default:
                break;
        }

        // Cleared after every result so the next startFacebookUIProxy call can launch.
        mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
    }

    /**
     * Request callback that can also be given a status without any response, which the cancel path
     * for queued posts needs.
     */
    private abstract class PendingRequestCallback implements Request.Callback {
        public abstract void dispatchMSDKStatus(MSDKStatus status);
    }

    // Completion calls: each hands on to MSDKWrapper
    private Activity getCurrentActivityNative() {
        // Current activity held by MSDKWrapper. When it is null, most public calls here return
        // INVALID_ARGUMENT.
        return MSDKWrapper.getInstance().getCurrentActivity();
    }

    private void sendRequestCompleteNative(long context, long nativeCallbackPointer, int statusCode, String result) {
        // Like each completion helper below, this drops the context and passes only the pointer,
        // status or result to MSDKWrapper.
        MSDKWrapper.getInstance().onFacebookSendRequestComplete(nativeCallbackPointer, statusCode, result);
    }

    private void closeSessionCompleteNative(long context, long nativeCallbackPointer, int statusCode) {
        MSDKWrapper.getInstance().onStatusComplete(nativeCallbackPointer, statusCode);
    }

    private void openSessionCompleteNative(long context, long nativeCallbackPointer, int loginStatusCode) {
        MSDKWrapper.getInstance().onOpenSessionComplete(MSDKSocialNetwork.FACEBOOK, nativeCallbackPointer, loginStatusCode);
    }

    private void getCurrentUserCompleteNative(long context, long nativeCallbackPointer, String graphResponseString) {
        MSDKWrapper.getInstance().onFacebookUserComplete(nativeCallbackPointer, graphResponseString);
    }

    private void getFriendsCompleteNative(long context, long nativeCallbackPointer, String graphResponseString) {
        // Friends and users-by-ids both report through onFacebookUsersComplete, so the native side
        // receives the same callback for either call.
        MSDKWrapper.getInstance().onFacebookUsersComplete(nativeCallbackPointer, graphResponseString);
    }

    private void getUsersByIDsCompleteNative(long context, long nativeCallbackPointer, String graphResponseString) {
        MSDKWrapper.getInstance().onFacebookUsersComplete(nativeCallbackPointer, graphResponseString);
    }

    private void setLeaderboardScoreCompleteNative(long context, long nativeCallbackPointer, int statusCode) {
        MSDKWrapper.getInstance().onStatusComplete(nativeCallbackPointer, statusCode);
    }

    private void publishActivityCompleteNative(long context, long nativeCallbackPointer, int statusCode) {
        MSDKWrapper.getInstance().onStatusComplete(nativeCallbackPointer, statusCode);
    }
}
