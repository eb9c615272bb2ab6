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
	
	public InitHeadsetPlug() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREObject returnValue = null;
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;

		// Each call registers another headset-plug receiver on the activity; nothing here
		// unregisters it. Always returns null.
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		HeadsetStateReceiverExt receiver = new HeadsetStateReceiverExt();
		context.getActivity().registerReceiver(receiver, receiverFilter);
		
		return returnValue;
	}
		
}
