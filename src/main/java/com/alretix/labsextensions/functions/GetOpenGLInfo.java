/*
 * Returns the GL extensions string and the device model joined by a pipe, as "extensions|model".
 */
package com.alretix.labsextensions.functions;

import android.opengl.GLES20;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.labsextensions.LabsExtensionContext;

public class GetOpenGLInfo implements FREFunction {
	public static final String KEY = "getOpenGLInfo";
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		FREObject returnValue = null;
		try {
			// If glGetString returns null, string concatenation puts the text "null" before the
			// pipe.
			String glInfo = GLES20.glGetString(GLES20.GL_EXTENSIONS) + "|" + Build.MODEL;
			returnValue = FREObject.newObject(glInfo);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return returnValue;
	}
	
	
}
