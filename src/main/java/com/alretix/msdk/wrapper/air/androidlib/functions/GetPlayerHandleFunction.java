/*
 * Requests the logged-in player's handle from the MSDK wrapper, returning the immediate status to
 * Flash, while the handle string and final status are stored under the uuid and signalled by
 * getPlayerHandleComplete.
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
 * Argument: uuid. The result is the logged-in player's handle.
 */
class GetPlayerHandleFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.getPlayerHandle( new MSDKWrapper.StringCallback() {

			public void onComplete(MSDKStatus statusComplete, String handle)
			{
				// A String result is what retrieveResult turns into an ActionScript string, so the
				// handle reaches Flash from there.
				callbackToFlash(statusComplete, handle, "getPlayerHandleComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
