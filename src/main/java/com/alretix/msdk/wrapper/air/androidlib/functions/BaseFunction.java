package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;

/**
 * What every MSDK function shares: the ActionScript class names of the statuses it returns, and
 * the hand-over of a completed call's result to Flash.
 */
abstract class BaseFunction implements FREFunction
{
	public static final String TAG = "MSDK";
	public static final String TYPE_MSDKSTATUS = "com.alretix.msdk.MSDKStatus";
	public static final String TYPE_MSDKAGGREGATESTATUS = "com.alretix.msdk.MSDKAggregateStatus";
	public static final String TYPE_MSDKSESSIONSTATE = "com.alretix.msdk.MSDKSessionState";

	public FREObject call(FREContext context, FREObject[] args)
	{
		Log.d(TAG, getClass().getSimpleName() + " called with " + args.length + " arguments");
		return null;
	}

	/**
	 * Keeps the status and result under the uuid for retrieveResult, then sends the event
	 * eventName with the uuid as its level.
	 */
	protected void callbackToFlash(MSDKStatus status, Object result, String eventName, String uuid)
	{
		MSDK.addResult(uuid, status, result);
		MSDK.extensionContext.dispatchStatusEventAsync(eventName, uuid);
	}
}
