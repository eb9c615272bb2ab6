/*
 * Forwards one integer from ActionScript, the ID-mapping conflict resolution, to the shared MSDK
 * wrapper and returns the wrapper's status at once, with no uuid and no completion callback.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument: the resolution, MSDKWrapper.ID_MAPPING_KEEP_CURRENT_PLAYER or ID_MAPPING_KEEP_MAPPED_PLAYER.
 */
class SetIDMappingConflictResolutionFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		// In MSDKWrapperTest, passing 2 here comes back as MSDKStatus(4).
		MSDKStatus returnValue = MSDK.mMSDKWrapper.setIDMappingConflictResolution(DataUtils.ConvertFlashIntToNative(args[0]));

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
