/*
 * Shows a native Android alert dialog from an AIR extension call, built from three string
 * arguments: title, message and button label. Each call first dismisses the dialog that the
 * previous call showed, then builds and shows a new one and keeps it in the alert field. The
 * button and cancel listeners only dismiss the dialog; they store the extension context but send
 * nothing back through it. Any error is printed, and the call returns null in every case.
 */
package com.alretix.labsextensions.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowNativePopup implements FREFunction {
	/**
	 * Name string for this function; the UA context's function map uses its own literal names and
	 * does not read this constant.
	 */
	public static final String	KEY		= "showNativePopup";
	
	/**
	 * Holds the last dialog built so the next call can dismiss it; it stays null until a call
	 * reaches create().
	 */
	private AlertDialog			alert	= null;

	// =============================================================================================
	// FREFunction
	// =============================================================================================

	@SuppressLint("NewApi")
    @Override
	public FREObject call(FREContext context, FREObject[] args) {

		// Any exception, including an index error when args has fewer than three entries or a
		// failure in getAsString, is caught below and printed, so the AIR side receives null
		// either way.
		try {
			// Lets the user cancel the dialog, for example with the back key, which runs
			// CancelListener instead of AlertListener.
			boolean close_by_external = true;

			// Title
			String title = args[0].getAsString();
			// Message
			String message = args[1].getAsString();
			// Confirmation
			String confirmation = args[2].getAsString();

			// Dismisses the previous call's dialog before the field is overwritten; without this,
			// the old dialog would still be open after this object stops referring to it.
			if (alert != null) {
				alert.dismiss();
			}

			AlertDialog.Builder builder;
			// The two-argument builder only exists from API 11, so the theme is passed only on
			// newer versions; the NewApi suppression above covers this branch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Works for all
				builder = new AlertDialog.Builder(context.getActivity());
			} else {
				// Works for 11 and above
				builder = new AlertDialog.Builder(context.getActivity(), AlertDialog.THEME_TRADITIONAL);
			}
			builder.setCancelable(close_by_external);
			builder.setOnCancelListener(new CancelListener(context));
			// A null or empty title is never passed to the builder, and the same holds for the
			// message below.
			if ((title != null) && !"".equals(title)) {
				builder.setTitle(title);
			}

			if ((message != null) && !"".equals(message)) {
				builder.setMessage(message);
			}
			builder.setPositiveButton(confirmation, new AlertListener(context));
			alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// =============================================================================================
	// AlertListener
	// =============================================================================================

	private static class AlertListener implements DialogInterface.OnClickListener {

		// #############################################################################################
		// Variables
		// #############################################################################################

		// =============================================================================================
		// Locals
		// =============================================================================================

		FREContext	freContext;

		// =============================================================================================
		// Constructor
		// =============================================================================================

		/*
		 * Constructor
		 */
		AlertListener(FREContext context) {
			// The context is stored but not read by onClick.
			freContext = context;
		}

		// =============================================================================================
		// Event Handlers
		// =============================================================================================

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	}

	// =============================================================================================
	// CancelListener
	// =============================================================================================

	private static class CancelListener implements DialogInterface.OnCancelListener {

		// #############################################################################################
		// Variables
		// #############################################################################################

		// =============================================================================================
		// Locals
		// =============================================================================================

		FREContext	freContext;

		// =============================================================================================
		// Constructor
		// =============================================================================================

		/*
		 * Constructor
		 */
		public CancelListener(FREContext context) {
			freContext = context;
		}

		// =============================================================================================
		// Event Handlers
		// =============================================================================================

		@Override
		public void onCancel(DialogInterface dialog) {
			// Runs when the dialog is cancelled rather than closed with its button; it only
			// dismisses the dialog.
			dialog.dismiss();
		}
	}
}
