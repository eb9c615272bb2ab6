/*
 * Sends one request to a set of social networks. The network argument is an int that EnumProxy
 * expands into an EnumSet, and the request is rebuilt from its JSON. The returned aggregate status
 * becomes a Flash object of TYPE_MSDKAGGREGATESTATUS by passing its JSON to that object's
 * fromJSONString.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKAggregateStatus;
import com.alretix.msdk.MSDKRequest;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

class SendRequestFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		EnumSet<MSDKSocialNetwork> sn = DataUtils.ConvertFlashEnumToNativeSet(args[1], MSDKSocialNetwork.class);
		MSDKRequest request = DataUtils.ConvertFlashObjectToNative(args[2], MSDKRequest.class);
		
		Log.i(TAG, "request is: " + (request == null ? null : request.toJSONString()));
		
		MSDKAggregateStatus returnValue = MSDK.mMSDKWrapper.sendRequest(sn, request, new MSDKWrapper.MSDKResultCallback() {
			
			public void onComplete(MSDKResult result)
			{
				// Passes null for the status and sends the whole MSDKResult to Flash as the
				// payload.
				callbackToFlash(null, result, "sendRequestComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeObjectToFlash(returnValue, TYPE_MSDKAGGREGATESTATUS);
	}
}
