/*
 * Asks the shared MSDK wrapper to unlock an achievement by id and returns the wrapper's immediate
 * status. The eventual status and the wrapper's result string go to ActionScript as
 * unlockAchievementComplete, tagged with the caller's uuid.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Unlocks one Google Play achievement. Argument order: uuid, achievement id.
 */
class UnlockAchievementFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		String achievementID = DataUtils.ConvertFlashStringToNativeString(args[1]);

		// A StringCallback, unlike the StatusCallback of the leaderboard and achievements-screen
		// calls, supplies a result, so that result is forwarded instead of null.
		MSDKStatus returnValue = MSDK.mMSDKWrapper.unlockAchievement(achievementID, new MSDKWrapper.StringCallback() {

			public void onComplete(MSDKStatus statusComplete, String result)
			{
				callbackToFlash(statusComplete, result, "unlockAchievementComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
