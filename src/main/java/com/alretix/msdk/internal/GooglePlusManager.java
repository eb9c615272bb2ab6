package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.plus.model.people.Person;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.internal.GooglePlayActivity.Action;

/**
 * Process-wide singleton that starts GooglePlayActivity for native callers and routes each result
 * back to the matching native callback. Only one activity action can run at a time;
 * mCurrentActivityAction holds it until googlePlayActivityResult resets it to NONE.
 */
public final class GooglePlusManager {
    
    private static final GooglePlusManager INSTANCE = new GooglePlusManager();

    public static GooglePlusManager getInstance() {
        return INSTANCE;
    }

    /**
     * The minimum age requirement that people must meet in order to play the game.
     */
    private static final int MINIMUM_AGE = 13;
    
    /**
     * Attribute names for the native callback objects
     */
    public static final String REQUEST_CONTEXT_KEY      = "context";
    public static final String REQUEST_CALLBACK_PTR_KEY = "native_callback_pointer";
    public static final String REQUEST_RESULT_KEY       = "result";
    
    /**
     * The Person object associated with the player.
     */
    private Person mUserPerson = null;
    private String mCurrentUserID = null;
    
    /**
     * The action the GooglePlayActivity is currently performing.
     */
    private GooglePlayActivity.Action mCurrentActivityAction;
    
    /**
     * Private constructor 
     */
    private GooglePlusManager() {
        // INSTANCE is still null while the static initializer runs this constructor, so only the
        // first construction passes. Any later construction, for example through reflection,
        // throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("GooglePlusManager is already instantiated");
        }
        
