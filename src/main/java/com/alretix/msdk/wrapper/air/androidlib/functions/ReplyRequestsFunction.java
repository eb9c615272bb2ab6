/*
 * Sends replies to a set of requests through the MSDK wrapper and returns its immediate status;
 * the final status is stored under the uuid, with no result object, and signalled by
 * replyRequestsComplete.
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
 * Argument order: uuid, MSDKArray of the requests answered.
 */
class ReplyRequestsFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		// Converts the ActionScript request list into a native MSDKArray before it reaches the
		// wrapper.
		MSDKArray requests = DataUtils.ConvertFlashObjectToNative(args[1], MSDKArray.class);

		MSDKStatus returnValue = MSDK.mMSDKWrapper.replyRequests(requests, new MSDKWrapper.StatusCallback() {

			public void onComplete(MSDKStatus statusComplete)
			{
				callbackToFlash(statusComplete, null, "replyRequestsComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
