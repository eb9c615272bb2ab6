/*
 * Answers synchronously, with no uuid, stored result or event: it reads the access token of the
 * given social network from the MSDK wrapper and returns it converted to an ActionScript string.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument: social network. Returns the access token, or null without one.
 */
class GetSessionTokenFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[0], MSDKSocialNetwork.class);

		return DataUtils.ConvertNativeStringToFlashString(MSDK.mMSDKWrapper.getSessionToken(sn));
	}
}
