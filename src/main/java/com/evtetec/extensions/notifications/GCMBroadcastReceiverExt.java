/*
 * Points the GCM library's receiver at this package's GCMIntentService by returning that class
 * name.
 */
package com.evtetec.extensions.notifications;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMBroadcastReceiverExt extends GCMBroadcastReceiver
{
	@Override
    protected String getGCMIntentServiceClassName(Context context)
    {
        return "com.evtetec.extensions.notifications.GCMIntentService";
    }
}
