/*
 * AIR function that passes its first argument, read as a Boolean, to comScore.setSecure and
 * returns null.
 */
package com.alretix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.comscore.analytics.comScore;

public class SetSecureFunction implements FREFunction {
    private static final String TAG = "SetSecureFunction";

    /**
     * args[0] is a Boolean: true sends the measurements over https.
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // A missing or non-Boolean argument throws here, and the exception is only logged.
            comScore.setSecure(args[0].getAsBool());
        } catch (Exception e) {
            Log.e(TAG, "Unable to set secure.", e);
        }
        return null;
    }

}
