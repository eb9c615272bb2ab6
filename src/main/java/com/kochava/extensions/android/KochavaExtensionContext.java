/*
 * Bridges an AIR native extension to the Kochava tracker on Android. getFunctions maps each
 * ActionScript-callable name to an inner FREFunction that unpacks the FREObject arguments, calls
 * the matching ffi method and, for three of the names, wraps a boolean result. ffiInitKochava must
 * run before the tracking, identity-link or session calls, because it creates the Feature tracker
 * they use; it also stores this context in the static freContext. Identity linking is
 * asynchronous: a LinkHandler receives the tracker's reply and turns it into an IDENTITY_LINKED or
 * IDENTITY_LINK_FAILED status event for the ActionScript side. Exceptions inside each wrapper's
 * try block are caught and logged, so the caller just gets a null return.
 */
package com.kochava.extensions.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kochava.android.tracker.Feature;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class KochavaExtensionContext extends FREContext {
    public static final String TAG = "[KochavaEx]";

    /**
     * Status codes sent to ActionScript when an identity link completes; the level sent with them
     * is always empty.
     */
    public static final String IDENTITY_LINKED = "IDENTITY_LINKED";
    public static final String IDENTITY_LINK_FAILED = "IDENTITY_LINK_FAILED";

    /**
     * Filled from getActivity by ffiInitKochava and cleared by dispose; the tracker keeps whatever
     * activity was passed to it at init.
     */
    public Activity activity = null;
    /**
     * Static, so it holds whichever context last called ffiInitKochava and is overwritten on each
     * init.
     */
    public static FREContext freContext;

    /**
     * Null until ffiInitKochava runs; the event and link methods dereference it directly, while
     * the session methods check it for null first.
     */
    private Feature kTracker;

    KochavaExtensionContext() {
    }

    /**
     * Fails only when ffiIsKochavaAvailable returns false, which it never does as written, so
     * every call builds a new Feature and replaces any earlier tracker.
     */
    public boolean ffiInitKochava(String AppGUID, String Password) {

        if (!ffiIsKochavaAvailable()) {
            return false;
        }

        // create instance of the KochavaTracker
        activity = getActivity();
        KochavaExtensionContext.freContext = this;
        kTracker = new Feature(activity, AppGUID, Password);

        return true;
    }

    public void ffiTrackEvent(String EventName, String EventQuality) {
        // With kTracker still null this throws, and KCTrackEventFunction logs the exception and
        // returns null.
        kTracker.event(EventName, EventQuality);
    }

    public void ffiTrackSpatialEvent(String EventName, double latitude, double longitude, double accuracy) {
        String limitersJson = "";

        kTracker.eventSpatial(EventName, latitude, longitude, accuracy, limitersJson);
    }

    public void ffiLinkIdentity(Map<String, String> mapObject) {

        // The handler receives the result later through handleMessage rather than as a return
        // value from linkIdentity.
        final LinkHandler callback = new LinkHandler(this);
        Log.d(TAG, "Linking identity request...");
        kTracker.linkIdentity(mapObject, callback);
    }

    public boolean ffiIsKochavaAvailable() {
        // other extension functions will throw if not available.
        return true;
    }

    public void ffiOnActivated() {
        Log.d(TAG,"Kochava activated->session");
        // Activation before init is ignored instead of failing.
        if (this.kTracker != null) {
            this.kTracker.startSession();
        }
    }

    public void ffiOnDeactivated() {
        Log.d(TAG,"Kochava deactivated->session");
        if (this.kTracker != null) {
            this.kTracker.endSession();
        }
    }

    /**
     * dispatchStatusEventAsync queues code and level as a status event for ActionScript, so the
     * caller does not wait for delivery.
     */
    private void dispatchFlashEvent(String code, String level) {
        Log.d(TAG, "Flash Event " + code + "=" + level);
        dispatchStatusEventAsync(code, level);
    }

    @Override
    public void dispose() {
        // Only the activity reference is dropped; kTracker and the static freContext keep their
        // values.
        activity = null;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        // The keys must match the names the ActionScript side calls; each call builds a new map
        // with new function objects.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("ffiInitKochava", new KCInitFunction());
        functionMap.put("ffiTrackEvent", new KCTrackEventFunction());
        functionMap.put("ffiTrackSpatialEvent", new KCTrackSpatialEventFunction());
        functionMap.put("ffiLinkIdentity", new KCLinkIdentityFunction());
        functionMap.put("ffiOnActivated", new KCOnActivatedFunction());
        functionMap.put("ffiOnDeactivated", new KCOnDeactivatedFunction());
        functionMap.put("ffiIsAndroid", new KCIsAndroidFunction());
        functionMap.put("ffiIsKochavaAvailable", new KCIsKochavaAvailableFunction());

        return functionMap;
    }

    private class KCInitFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject result = null;
            try {
                // args[0] is the app GUID and args[1] is the password; if either is missing or not
                // a string, the exception is logged and null is returned instead of a boolean.
                String appGUID = args[0].getAsString();
                String password = args[1].getAsString();
                boolean success = ffiInitKochava(appGUID, password);
                result = FREObject.newObject(success);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return result;
        }
    }

    private class KCTrackEventFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String eventName = args[0].getAsString();
                String eventQuality = args[1].getAsString();
                ffiTrackEvent(eventName, eventQuality);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }
    }

    private class KCTrackSpatialEventFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String eventName = args[0].getAsString();
                // Argument order is name, latitude, longitude, accuracy, all read as doubles after
                // the name.
                double latitude = args[1].getAsDouble();
                double longitude = args[2].getAsDouble();
                double accuracy = args[3].getAsDouble();
                ffiTrackSpatialEvent(eventName, latitude, longitude, accuracy);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }
    }

    private class KCLinkIdentityFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // Expects two parallel arrays, where the key at index i pairs with the value at
                // index i; a non-array argument fails the cast and is logged.
                FREArray keys = (FREArray) args[0];
                FREArray values = (FREArray) args[1];
                Map<String, String> mapObject = encodeIdentityPairs(keys, values);
                ffiLinkIdentity(mapObject);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }
    }

    private class KCIsAndroidFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject result = null;
            try {
                // Constant true, since this code only runs in the Android build of the extension.
                result = FREObject.newObject(true);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return result;
        }
    }

    private class KCIsKochavaAvailableFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject result = null;
            boolean value = ffiIsKochavaAvailable();
            try {
                result = FREObject.newObject(value);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return result;
        }
    }

    private class KCOnActivatedFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                ffiOnActivated();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }
    }

    private class KCOnDeactivatedFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                ffiOnDeactivated();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }
    }

    /**
     * Pairs entries by index; for example, keys [a, b] and values [1, 2] give {a=1, b=2}. A
     * duplicate key keeps the later value. The loop bound is keys.getLength(), so extra values are
     * ignored. Any exception stops the loop, and the pairs already added are still returned.
     */
    static Map<String, String> encodeIdentityPairs(FREArray keys, FREArray values) {
        Map<String, String> mapObject = new HashMap<String, String>();

        try {

            for (int i = 0; i < keys.getLength(); i++) {
                mapObject.put(keys.getObjectAt(i).getAsString(), values.getObjectAt(i).getAsString());
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return mapObject;
    }

    /**
     * Static and holding only a WeakReference, so a pending link reply does not keep the extension
     * context reachable.
     */
    private static final class LinkHandler extends Handler {

        private final WeakReference<KochavaExtensionContext> context;

        LinkHandler(KochavaExtensionContext context) {
            this.context = new WeakReference<KochavaExtensionContext>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "OnLinkHandler callback");
            KochavaExtensionContext ctx = this.context.get();
            if(ctx != null) {
                Bundle b = msg.getData();
                // The tracker reports the outcome under linkIdentityBool; a missing key reads as
                // false and so dispatches IDENTITY_LINK_FAILED.
                boolean res = b.getBoolean("linkIdentityBool");
                if (res) {
                    ctx.dispatchFlashEvent(IDENTITY_LINKED, "");
                } else {
                    ctx.dispatchFlashEvent(IDENTITY_LINK_FAILED, "");
                }
            } else {
                // Reached when the context was collected before the reply arrived; the result is
                // dropped.
                Log.d(TAG, "Extension Context reference has leaked.");
            }
        }
    }

}
