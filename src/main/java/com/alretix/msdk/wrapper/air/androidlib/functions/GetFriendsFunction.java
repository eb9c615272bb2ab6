/*
 * Reads a uuid, a social network and a friend filter from Flash, asks the MSDK wrapper for
 * matching friends, and returns the wrapper's immediate status; the completed status and user
 * array are stored under the uuid and announced by getFriendsComplete.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKArray;
import com.alretix.msdk.MSDKFriendFilter;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

/**
 * Argument order: uuid, social network, MSDKFriendFilter mask. The result is an MSDKArray of users.
 */
class GetFriendsFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);
		// Turns the Flash-side filter value into an EnumSet of MSDKFriendFilter for the wrapper; a
		// third argument is required or the array access throws.
		EnumSet<MSDKFriendFilter> filter = DataUtils.ConvertFlashEnumToNativeSet(args[2], MSDKFriendFilter.class);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.getFriends(sn, filter, new MSDKWrapper.GetUsersCallback() {

			public void onComplete(MSDKStatus statusComplete, MSDKArray users)
			{
				callbackToFlash(statusComplete, users, "getFriendsComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
