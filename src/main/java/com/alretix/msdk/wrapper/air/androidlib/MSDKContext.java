/*
 * Exposes the extension's native functions to the AIR runtime. getFunctions maps each name the
 * ActionScript side calls to an FREFunction handler, and adds a retrieveResult getter.
 * MSDK.createContext builds this context and stores it in MSDK.extensionContext, so its lifetime
 * is tied to MSDK's static fields.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.alretix.msdk.wrapper.air.androidlib.functions.Functions;
import com.alretix.msdk.wrapper.air.androidlib.functions.RetrieveResultFunction;

import java.util.HashMap;
import java.util.Map;

public class MSDKContext extends FREContext {

    public static final String TAG = "MSDKContext";

    /**
     * Called when this context is disposed.
     */
    @Override
    public void dispose() {
        // Only logs here; the static references to this context and to the app context are cleared
        // in MSDK.dispose instead.
        Log.d(TAG, "Context disposed.");
    }

    /**
     * Returns a ActionScript dictionary of functions that can be called from the AIR SWF
     * library. 
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        // A fresh map is built on each call, and its keys are the exact names the ActionScript
        // side uses to invoke native code, so renaming a key breaks every caller using the old
        // name.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        // Every handler except retrieveResult is a static field of Functions, so the same handler
        // instances are shared by every context this extension creates.
        functions.put("initializeLibrary", Functions.InitializeFunction);
        functions.put("openFacebookSession", Functions.OpenFacebookSessionFunction);
        functions.put("openSession", Functions.OpenSessionFunction);
        functions.put("closeFacebookSession", Functions.CloseFacebookSessionFunction);
        functions.put("closeSession", Functions.CloseSessionFunction);
        functions.put("getSessionState", Functions.GetSessionStateFunction);
        functions.put("isSNLoggedIn", Functions.IsSNLoggedInFunction);
        functions.put("isSNAuthorized", Functions.IsSNAuthorizedFunction);
        functions.put("getSessionToken", Functions.GetSessionTokenFunction);
        functions.put("getStrangers", Functions.GetStrangersFunction);
        functions.put("getUsersByIDs", Functions.GetUsersByIDsFunction);
        functions.put("getFriends", Functions.GetFriendsFunction);
        functions.put("publishActivity", Functions.PublishActivityFunction);
        functions.put("getCurrentUser", Functions.GetCurrentUserFunction);
        functions.put("getUserPhotoThumbnail", Functions.GetUserPhotoThumbnailFunction);
        functions.put("setLeaderboardScore", Functions.SetLeaderboardScoreFunction);
        functions.put("changePlayerHandle", Functions.ChangePlayerHandleFunction);
        functions.put("getFacebookFriends", Functions.GetFacebookFriendsFunction);
        functions.put("getNeighbors", Functions.GetNeighborsFunction);
        functions.put("getPlayerHandle", Functions.GetPlayerHandleFunction);
        functions.put("getRequests", Functions.GetRequestsFunction);
        functions.put("getRequestsByType", Functions.GetRequestsByTypeFunction);
        functions.put("replyRequests", Functions.ReplyRequestsFunction);
        functions.put("sendRequest", Functions.SendRequestFunction);
        functions.put("unlockAchievement", Functions.UnlockAchievementFunction);
        functions.put("viewAchievements", Functions.ViewAchievementsFunction);
        functions.put("setIDMappingConflictResolution", Functions.SetIDMappingConflictResolutionFunction);
        functions.put("setRunFrameInterval", Functions.SetRunFrameIntervalFunction);
        
        // Special MSDK Result Getter Function
        functions.put("retrieveResult", new RetrieveResultFunction());
        
        // Because this is a plain HashMap, a repeated key would silently replace the earlier
        // handler; every key registered above is distinct.
        return functions;
    }

}
