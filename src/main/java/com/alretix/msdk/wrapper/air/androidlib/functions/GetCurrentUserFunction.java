/*
 * Asks the MSDK wrapper for the logged-in user of one social network; the call returns the
 * wrapper's immediate status, and when the wrapper completes, the status and MSDKUser are stored
 * under the uuid and announced by getCurrentUserComplete.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKUser;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument order: uuid, social network. The result is the logged-in user.
 */
class GetCurrentUserFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.getCurrentUser(sn, new MSDKWrapper.GetUserCallback() {

			public void onComplete(MSDKStatus statusComplete, MSDKUser user)
			{
				// The user stays a native object here; conversion to ActionScript waits until
				// retrieveResult is called with this uuid.
				callbackToFlash(statusComplete, user, "getCurrentUserComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
