/*
 * Asks the AudioController for this context to give up audio focus, then returns null. Any
 * exception is printed and its message is sent as a status event whose level is this function's
 * tag.
 */
package com.alretix.labsextensions.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.AudioController;
import com.alretix.labsextensions.LabsExtensionContext;

public class AudioAbandonFocus implements FREFunction {
	public static final String KEY = "audioAbandonFocus";
	private LabsExtensionContext ctx;
	private String TAG;

	public FREObject call(FREContext context, FREObject[] args) {
		ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		Log.d(TAG, "Entering call");
		
		try{
			AudioController.getInstance(ctx).abandonAudioFocus();
			
		} catch (Exception e){
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return null;
	}
}
