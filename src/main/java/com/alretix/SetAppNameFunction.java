/*
 * AIR function that passes its first argument, read as a String, to comScore.setAppName and
 * returns null.
 */
package com.alretix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;

public class SetAppNameFunction implements FREFunction {
    private static final String TAG = "SetAppNameFunction";

    /**
     * args[0] is the app name that comScore reports.
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // A missing or non-String argument throws here, and the exception is only logged.
            comScore.setAppName(args[0].getAsString());
        } catch (Exception e) {
            Log.e(TAG, "Unable to set the app name.", e);
        }
        return null;
    }

}
