package com.alretix.msdk.wrapper.air.androidlib;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;

import java.util.HashMap;

/**
 * The extension entry point of the MSDK AIR ane wrapper library.
 */
public class MSDK implements FREExtension {
    
    /**
     * A constant TAG used for debugging.
     */
    public static final String TAG = "MSDK";
    
    // ---------------------------------------------------------
    // MEMBERS
    // ---------------------------------------------------------
    
    /**
     * We keep a reference to the MSDKWrapper since most of the activities done in this class are just
     * passing through.
     */
    public static MSDKWrapper mMSDKWrapper;
    
    /**
     * The application context we will holding reference to in this extension
     */
    public static Context appContext;
    
    /**
     * A static reference to the extension context,
     * so the rest of the app can do things like
     * dispatch events and get a reference to the
     * rest of this extension.
     */
    public static FREContext extensionContext;
    
    // ---------------------------------------------------------
    // UTILITY FUNCTIONS
    // ---------------------------------------------------------
    private static HashMap<String, Object> mResultMap;
    /**
     * Both maps share keys and are created only in initialize(). Until then every static result
     * helper throws on the null map.
     */
    private static HashMap<String, MSDKStatus> mStatusMap;
    
    
    /**
     * Adds a result object to the result map. Helper method
     * for retrieving past result and status for any method. 
     * @param key The key that you want to put this function 
     * result in.
     * @param status The MSDKStatus that came from the result
     * of the function.
     * @param result The resulting object of the function.
     */
    public static void addResult(String key, MSDKStatus status, Object result) {
    	// A null key is ignored. A null status or result leaves any earlier entry under that key
    	// untouched, so a reused key can pair an old result with a new status.
    	if (key != null) {
	    	if (status != null) {
	    		mStatusMap.put(key, status);
	    	}
	    	
	    	if (result != null) {
	    		mResultMap.put(key, result);
	    	}
    	}
    }
    
    /**
     * Gets the result object by callback ID
     * @param key The key for where the result data should
     * be under.
     * @return The result data. If nothing was found using 
     * that key. The function will return null.
     */
    public static Object getResultByKey(String key) {
    	Object result = null;
    	
    	// A missing key and a key never given a result both return null, because addResult never
    	// stores null.
    	if (mResultMap.containsKey(key))
    	{
    		result = mResultMap.get(key);
    	}
    	
    	return result;
    }
    
    /**
     * Gets the result status by callback ID
     * @param key The key for where the result status 
     * should be under.
     * @return The original status of the function
     * call. If nothing was found using that key, the 
     * function will return null.
     */
    public static MSDKStatus getStatusByKey(String key) {
    	MSDKStatus status = null;
    	
    	if (mStatusMap.containsKey(key)) {
    		status = mStatusMap.get(key);
    	}
    	
    	return status;
    }
    
    /**
     * Removes the result and status from the hash
     * maps by key for cleanup purposes.
     * @param key The key for where the result and status 
     * are located at.
     */
    public static void removeResult(String key) {
    	// Removing a key that is not present in either map is a no-op.
    	if (mResultMap.containsKey(key)) {
    		mResultMap.remove(key);
    	}
    	
    	if (mStatusMap.containsKey(key)) {
    		mStatusMap.remove(key);
    	}
    }
    
    // ---------------------------------------------------------
    // FREExtension
    // ---------------------------------------------------------
    
    @Override
    public FREContext createContext(String extId) {
        // Each new context replaces the static reference. getResourceId and other static users
        // always see the latest one.
        extensionContext = new MSDKContext();
        return extensionContext;
    }

    @Override
    public void dispose() {
        // The wrapper and the result maps survive disposal; only the context references are
        // dropped.
        appContext = null;
        extensionContext = null;
                
        Log.d(TAG, "Extension disposed.");
    }

    @Override
    public void initialize() {
        // Re-initializing replaces both maps, discarding any results not yet retrieved.
        mMSDKWrapper = MSDKWrapper.getInstance();
        mResultMap = new HashMap<String, Object>();
        mStatusMap = new HashMap<String, MSDKStatus>();
        Log.d(TAG, "Extension initialized.");
    }
    
    // ---------------------------------------------------------
    // HELPER FUNCTIONS
    // ---------------------------------------------------------
    
    public static int getResourceId(String name) {
        // Zero is returned when the lookup fails, including when no extension context exists,
        // because the NullPointerException is caught below.
        int result = 0;
        
        try {
            result = MSDK.extensionContext.getResourceId(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
