/*
 * Relays ringer-mode change broadcasts to the AIR context held by LabsExtension, sending "true"
 * only when the new mode is normal and "false" for silent, vibrate or unknown.
 */
package com.alretix.labsextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.adobe.fre.FREContext;

public class AudioBroadcastReceiverExt extends BroadcastReceiver {
	public static final String AUDIO_EVENT = "AudioManager.RingerModeReceived";

	@Override
	public void onReceive(Context context, Intent intent) {
		FREContext airContext = LabsExtension.getContext();
		// Without a live context from LabsExtension the broadcast is dropped.
		if (airContext != null)
		{
			if(intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) 
			{
				int ringerMode = -1;
				if (intent != null)
					ringerMode  = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
				
				airContext.dispatchStatusEventAsync(AUDIO_EVENT, ringerMode == AudioManager.RINGER_MODE_NORMAL ? "true" : "false");
			}
		}
	}
}
