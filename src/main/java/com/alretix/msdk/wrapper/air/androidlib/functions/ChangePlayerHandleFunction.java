/*
 * Passes a Flash request to change the player handle on to the MSDK wrapper and returns the
 * wrapper's immediate status as an ActionScript MSDKStatus; the completion status comes later as a
 * changePlayerHandleComplete event.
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
 * Argument order: uuid, new handle.
 */
class ChangePlayerHandleFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		String handle = DataUtils.ConvertFlashStringToNativeString(args[1]);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.changePlayerHandle(handle, new MSDKWrapper.StatusCallback() {

			public void onComplete(MSDKStatus statusComplete)
			{
				// The result kept is null, so retrieveResult for this uuid returns the status with
				// a null result.
				callbackToFlash(statusComplete, null, "changePlayerHandleComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
