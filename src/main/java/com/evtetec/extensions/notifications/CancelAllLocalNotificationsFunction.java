/*
 * Cancels up to a hundred pending local-notification alarms for one game identifier, as an AIR
 * native function. call takes the identifier from the first argument, or a fixed default when
 * there is none. cancelAll then builds the IDs identifier+0 to identifier+99 and passes each to
 * cancel. cancel rebuilds a broadcast PendingIntent for LocalBroadcastReceiver, with the ID's
 * hashCode as request code, and gives it to AlarmManager. An alarm is cancelled only if it was set
 * with an intent for that receiver and the same request code.
 */
package com.evtetec.extensions.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class CancelAllLocalNotificationsFunction implements FREFunction {

	public static final String KEY = "CancelAllLocalNotificationsFunction";
    /**
     * Assigned only inside call, so if cancel or cancelAll run before any call, their log tags
     * begin with "null".
     */
    private String tag;
    
    @Override
    public FREObject call( final FREContext context, final FREObject[] args ) {
        FREObject returnValue = null;
        tag = "com.evtetec.extensions.notifications.CancelAllLocalNotificationsFunction";
        Log.i(tag, "Invoked CancelAllLocalNotificationsFunction");
        try {
        	String gameID;
			Log.i(tag, "Try to get gameID ");
        	// For example, the argument "Farm" leads to the IDs "Farm0" through "Farm99".
        	if (args != null && args.length > 0) {
        		gameID = args[0].getAsString();
        	} else {
        		gameID = "NotificationsExtension";
        	}
        	cancelAll(context.getActivity().getApplicationContext(),gameID);
        	
        } catch (Error error) {
        	Log.e(tag, error.getMessage());
        }catch (IllegalStateException e) {
        	Log.e(tag, e.getMessage());
        } catch (FRETypeMismatchException e) {
        	Log.e(tag, e.getMessage());
        } catch (FREInvalidObjectException e) {
        	Log.e(tag, e.getMessage());
        } catch (FREWrongThreadException e) {
        	Log.e(tag, e.getMessage());
        }

        return returnValue;
    }
    
    public void cancel(AlarmManager alarmManager, Context androidContext, String notificationID){
        Intent alarmIntent = new Intent(androidContext, LocalBroadcastReceiver.class);	
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and makes a fresh one,
        // which is then used to clear the alarm; two IDs with equal hashCodes map to the same
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(androidContext, notificationID.hashCode(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.d(this.tag + "::cancel", "Alarm " + notificationID.hashCode());
        try{
	        alarmManager.cancel(pendingIntent);
        }catch(Error e){
	        Log.d(this.tag + "::cancel", "could not cancel alarm:" + e.getMessage());
        }
    }
    	
    public void cancelAll(Context androidContext, String gameID){
    	int i;
    	AlarmManager alarmManager = (AlarmManager)androidContext.getSystemService(Context.ALARM_SERVICE);
    	Log.d(this.tag + "::cancelAll", "Called for "+gameID);
    	// The slot count is fixed at 100, so alarms whose ID ends in 100 or more are not touched.
    	for (i=0; i<100; i++){
    		String notifyID = gameID + Integer.toString(i);
    		Log.d(this.tag + "::cancelAll", "Try to cancel >>"+notifyID);
    		this.cancel(alarmManager, androidContext, notifyID);
    	}
	}
}
