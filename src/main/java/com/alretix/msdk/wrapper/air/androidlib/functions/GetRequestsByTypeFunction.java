/*
 * Passes a Flash request for requests of one type to the wrapper. It reads a UUID, a request type,
 * a start index and a limit from args, in that order, then starts the wrapper call and returns its
 * immediate status to Flash. The final result arrives later in the callback, which tags it with
 * the same UUID so Flash can match it to the call that started it.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKArray;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKRequestType;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetRequestsByTypeFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);
		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		final MSDKRequestType requestType = DataUtils.ConvertFlashEnumToNative(args[1], MSDKRequestType.class);
		final int startFrom = DataUtils.ConvertFlashIntToNative(args[2]);
		final int limitMax = DataUtils.ConvertFlashIntToNative(args[3]);
		
		// startFrom and limitMax become 0 if their Flash values cannot be read as ints, because
		// the converter logs that error and does not rethrow it.
		MSDKStatus returnValue = MSDK.mMSDKWrapper.getRequestsByType(requestType, startFrom, limitMax, new MSDKWrapper.GetRequestsCallback() {
			
			public void onComplete(MSDKStatus statusComplete, MSDKRequestType[] requestTypes,
					MSDKDictionary dictionary)
			{
				MSDKArray requestTypesArray = new MSDKArray();
				for(MSDKRequestType rt: requestTypes) {
					requestTypesArray.pushIntegerValue(rt.getNative());
				}
				
				// Adds the native ints of the returned types under "requestTypes", when a dictionary
				// came back.
				if (dictionary != null)
					dictionary.setValueFromArray("requestTypes", requestTypesArray);
				callbackToFlash(statusComplete, dictionary, "getRequestsComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
