/*
 * Starts library initialization with the Facebook app id, returning the wrapper's immediate status
 * as an ActionScript MSDKStatus; the final status is kept under the uuid and announced by
 * initializeLibraryComplete.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument order: uuid, Facebook app id. The library answers every other call with INVALID_STATE until this one.
 */
class InitializeFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		String facebookAppID = DataUtils.ConvertFlashStringToNativeString(args[1]);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.initialize(facebookAppID, new MSDKWrapper.StatusCallback() {

			public void onComplete(MSDKStatus statusComplete)
			{
				// Passes null as the result, so retrieveResult for this uuid yields the status
				// with a null result.
				callbackToFlash(statusComplete, null, "initializeLibraryComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
