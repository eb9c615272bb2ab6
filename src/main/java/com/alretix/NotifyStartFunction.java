/*
 * AIR function that hands the stored Context to the analytics library and starts it. Any exception
 * is logged instead of reaching the caller, and it returns null.
 */
package com.alretix;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;

public class NotifyStartFunction implements FREFunction {
    private static final String TAG = "NotifyStartFunction";

    private Context context;

    public NotifyStartFunction(Context context) {
        this.context = context;
    }

    /**
     * Starts comScore with the application context and what setAppName and setSecure gave it.
     */
    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        try {
            // The context is set before start() so the library has it when it starts.
            comScore.setAppContext(context);
            comScore.start();
        } catch (Exception e) {
            Log.e(TAG, "Unable to start comScore.", e);
        }
        return null;
    }

}
