/*
 * Returns the ODIN-1 identifier computed from the application context as an ActionScript string.
 */
package com.alretix.labsextensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.LabsExtensionContext;

import org.odinmobile.android.ODIN;

public class GetUserId  implements FREFunction{

	private String TAG;
	public static final String KEY = "getUserId";

	public FREObject call(FREContext context, FREObject[] args) {
				
		FREObject returnValue = null;
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." +  KEY;

		//lookup the user id
		String uuid;
		// A failure here is only printed, with no status event, and the caller gets null.
		try{
				uuid = ODIN.getODIN1(ctx.getActivity().getApplicationContext());			
				returnValue = FREObject.newObject(uuid);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		return returnValue;
	}
}
