/*
 * Requests audio focus through the AudioController for this context and returns an ActionScript
 * Boolean that is true only when the result equals AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.alretix.labsextensions.functions;

import android.media.AudioManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.labsextensions.AudioController;
import com.alretix.labsextensions.LabsExtensionContext;

public class AudioGainFocus implements FREFunction {
	public static final String KEY = "audioGainFocus";
	private LabsExtensionContext ctx;
	private String TAG;

	public FREObject call(FREContext context, FREObject[] args) {
		ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		FREObject object = null;
		// Only FREWrongThreadException is caught and logged; null is then returned instead of a
		// Boolean.
		try {
			object = FREObject.newObject(AudioController.getInstance(ctx).requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}catch (FREWrongThreadException exception) {
			Log.d(TAG, exception.getLocalizedMessage());
		}
		
		return object;
	}
}
