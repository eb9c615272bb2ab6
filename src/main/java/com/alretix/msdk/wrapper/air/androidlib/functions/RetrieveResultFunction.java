package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSerializable;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Argument: the uuid of a completed call. Returns an object with its status and its result in
 * ActionScript form, once: the kept result is removed, and a second call gives null.
 */
public class RetrieveResultFunction extends BaseFunction implements FREFunction
{
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);

		String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		Object result = MSDK.getResultByKey(uuidParam);
		MSDKStatus status = MSDK.getStatusByKey(uuidParam);
		FREObject ret = null;

		if (result != null || status != null) {
			try {
				ret = FREObject.newObject("Object", null);
				ret.setProperty("status", status == null ? null : DataUtils.ConvertNativeEnumToFlash(status, TYPE_MSDKSTATUS));
				ret.setProperty("result", toFlash(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
			MSDK.removeResult(uuidParam);
		}

		return ret;
	}

	/** MSDK objects become the ActionScript class of the same name in com.alretix.msdk. */
	private static FREObject toFlash(Object result)
	{
		if (result instanceof MSDKSerializable) {
			return DataUtils.ConvertNativeObjectToFlash((MSDKSerializable) result, "com.alretix.msdk." + result.getClass().getSimpleName());
		} else if (result instanceof String) {
			return DataUtils.ConvertNativeStringToFlashString((String) result);
		}
		return null;
	}
}
