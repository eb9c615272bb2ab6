/*
 * AIR extension context that exposes four native functions by name. It records the current
 * Activity in NotificationsExtension.cachedActivity, which dispatchTokenSuccess later uses to
 * reach shared preferences. dispose releases GCMRegistrar resources once.
 */
package com.evtetec.extensions.notifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

public class NotificationsContext extends FREContext
{
	public Boolean disposed = false;
	
	public NotificationsContext()
	{
		
	}

	@Override
	public void dispose()
	{
		// The flag keeps repeated dispose calls from calling GCMRegistrar.onDestroy more than
		// once.
		if (!disposed) {
			disposed = true;
			GCMRegistrar.onDestroy(getActivity().getApplicationContext());
		}
	}
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
	    Map<String,FREFunction> functions = new HashMap<String,FREFunction>();
	    functions.put("registerPush", new GCMRegisterFunction());
	    functions.put("unregisterPush", new GCMUnregisterFunction());
	    functions.put("scheduleLocalNotification", new ScheduleLocalNotificationFunction());
	    functions.put("cancelAllLocalNotifications", new CancelAllLocalNotificationsFunction());

	    // The Activity is cached only when the runtime asks for the functions, so this must happen
	    // before any token is dispatched.
	    NotificationsExtension.cachedActivity = getActivity();
	    
	    return functions;
	}
}