        // NONE means no GooglePlayActivity is on screen. startGooglePlayActivity rejects every
        // request until the action is back to NONE.
        mCurrentActivityAction = GooglePlayActivity.Action.NONE;
    }
    
    /**
     * Returns the activity of the current MSDK context
     * @return The current android Activity
     */
    private Activity getCurrentActivityNative() {
        return MSDKWrapper.getInstance().getCurrentActivity();
    }

    /**
     * Sets the Person represented by the Player logged into Google Plus.
     * A null value is logged and ignored.
     * @param value    The person object to be used.
     */
    public void setUserPerson(Person value) {
        // A null person leaves the previously cached person and ID in place rather than logging
        // out.
        if (value != null) {
            mUserPerson = value;
            mCurrentUserID = mUserPerson.getId();
            
        } 
        else {
            Logger.e("GooglePlusManager::setUserPerson() passed a null value");
        }
    }
    
    /**
     * Returns the Google Play ID of the current user
     */
    public String getCurrentUserID() {
        return mCurrentUserID;
    }
   
    /**
     * 
     * @return  True if the Player logged into Google Plus is marked as underage, false otherwise.
     */
    public boolean isUnderage() {
        boolean result = false;
        
        // An unknown age never counts as underage: no person, no age range, or a range without a
        // minimum all give false. A minimum of 12 gives true, a minimum of 13 gives false.
        if (mUserPerson != null && mUserPerson.hasAgeRange()) {
            Person.AgeRange userRange = mUserPerson.getAgeRange();
            if (userRange.hasMin()) {
                int minAge = userRange.getMin();
                result = minAge < MINIMUM_AGE;
            }
        }
        
        return result;
    }
        
    // ---------------------------------------------------------
    // GOOGLE PLAY ACTIVITY ABSTRACTION
    // ---------------------------------------------------------
    
    @SuppressWarnings("unused")
    private void closeSessionCompleteNative(long contextPtr, 
                                                   long nativeCallbackPtr, 
                                                   int statusCode) {
        MSDKWrapper.getInstance().onStatusComplete(nativeCallbackPtr, statusCode);
    }
    
    @SuppressWarnings("unused")
    private void openSessionCompleteNative(long contextPtr, 
                                                  long nativeCallbackPtr, 
                                                  int statusCode) {
        MSDKWrapper.getInstance().onOpenSessionComplete(MSDKSocialNetwork.GOOGLE_PLAY, nativeCallbackPtr, statusCode);
    }
    
    @SuppressWarnings("unused")
    private void publishActivityCompleteNative(long contextPtr, 
                                                      long nativeCallbackPtr, 
                                                      int statusCode) {
        MSDKWrapper.getInstance().onStatusComplete(nativeCallbackPtr, statusCode);
    }
    
    @SuppressWarnings("unused")
    private void unlockAchievementCompleteNative(long contextPtr, 
                                                        long nativeCallbackPtr, 
                                                        int statusCode,
                                                        String result) {
        MSDKWrapper.getInstance().onStringComplete(nativeCallbackPtr, statusCode, result);
    }
    
    @SuppressWarnings("unused")
    private void viewAchievementsCompleteNative(long contextPtr, 
                                                       long nativeCallbackPtr, 
                                                       int statusCode) {
        MSDKWrapper.getInstance().onStatusComplete(nativeCallbackPtr, statusCode);
    }

    /**
     * Starts a GooglePlayActivity
     * @param action
     * @param nativeContext
     * @param callbackPointer
     * @param extraParams
     */
    private MSDKStatus startGooglePlayActivity(Action action, 
                                               long nativeContext, 
                                               long callbackPointer, 
                                               Bundle extraParams) {
        
        MSDKStatus result = MSDKStatus.SUCCESS;
        
        Activity currentActivity = this.getCurrentActivityNative();
        
        // Checks run in this order: no activity, then no logged-in user, then an action already
        // running. Only the first failing check decides the status.
        if (currentActivity == null) {
            result = MSDKStatus.INTERNAL_ERROR;
        }
        else if (   action != Action.LOGIN 
                &&  this.getSessionState() != MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative()) {
            // Every action except login requires a logged in user
            result = MSDKStatus.INVALID_STATE;
        } 
        else if (!mCurrentActivityAction.equals(Action.NONE)) {
            Logger.e("GooglePlusManager::startGooglePlayActivity: " +
                        "Action " + mCurrentActivityAction.toString() +
                        " is already on screen. " + 
                        "Please wait until previous action is finished.");
            // The rejected request's callback is never invoked; the caller only gets this status
            // back.
            result = MSDKStatus.OPERATION_IN_PROGRESS;
        }
        else {
            // Only start a new activity if we are not currently running one
            Logger.d("GooglePlusManager::startGooglePlayActivity() - " + action.toString());
            
            // Trigger an activity that performs the requested action.
            Intent intent = new Intent(currentActivity, GooglePlayActivity.class);
            // The native context and callback pointers go along as long extras so that
            // googlePlayActivityResult can hand them back to the right native callback.
            intent.putExtra("REQUEST_CODE", action);
            intent.putExtra("CONTEXT", nativeContext);
            intent.putExtra("NATIVE_CALLBACK", callbackPointer);
            
            if (extraParams != null) {
                intent.putExtra("extraParams", extraParams);
            }
            
            // The busy marker is set before launching, so a second request arriving before the
            // activity appears is rejected.
            mCurrentActivityAction = action;
            
            currentActivity.startActivity(intent);
            
            result = MSDKStatus.SUCCESS;
        }
        
        return result;
    }
    
    /**
     * Called from GooglePlayActivity when the activity has finished.
     * @param status
     * @param context
     * @param nativeCallback
     * @param result
     */
    public void googlePlayActivityResult(   MSDKStatus status,
                                            long context, 
                                            long nativeCallback,
                                            Object result) {
        
        Logger.d("GooglePlusManager::googlePlayActivityResult() - " + status.toString());
        
        // The result is routed by the stored action, not by anything the activity reports. A
        // result arriving while the action is NONE only resets state.
        switch (mCurrentActivityAction) {
        case LOGIN:
            // Whenever the cached person is underage, the reported status is replaced by
            // USER_UNDERAGE, whatever the activity returned.
            if (isUnderage()) {
                status = MSDKStatus.USER_UNDERAGE;
            }
            
            this.openSessionCompleteNative(context, nativeCallback, status.getNative());
            break;
            
        case LOGOUT:
            this.closeSessionCompleteNative(context, nativeCallback, status.getNative());
            break;
            
        case UNLOCK_ACHIEVEMENT:
            // The unlock result is the achievement id, or null when the unlock failed.
            this.unlockAchievementCompleteNative(context, nativeCallback, status.getNative(), (String) result);
            break;
            
        case VIEW_ACHIEVEMENTS:
            this.viewAchievementsCompleteNative(context, nativeCallback, status.getNative());
            break;

        default:
            break;
        }
        
        // The reset comes after the native callback. If that callback throws, the action stays set
        // and every later request gets OPERATION_IN_PROGRESS.
        mCurrentActivityAction = Action.NONE;
    }
    
        
    // ---------------------------------------------------------
    // SESSION AND ACHIEVEMENT OPERATIONS
    // ---------------------------------------------------------
    
    public int openSession(long context, long nativeCallback) {
        Logger.d("GooglePlusManager::openSession()");
        return startGooglePlayActivity( Action.LOGIN, 
                                        context, 
                                        nativeCallback, 
                                        null).getNative();
    }

    /**
     * A cached Person alone counts as logged in; no token or server state is checked.
     */
    public int getSessionState() {
        int result;
        
        if (mUserPerson != null) {
            result = MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative();
        }
        else {
            result = MSDKSessionState.NOT_LOGGED_IN.getNative();
        }
        
        return result;
    }

    public String getSessionToken() {
        return null;
    }

    public int closeSession(long context, long nativeCallback) {
        Logger.d("GooglePlusManager::closeSession()");

        // LOGOUT needs the LOGGED_IN state, so the activity must start before the cached user is
        // cleared. The fields are cleared once the start is accepted, before the logout result
        // arrives.
        MSDKStatus status = startGooglePlayActivity( Action.LOGOUT, 
                                                     context, 
                                                     nativeCallback, 
                                                     null);

        // Clear the class variables
        if (status == MSDKStatus.SUCCESS) {
            mUserPerson = null;
            mCurrentUserID = null;
        }

        return status.getNative();
    }

    public int publishActivity(Bundle postParams, long context, long nativeCallback) {
        return MSDKStatus.NOT_IMPLEMENTED.getNative();
    }

    public int unlockAchievement(long context, String achievementID, long nativeCallback) {
        Logger.d("GooglePlusManager::unlockAchievement()");
        
        Bundle params = new Bundle();
        // The achievement ID travels inside the extraParams bundle under this key.
        params.putString("achievementId", achievementID);
        
        return startGooglePlayActivity( Action.UNLOCK_ACHIEVEMENT, 
                                        context, 
                                        nativeCallback, 
                                        params).getNative();
        
    }

    public int viewAchievements(long context, long nativeCallback) {
        Logger.d("GooglePlusManager::viewAchievements()");
        return startGooglePlayActivity( Action.VIEW_ACHIEVEMENTS, 
                                        context, 
                                        nativeCallback, 
                                        null).getNative();
    }
}
