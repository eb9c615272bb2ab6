/*
 * Follows the same flow as the typed variant, but fetches requests of any type. It reads a UUID, a
 * start index and a limit from args, the wrapper reports back through the callback, and the method
 * returns the immediate status.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Log;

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

class GetRequestsFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);
		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		final int startFrom = DataUtils.ConvertFlashIntToNative(args[1]);
		final int limitMax = DataUtils.ConvertFlashIntToNative(args[2]);
		
		MSDKStatus returnValue = MSDK.mMSDKWrapper.getRequests(startFrom, limitMax, new MSDKWrapper.GetRequestsCallback() {
			
			public void onComplete(MSDKStatus statusComplete, MSDKRequestType[] requestTypes,
					MSDKDictionary dictionary)
			{
				MSDKArray requestTypesArray = new MSDKArray();
				for(MSDKRequestType rt: requestTypes) {
					requestTypesArray.pushIntegerValue(rt.getNative());
				}
				
				try{
				// An empty type list leaves the dictionary without a "requestTypes" key, whereas
				// the typed variant adds the key even when the list is empty. A failure here is
				// only logged, together with the dictionary's JSON, so the callback below still
				// reaches Flash.
				if(!requestTypesArray.isEmpty() && dictionary !=null)
					dictionary.setValueFromArray("requestTypes", requestTypesArray);
				}catch(Exception e) {
					Log.i(TAG, "dictionary -> " + dictionary.toJSONString());
					e.printStackTrace();
				}
				
				// Uses the same event name as the typed variant, so Flash handles both results the
				// same way.
				callbackToFlash(statusComplete, dictionary, "getRequestsComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
