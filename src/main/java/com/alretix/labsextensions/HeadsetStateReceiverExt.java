/*
 * Relays headset plug broadcasts to the AIR context held by LabsExtension as a status event, with
 * "true" for an unplug and "false" otherwise.
 */
package com.alretix.labsextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

public class HeadsetStateReceiverExt extends BroadcastReceiver {
	public static final String HEADSET_EVENT = "Action.HeadsetUnplugReceived";

	@Override
	public void onReceive(Context context, Intent intent) {
		FREContext airContext = LabsExtension.getContext();
		if (airContext != null)
		{
			if(intent.getAction().equals("android.intent.action.HEADSET_PLUG")) 
			{
				// A broadcast lacking the state extra keeps -1 and so reports "false".
				int state = -1;
				if (intent != null)
					state  = intent.getIntExtra("state", -1);
				
				// state 0 means the headset was unplugged
				airContext.dispatchStatusEventAsync(HEADSET_EVENT, state == 0? "true" : "false");
			}
		}
	}
}
