package com.alretix.labsextensions.ua;

import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * Process-wide singleton that holds the referrer and the context used to send it to ActionScript.
 */
public class UAController {
	// =============================================================================================
	// Constants
	// =============================================================================================
	// Logcat Tag
	private static final String	TAG	= "UAController";

	// =============================================================================================
	// Static Variables
	// =============================================================================================
	// Singleton
	private static UAController	instance				= null;

    /**
     * This is static, so a referrer received before any context exists survives until initialize()
     * replays it. It stays empty while none has been received.
     */
    private static String		s_AppiaReference		= "";

    // FREContext
	public FREContext			mContext;

	// =============================================================================================
	// Constructor / Destructor
	// =============================================================================================

	/*
	 * getInstance: Used for getting our Singleton instance of the UAController. Context should be passed
	 * during initialization of this object.
	 */
	public static UAController getInstance(FREContext context) {
		// The first caller creates the instance, even with a null context, as the broadcast
		// receiver does. A later non-null context takes the place of the one held, which may
		// have been disposed.
		if (instance == null) {

			instance = new UAController(context);
		} else {
			if (context != null) {
				instance.mContext = context;
			}
		}

		if (instance == null) {
			Log.i("GNOME_VILLAGE", "getInstance was called before context was passed.");
		}
		return instance;
	}

	/*
	 * Constructor
	 */
	protected UAController(FREContext context) {
		mContext = context;
	}

	/*
	 * Destructor
	 */
	public void dispose() {
		// Only the singleton is cleared. s_AppiaReference keeps its value, so a new instance still
		// replays it.
		instance = null;
	}

	// =============================================================================================
	// Public Methods
	// =============================================================================================

	public void initialize()
	{
		// Replays a stored referrer once a context exists. When nothing has been received yet,
		// nothing is dispatched.
		if (mContext != null && !s_AppiaReference.equals(""))
        {
            mContext.dispatchStatusEventAsync("UAController.AppiaReceived", s_AppiaReference);
        }
	}

	public void setAppiaReference(String referrerID)
	{
	    // referrerID must not be null, because the check below calls equals on it.
	    UAController.s_AppiaReference = referrerID;
	    
	    // Sends at once when a context is present. Otherwise delivery waits for initialize(). The
	    // event name matches AppiaBroadcastReceiver.APPIA_EVENT.
	    if (mContext != null && !s_AppiaReference.equals(""))
        {
            mContext.dispatchStatusEventAsync("UAController.AppiaReceived", s_AppiaReference);
        }
	}

}
