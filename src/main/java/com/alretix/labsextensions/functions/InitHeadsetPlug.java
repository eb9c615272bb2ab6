package com.alretix.labsextensions.functions;

import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.HeadsetStateReceiverExt;
import com.alretix.labsextensions.LabsExtensionContext;

public class InitHeadsetPlug implements FREFunction {
	public static final String KEY = "initHeadsetPlug";
	private String TAG;
	private HeadsetStateReceiverExt receiver;
	
	public InitHeadsetPlug() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREObject returnValue = null;
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;

		// Each call replaces the headset-plug receiver that an earlier call through this context
		// registered on the activity, so one plug sends one event. Always returns null.
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		if (receiver != null) {
			context.getActivity().unregisterReceiver(receiver);
		}
		receiver = new HeadsetStateReceiverExt();
		context.getActivity().registerReceiver(receiver, receiverFilter);
		
		return returnValue;
	}
		
}
