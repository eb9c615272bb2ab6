/*
 * Forwards a paged neighbours request, with start index and limit, to the MSDK wrapper and returns
 * its immediate status; the completed status and user array are kept under the uuid and announced
 * by getNeighborsComplete.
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
 * Argument order: uuid, start index, limit. The result is an MSDKArray of users.
 */
class GetNeighborsFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		// No range check happens here; the wrapper receives start and limit exactly as Flash sent
		// them.
		int startFrom = DataUtils.ConvertFlashIntToNative(args[1]);
		int limitMax = DataUtils.ConvertFlashIntToNative(args[2]);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.getNeighbors(startFrom, limitMax, new MSDKWrapper.GetUsersCallback() {

			public void onComplete(MSDKStatus statusComplete, MSDKArray users)
			{
				callbackToFlash(statusComplete, users, "getNeighborsComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
