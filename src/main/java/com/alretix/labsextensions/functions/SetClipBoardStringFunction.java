/*
 * Copies the first argument's string to the system clipboard and returns an ActionScript Boolean
 * that is true when the clipboard then reports content. Below Honeycomb it uses the older text
 * clipboard; later versions store a plain-text ClipData with a fixed label.
 */
package com.alretix.labsextensions.functions;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.labsextensions.LabsExtensionContext;

/**
 * The lint check is silenced for the newer clipboard classes, which are only reached after the SDK
 * check below.
 */
@SuppressLint("NewApi")
public class SetClipBoardStringFunction implements FREFunction {
	public static final String KEY = "setClipboardString";
	private String tag;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
 
		LabsExtensionContext ctx = (LabsExtensionContext)context;
		tag = ctx.getIdentifier() + "." + KEY;
		FREObject returnValue = null;
		
		// If reading the argument fails, the empty string is still copied and returnValue stays
		// null rather than false.
		String clipBoardString = "";
		try {
			clipBoardString = args[0].getAsString();
			// false is the default answer, replaced below by true only when the clipboard reports
			// content.
			returnValue = FREObject.newObject(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager)ctx.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(clipBoardString);
			try {
				if(clipboard.hasText()){
					returnValue = FREObject.newObject(true);
				}
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)ctx.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Ghosts-Log", clipBoardString);
			clipboard.setPrimaryClip(clip);
			try {
				// hasPrimaryClip reports that some clip is present, which is not necessarily the
				// one just set.
				if(clipboard.hasPrimaryClip()){
					returnValue = FREObject.newObject(true);
				}
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}
}
