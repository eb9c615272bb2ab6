/*
 * Starts a Facebook friends request in the MSDK wrapper and returns its immediate status to Flash;
 * the finished status and user array are kept under the uuid and signalled with
 * getFacebookFriendsComplete.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKArray;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument order: uuid. The result is the array of the user's Facebook friends.
 */
class GetFacebookFriendsFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		// Final so the anonymous callback can capture it; it is both the event level and the key
		// for the kept result.
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.getFacebookFriends(new MSDKWrapper.GetUsersCallback() {

			public void onComplete(MSDKStatus statusComplete, MSDKArray users)
			{
				callbackToFlash(statusComplete, users, "getFacebookFriendsComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
