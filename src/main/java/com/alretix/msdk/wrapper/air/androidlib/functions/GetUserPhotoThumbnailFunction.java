/*
 * Asks the wrapper for a user's photo thumbnail on one social network at a given size, reading the
 * UUID, network, size and user from args in that order. The user arrives as a Flash object and is
 * made native by parsing the output of its toJSONString method. The image bytes come back in the
 * callback and are sent to Flash as a Base64 string.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Base64;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKUser;
import com.alretix.msdk.MSDKUserPhotoThumbnailSize;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetUserPhotoThumbnailFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);
		MSDKUserPhotoThumbnailSize photoSize = DataUtils.ConvertFlashEnumToNative(args[2], MSDKUserPhotoThumbnailSize.class);
		MSDKUser user = DataUtils.ConvertFlashObjectToNative(args[3], MSDKUser.class);
		
		MSDKStatus returnValue = MSDK.mMSDKWrapper.getUserPhotoThumbnail(sn, photoSize, user, new MSDKWrapper.GetUserPhotoThumbnailCallback() {
			
			public void onComplete(MSDKStatus statusComplete, byte[] imageData)
			{
				// Starts as an empty string so the completion still reaches Flash with a string if
				// encoding throws, for example on null image data. Base64.DEFAULT adds line breaks
				// to its output.
				String imageDataStr = "";
				try {
					imageDataStr = Base64.encodeToString(imageData, Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				callbackToFlash(statusComplete, imageDataStr, "getUserPhotoThumbnailComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(returnValue, TYPE_MSDKSTATUS);
	}
}
