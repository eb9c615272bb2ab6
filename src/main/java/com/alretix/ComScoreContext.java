/*
 * Exposes three native functions to the AIR runtime under fixed string names, building a new
 * handler map on each getFunctions call; only notifyStart receives the application context taken
 * from the activity.
 */
package com.alretix;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ComScoreContext extends FREContext {

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Context	context	= getActivity().getApplicationContext();

        Map<String, FREFunction> functions =	new	HashMap<String, FREFunction>();

        functions.put("setAppName",	new	SetAppNameFunction());
        functions.put("notifyStart", new NotifyStartFunction(context));
        functions.put("setSecure", new SetSecureFunction());

        return functions;
    }

}
