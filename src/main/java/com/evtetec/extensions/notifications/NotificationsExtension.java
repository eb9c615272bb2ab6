/*
 * AIR extension entry point. It holds the single static context and Activity that receivers and
 * services use, and they check the context for null before sending events. dispatchTokenSuccess
 * pairs the GCM registration ID with an identifier that is kept in shared preferences across runs.
 * isInForeground decides whether incoming messages become status-bar notifications or in-app
 * events.
 */
package com.evtetec.extensions.notifications;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsExtension implements FREExtension
{
	public static FREContext context;
	
	/**
	 * A fresh UUID is made each time the process starts, but it is stored only if no identifier
	 * was saved before.
	 */
	private static String newApmId = UUID.randomUUID().toString();
	
	public static Activity cachedActivity;

	public static void dispatchTokenSuccess(FREContext fc, String registrationId) {
		SharedPreferences preferences = cachedActivity.getApplicationContext().getSharedPreferences("notifications-ane",	Context.MODE_PRIVATE);
		// On first use the generated UUID is saved. Later runs read the saved value back, and the
		// new UUID is ignored.
		String apmid = preferences.getString("com.urbanairship.push.APID", newApmId);
		preferences.edit().putString("com.urbanairship.push.APID", apmid).commit();
		
		JSONObject o;
		try {
			// The event payload has the shape {"apmid": id, "registrationId": token}.
			o = new JSONObject()
						.put("apmid", apmid)
						.put("registrationId", registrationId);
		
			fc.dispatchStatusEventAsync("TOKEN_SUCCESS", o.toString());
		} catch (JSONException e) {
			Log.e("NotificationsExtensions", "Error creating JSON for token. No TOKEN_SUCCESS event will be realised.", e);
		}
	}	
	
	@Override
	public FREContext createContext(String ctxType)
	{	
		// The old context is replaced without being disposed, and only the newest one receives
		// events.
		if (context != null) {
			Log.e("NotificationsExtensions", "Creating a new context and overwriting the old one. There can be only one context available to the receivers/services.");
		}
		context = new NotificationsContext();
		return context;
	}

	@Override
	public void dispose()
	{
		if (context != null) {
			context.dispose();
			context = null;
		}
	}

	@Override
	public void initialize()
	{
	}

	public static Boolean isInForeground(Context ctxt) {
		if (ctxt == null) {
			return false;
		}
		String packageName = ctxt.getPackageName();
	    ActivityManager am = (ActivityManager)ctxt.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the most recent task is checked. The app counts as in front when that task's top
	    // activity belongs to this package, compared case-insensitively. A null context gives
	    // false.
	    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
	    Boolean isInForeground = taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(packageName);	    
	    return isInForeground;
	}
}
