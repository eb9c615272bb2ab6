/*
 * Passes an integer interval from ActionScript to the shared MSDK wrapper and returns its status
 * immediately.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument: the interval in milliseconds at which completions are delivered.
 */
class SetRunFrameIntervalFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		// With 1000, MSDKWrapperTest sees no completion event after 0.9 seconds but sees one after
		// 1.1.
		MSDKStatus returnValue = MSDK.mMSDKWrapper.setRunFrameInterval(DataUtils.ConvertFlashIntToNative(args[0]));

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
