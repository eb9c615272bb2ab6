/*
 * Opens a Facebook session through the MSDK wrapper with an app id and the two permission lists,
 * returning the wrapper's immediate status; the final status is kept under the uuid and announced
 * by event.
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
 * Argument order: uuid, Facebook app id, read permissions, publish permissions (both
 * comma-separated).
 */
class OpenFacebookSessionFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		String appID = DataUtils.ConvertFlashStringToNativeString(args[1]);
		String readPermissions = DataUtils.ConvertFlashStringToNativeString(args[2]);
		// Both permission strings go to the wrapper as single strings, unsplit.
		String publishPermissions = DataUtils.ConvertFlashStringToNativeString(args[3]);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.openFacebookSession(appID, readPermissions, publishPermissions, new MSDKWrapper.StatusCallback() {

			public void onComplete(MSDKStatus statusComplete)
			{
				// Shares openSessionComplete with OpenSessionFunction, so listeners tell the two
				// calls apart only by the uuid level.
				callbackToFlash(statusComplete, null, "openSessionComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
